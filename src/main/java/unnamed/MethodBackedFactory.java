/*
 * Creates instances by calling a static reflected method with the requested class and the stored
 * text direction. TaskExecutor.validate checks the class first, and the result is cast unchecked
 * to the requested type.
 */
package unnamed;

import java.lang.reflect.Method;

public class MethodBackedFactory extends TaskExecutor {

    public final Method method;
    public final int textDirection;

    public MethodBackedFactory(Method method, int textDirection) {
        this.method = method;
        this.textDirection = textDirection;
    }

    @SuppressWarnings("unchecked")
    @Override public <T> T create(Class<T> type)
            throws Exception {
        TaskExecutor.validate(type);
        return (T)method.invoke(null, type, textDirection);
    }
}
