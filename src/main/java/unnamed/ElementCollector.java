package unnamed;

/**
 * Writes each folded element to the next slot and advances the shared index. The array must have
 * room for every element, and the index ends at the number written.
 */
public final class ElementCollector extends LambdaBase implements FoldOperation {
    public final CoroutineContext[] elements;
    public final IntHolder2 index;

    @Override
    public Object apply(Object accumulator, Object next) {
        Unit unused = (Unit)accumulator;
        CoroutineContext.Element element;
        element = (CoroutineContext.Element) next;
        Intrinsics.checkNotNullParameter(unused, "$noName_0");
        Intrinsics.checkNotNullParameter(element, "element");
        this.elements[this.index.value++] = element;
        return Unit.INSTANCE;
    }

    public ElementCollector(CoroutineContext[] elements, IntHolder2 counter) {
        super(2);
        this.elements = elements;
        this.index = counter;
    }
}
