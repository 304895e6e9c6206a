package app.reflect;

import java.lang.reflect.AccessibleObject;

/**
 * For platforms before version 9, where setAccessible opens any member.
 */
final class LegacyReflectionAccessor extends ReflectionAccessor {
  @Override
  public void makeAccessible(AccessibleObject object) {
    object.setAccessible(true);
  }
}
