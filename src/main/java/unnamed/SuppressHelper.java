/*
 * Supplies a Kotlin Random delegate and adds suppressed exceptions through
 * Throwable.addSuppressed, found by reflection. The method is looked up once, when
 * SuppressedMethods is first initialized. If it is not found, addSuppressed does nothing; any
 * failure of the reflective call is rethrown unchecked.
 */
package unnamed;

import java.lang.reflect.Method;

import kotlin.jvm.internal.Intrinsics;
import kotlin.random.FallbackThreadLocalRandom;
import kotlin.random.Random;

public class SuppressHelper {

    public Random createDelegate() {
        return new FallbackThreadLocalRandom();
    }

    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            Method addSuppressMethod = SuppressedMethods.addSuppressedMethod;
            if (addSuppressMethod != null) {
                // invoke wraps an exception thrown by addSuppressed in an
                // InvocationTargetException, and that wrapper is what gets rethrown.
                addSuppressMethod.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Caches the reflected {@code Throwable.addSuppressed} method used in {@link #addSuppressed}.
     */
    public static final class SuppressedMethods {
        public static final Method addSuppressedMethod;

        static {
            Method[] throwableMethods = Throwable.class.getMethods();
            Intrinsics.checkNotNullExpressionValue(throwableMethods, "throwableMethods");

            Method addSuppressed = null;
            // Takes the first public addSuppressed that has exactly one parameter of type
            // Throwable; the result stays null if none matches.
            for (Method it : throwableMethods) {
                if (Intrinsics.areEqual(it.getName(), "addSuppressed")) {
                    Class[] parameterTypes = it.getParameterTypes();
                    Intrinsics.checkNotNullExpressionValue(parameterTypes, "it.parameterTypes");
                    Object singleParameterType = parameterTypes.length == 1 ? parameterTypes[0] : null;
                    if (Intrinsics.areEqual(singleParameterType, Throwable.class)) {
                        addSuppressed = it;
                        break;
                    }
                }
            }
            addSuppressedMethod = addSuppressed;

            for (Method it2 : throwableMethods) {
                if (Intrinsics.areEqual(it2.getName(), "getSuppressed")) {
                    break;
                }
            }
        }
    }
}
