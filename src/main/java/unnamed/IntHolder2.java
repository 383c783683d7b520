package unnamed;

import java.io.Serializable;

/**
 * Wrapper class for an int field to make it mutable.
 */
public final class IntHolder2 implements Serializable {
  /**
   * Starts at 0. toString gives the decimal text, for example 42 becomes "42".
   */
  public int value;

  @Override
  public String toString() {
    return value + "";
  }
}
