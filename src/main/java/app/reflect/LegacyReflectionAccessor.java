/*
 * Grants reflective access to a member with a single setAccessible(true) call, leaving access
 * checks to the runtime.
 */
package app.reflect;

import java.lang.reflect.AccessibleObject;

/**
 * For Java versions before 9: plain setAccessible(true).
 */
public final class LegacyReflectionAccessor extends ReflectionAccessor {
   @Override
   public void makeAccessible(AccessibleObject accessibleObject) {
      accessibleObject.setAccessible(true);
   }
}
