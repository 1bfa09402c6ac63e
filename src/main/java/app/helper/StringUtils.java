/*
 * Null-tolerant string checks and integer parsing with a fallback.
 */
package app.helper;

public abstract class StringUtils {

  public static String empty() {
    return "";
  }

  public static String orEmpty(String value) {
    // The "null" comparison uses the untrimmed value, so "NULL" becomes "" but " null " is
    // returned unchanged.
    if (value != null && value.trim().length() > 0 && !"null".equalsIgnoreCase(value)) {
      return value;
    } else {
      return "";
    }
  }

  public static boolean hasValue(String value) {
    return value != null && value.trim().length() > 0 && !"null".equalsIgnoreCase(value);
  }

  public static int parseIntOrDefault(String value, int defaultValue) {
    int num;
    try {
      num = Integer.parseInt(value);
    } catch (Exception e) {
      Logger.logError("", e.getMessage());
      num = defaultValue;
    }
    return num;
  }

  public static boolean isEmpty(String value) {
    // Unlike hasValue, only null and "" count as empty; "  " and "null" do not.
    return value == null || empty().equals(value);
  }
}
