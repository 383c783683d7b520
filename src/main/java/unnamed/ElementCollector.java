/*
 * Fold step for flattening a combined coroutine context: each call writes the next element into
 * the caller's array at the shared counter and advances it, returning Unit so the fold accumulator
 * never changes.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ElementCollector extends Lambda implements Function2 {
    public final CoroutineContext[] elements;
    public final IntHolder2 index;

    @Override
    public Object invoke(Object accumulator, Object next) {
        Unit unused = (Unit)accumulator;
        CoroutineContext.Element element;
        element = (CoroutineContext.Element) next;
        Intrinsics.checkNotNullParameter(unused, "$noName_0");
        Intrinsics.checkNotNullParameter(element, "element");
        // The element is written first and the counter advanced after, so after three elements the
        // counter is 3, which writeReplace compares with the array size.
        this.elements[this.index.value++] = element;
        return Unit.INSTANCE;
    }

    public ElementCollector(CoroutineContext[] elements, IntHolder2 counter) {
        super(2);
        this.elements = elements;
        this.index = counter;
    }
}
