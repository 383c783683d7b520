/*
 * Stateless fold step shared through one static instance that joins coroutine context elements
 * into a comma-separated string.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ElementToStringFold extends Lambda implements Function2 {
    public static final ElementToStringFold instance;
     
    public ElementToStringFold() {
        super(2);
    }
    
    static {
    	instance = new ElementToStringFold();
    }
    
    @Override
    public Object invoke(Object accumulator, Object next) {
        String acc = (String)accumulator;
        CoroutineContext.Element element = (CoroutineContext.Element) next;
        Intrinsics.checkNotNullParameter(acc, "acc");
        Intrinsics.checkNotNullParameter(element, "element");
        // An empty accumulator marks the first element, so no separator is added in front: folding
        // A and then B gives "A" and then "A, B".
        return acc.length() == 0 ? element.toString() : acc + ", " + element;
    }
}
