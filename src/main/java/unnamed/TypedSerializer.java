/*
 * Declares one method that turns a T into a Gson JsonElement, given its type and context.
 */
package unnamed;

import java.lang.reflect.Type;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;

public interface TypedSerializer<T> {
    JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);
}
