package app.reflect;

import java.lang.reflect.AccessibleObject;

import com.google.gson.internal.JavaVersion;

public abstract class ReflectionAccessor {
   public static final ReflectionAccessor instance;

   public abstract void makeAccessible(AccessibleObject accessibleObject);

   static {
      ReflectionAccessor accessor;
      // Chosen once at class load: Java versions below 9 get LegacyReflectionAccessor, all others
      // ModernReflectionAccessor.
      if (JavaVersion.getMajorJavaVersion() < 9) {
         accessor = new LegacyReflectionAccessor();
      } else {
         accessor = new ModernReflectionAccessor();
      }

      instance = accessor;
   }
}
