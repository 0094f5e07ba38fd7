/*
 * Makes reflected members accessible by writing true straight into the member's private "override"
 * flag through sun.misc.Unsafe. If that path is unavailable or fails, it falls back to
 * setAccessible(true). The Unsafe instance and the flag's Field are each looked up once, when the
 * object is constructed; each makeAccessible call then reuses them. If either lookup returned
 * null, every call takes the fallback.
 */
package app.reflect;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * For Java 9 and later: sets the object's "override" flag through sun.misc.Unsafe where the
 * runtime still exposes it, else falls back to setAccessible(true).
 */
public final class ModernReflectionAccessor extends ReflectionAccessor {
   /**
    * Static, and assigned only as a side effect of getUnsafeInstance, so a non-null theUnsafe
    * always means this is already set.
    */
   private static Class<?> unsafeClass;
   /**
    * Must stay declared before overrideField: it runs getUnsafeInstance, which sets unsafeClass
    * before any method uses it.
    */
   private final Object theUnsafe = getUnsafeInstance();
   private final Field overrideField = getOverrideField();

   @Override
   public void makeAccessible(AccessibleObject accessibleObject) {
      if (!makeAccessibleWithUnsafe(accessibleObject)) {
         accessibleObject.setAccessible(true);
      }
   }

   /**
    * Returns true only when the flag was written. A false result tells makeAccessible to use the
    * ordinary setAccessible path instead.
    */
   boolean makeAccessibleWithUnsafe(AccessibleObject accessibleObject) {
      if (theUnsafe != null && overrideField != null) {
         try {
            // Both Unsafe methods are looked up by reflection on every call, because the class is
            // only known at run time.
            Method offset = unsafeClass.getMethod("objectFieldOffset", Field.class);
            // The offset locates the "override" field inside any AccessibleObject, so one offset
            // works for every field, method or constructor passed in.
            long overrideOffset = (Long) offset.invoke(theUnsafe, overrideField);
            Method putBoolean = unsafeClass.getMethod("putBoolean", Object.class, long.class, boolean.class);
            // Writes true directly into the object's memory, which skips the checks setAccessible
            // would run.
            putBoolean.invoke(theUnsafe, accessibleObject, overrideOffset, true);
            return true;
         } catch (Exception ignored) {
         }
      }
      // Reached when either lookup failed at construction, or when any reflective step above threw
      // and the catch swallowed it.
      return false;
   }

   private static Object getUnsafeInstance() {
      try {
         unsafeClass = Class.forName("sun.misc.Unsafe");
         Field unsafeField = unsafeClass.getDeclaredField("theUnsafe");
         // theUnsafe is a private static field, so it has to be opened before it can be read.
         unsafeField.setAccessible(true);
         // A null receiver reads the static field.
         return unsafeField.get(null);
      } catch (Exception e) {
         return null;
      }
   }

   private static Field getOverrideField() {
      try {
         // Returns null when the runtime does not expose this field to reflection, and the caller
         // then falls back.
         return AccessibleObject.class.getDeclaredField("override");
      } catch (NoSuchFieldException e) {
         return null;
      }
   }
}
