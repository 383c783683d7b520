package unnamed;

import java.lang.reflect.Type;

/**
 * Turns src, declared as typeOfSrc, into a SerializedElement through context.
 */
public interface TypedSerializer<T> {
    SerializedElement serialize(T src, Type typeOfSrc, SerializationContext context);
}
