package app.reflect;

import java.lang.reflect.AccessibleObject;

import app.compat.ResourceConverter;

public abstract class ReflectionAccessor {
   public static final ReflectionAccessor instance;

   public abstract void makeAccessible(AccessibleObject accessibleObject);

   static {
      ReflectionAccessor accessor;
      // Chosen once at class load: SDK levels below 9 get LegacyReflectionAccessor, all others
      // ModernReflectionAccessor.
      if (ResourceConverter.sdkInt < 9) {
         accessor = new LegacyReflectionAccessor();
      } else {
         accessor = new ModernReflectionAccessor();
      }

      instance = accessor;
   }
}
