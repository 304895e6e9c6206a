package util;

/**
 * Major version of the platform's Java runtime, from "java.version": "1.8.0_292" gives 8, "17.0.2"
 * gives 17. Android's runtime reports "0", so on Android it is below 9; 6 when nothing can be read.
 */
public final class AndroidVersion {
  private static final int version = parse(System.getProperty("java.version"));

  private AndroidVersion() {
  }

  public static int getVersion() {
    return version;
  }

  static int parse(String javaVersion) {
    if (javaVersion == null) {
      return 6;
    }
    String[] parts = javaVersion.split("[._+-]");
    int first = leadingInt(parts[0]);
    int major = first == 1 && parts.length > 1 ? leadingInt(parts[1]) : first;
    return major < 0 ? 6 : major;
  }

  private static int leadingInt(String part) {
    int end = 0;
    while (end < part.length() && Character.isDigit(part.charAt(end))) {
      end++;
    }
    return end == 0 ? -1 : Integer.parseInt(part.substring(0, end));
  }
}
