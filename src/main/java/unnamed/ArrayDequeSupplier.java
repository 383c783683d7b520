package unnamed;

import java.util.ArrayDeque;

public class ArrayDequeSupplier implements ValueProvider<Object> {

  /**
   * The factory argument is ignored.
   */
  public ArrayDequeSupplier(ConstructorFactory factory) {}

  @Override
  public Object get() {
    // Returns a new, empty deque on every call.
    return new ArrayDeque<Object>();
  }
}
