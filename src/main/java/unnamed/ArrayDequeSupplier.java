/*
 * Supplies a fresh, empty ArrayDeque, typed as Object, on every call to get.
 */
package unnamed;

import java.util.ArrayDeque;

import com.google.gson.internal.ConstructorConstructor;

public class ArrayDequeSupplier implements ValueProvider<Object> {

  public ArrayDequeSupplier(ConstructorConstructor factory) {}

  @Override
  public Object get() {
    return new ArrayDeque<Object>();
  }
}
