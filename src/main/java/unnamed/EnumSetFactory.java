/*
 * Builds an empty EnumSet for a declared type such as EnumSet<E>, reading the enum class from the
 * type's first type argument; any other shape fails with a JsonIOException that names the full
 * type.
 */
package unnamed;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.EnumSet;

import com.google.gson.JsonIOException;
import com.google.gson.internal.ConstructorConstructor;

public class EnumSetFactory implements ValueProvider<Object> {
	public final Type elementType;

	public EnumSetFactory(ConstructorConstructor constructorFactory, Type type) {
		super();
		this.elementType = type;
	}

	@Override
	public Object get() {
		Type elementType = this.elementType;
		// A raw EnumSet or a plain Class has no type argument, so the element class cannot be
		// known.
		if (!(elementType instanceof ParameterizedType)) {
			throw new JsonIOException(
					StringUtils.newBuilder("Invalid EnumSet type: ").append(this.elementType.toString()).toString());
		} else {
			elementType = ((ParameterizedType) elementType).getActualTypeArguments()[0];
			// A wildcard or type-variable argument, as in EnumSet<? extends E>, is not a Class and
			// is rejected.
			if (elementType instanceof Class) {
				return EnumSet.noneOf((Class) elementType);
			} else {
				throw new JsonIOException(
						StringUtils.newBuilder("Invalid EnumSet type: ").append(this.elementType.toString())
								.toString());
			}
		}
	}

}
