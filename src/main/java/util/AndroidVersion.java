package util;

/**
 * Major version of the Android release the app runs on, from Build.VERSION.RELEASE: "9" gives 9,
 * "15" gives 15, "4.4.2" gives 4; 6 when nothing can be read.
 */
public final class AndroidVersion {
  private static final int version = parse(android.os.Build.VERSION.RELEASE);

  private AndroidVersion() {
  }

  public static int getVersion() {
    return version;
  }

  static int parse(String release) {
    if (release == null) {
      return 6;
    }
    int major = leadingInt(release.split("[._+-]")[0]);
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
