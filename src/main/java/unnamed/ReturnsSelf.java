/*
 * An always-enabled selectable item whose self() returns this same instance, with toString left to
 * the parent class.
 */
package unnamed;

public final class ReturnsSelf extends BaseItem implements Selectable {

  @Override
  public ReturnsSelf self() {
    return this;
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public String toString() {
    return super.toString();
  }
}
