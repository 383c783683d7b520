/*
 * Reflection helper that switches off Java access checks for a reflected member.
 */
package unnamed;

import java.lang.reflect.AccessibleObject;

public final class AccessibleSetter extends ReflectionAccessHelper {

  @Override
  public void makeAccessible(AccessibleObject ao) {
    ao.setAccessible(true);
  }

}
