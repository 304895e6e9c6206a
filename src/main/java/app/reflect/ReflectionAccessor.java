/*
 * Holds one accessor for the whole process, chosen when the class loads; callers fetch it through
 * getInstance, and subclasses decide how a member is made accessible.
 */
package app.reflect;

import util.AndroidVersion;

import java.lang.reflect.AccessibleObject;

public abstract class ReflectionAccessor {
  // Implementation is picked once, by the platform's major version
  private static final ReflectionAccessor instance =
          AndroidVersion.getVersion() < 9 ? new LegacyReflectionAccessor() : new ModernReflectionAccessor();

  public static ReflectionAccessor getInstance() {
    return instance;
  }

  public abstract void makeAccessible(AccessibleObject object);
}
