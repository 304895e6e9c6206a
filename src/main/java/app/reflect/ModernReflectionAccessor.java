package app.reflect;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;

/**
 * For version 9 and later: sets AccessibleObject's "override" flag through sun.misc.Unsafe, so module
 * checks are not asked; where Unsafe or the flag can't be had, it falls back to setAccessible.
 */
final class ModernReflectionAccessor extends ReflectionAccessor {
  private final Object unsafe = unsafe();
  private final Field overrideField = overrideField();

  @Override
  public void makeAccessible(AccessibleObject object) {
    if (unsafe != null && overrideField != null) {
      try {
        Class<?> type = unsafe.getClass();
        long offset = (Long) type.getMethod("objectFieldOffset", Field.class).invoke(unsafe, overrideField);
        type.getMethod("putBoolean", Object.class, long.class, boolean.class).invoke(unsafe, object, offset, true);
        return;
      } catch (Exception ignored) {
        // falls back to setAccessible
      }
    }
    object.setAccessible(true);
  }

  private static Object unsafe() {
    try {
      Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
      field.setAccessible(true);
      return field.get(null);
    } catch (Exception e) {
      return null;
    }
  }

  private static Field overrideField() {
    try {
      return AccessibleObject.class.getDeclaredField("override");
    } catch (NoSuchFieldException e) {
      return null;
    }
  }
}
