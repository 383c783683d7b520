/*
 * A mutable box around a single public int field.
 */
package unnamed;

public final class IntHolder {
  public int value;
}
