/*
 * Converts Java arrays to and from JSON, handing each element to the adapter of the array's
 * component type. FACTORY accepts only array types, finds the component adapter and builds an
 * ArrayTypeAdapter. read gathers elements into a list, then copies them into an array of the
 * component class. write emits the elements in index order.
 */
package unnamed;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapt an array of objects.
 */
public final class ArrayTypeAdapter<E> extends TypeAdapter<Object> {
  public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
      // Only a GenericArrayType or a Class whose isArray() is true gets past this check; any other
      // type makes the factory return null.
      Type type = typeToken.b;
      if (!(type instanceof GenericArrayType)
          && (!(type instanceof Class) || !((Class<?>) type).isArray())) {
        return null;
      }

      // For a GenericArrayType such as List<String>[] the component is List<String>; for a Class
      // such as int[].class it is int.class.
      Type componentType = type instanceof GenericArrayType
          ? ((GenericArrayType) type).getGenericComponentType()
          : ((Class<?>) type).getComponentType();
      TypeAdapter<?> componentTypeAdapter = gson.c(new TypeToken<>(componentType));
      return new ArrayTypeAdapter(
          gson, componentTypeAdapter, a.f(componentType));
    }
  };

  public final Class<E> componentType;
  public final TypeAdapter<E> elementAdapter;

  public ArrayTypeAdapter(
      Gson context, TypeAdapter<E> componentTypeAdapter, Class<E> componentType) {
    // Elements are always read and written through this wrapper, which is built from the context,
    // the component adapter and the component class.
    this.elementAdapter =
        new TypeAdapterRuntimeWrapper<E>(context, componentTypeAdapter, componentType);
    this.componentType = componentType;
  }

  @Override public Object read(JsonReader in) throws IOException {
    // JSON null
    if (in.b0() == 9) {
      in.X();
      return null;
    }

    // The element count is unknown until the end, so elements are buffered in a list first.
    List<E> list = new ArrayList<E>();
    in.b();
    while (in.E()) {
      E instance = elementAdapter.read(in);
      list.add(instance);
    }
    in.t();

    int size = list.size();
    // Array.newInstance gives an array of exactly the buffered size and component class. Array.set
    // unboxes values, so an int component turns buffered Integers into an int[].
    Object array = Array.newInstance(componentType, size);
    for (int i = 0; i < size; i++) {
      Array.set(array, i, list.get(i));
    }
    return array;
  }

  @SuppressWarnings("unchecked")
  @Override public void write(JsonWriter out, Object array) throws IOException {
    // A null array is handled before Array.getLength, which would throw on null.
    if (array == null) {
      out.E();
      return;
    }

    out.g();
    for (int i = 0, length = Array.getLength(array); i < length; i++) {
      elementAdapter.write(out, (E) Array.get(array, i));
    }
    out.t();
  }
}
