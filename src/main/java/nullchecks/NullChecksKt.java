package nullchecks;

import java.util.Arrays;

public class NullChecksKt {

  public static void checkNotNull(Object obj, String msg) {
    if (obj == null) {
      // For example, checkNotNull(x, "name") throws with the message "name must not be null".
      throw sanitizeStackTrace(new NullPointerException(msg + " must not be null"));
    }
  }

  public static void checkNotNullParameter(Object obj, String paramName) {
    if (obj == null) {
      // The frame at depth 2 (past getStackTrace and this method) is the method whose parameter was null.
      StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[2];
      throw sanitizeStackTrace(
          new NullPointerException("Parameter specified as non-null is null: method " + stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName() + ", parameter " + paramName));
    }
  }

  /**
   * A null-safe equals: two nulls are equal, and a null never equals a non-null value.
   */
  public static boolean areEqual(Object obj1, Object obj2) {
    if (obj1 == null) {
      return obj2 == null;
    }
    return obj1.equals(obj2);
  }

  // drops this class's own frames (and everything above them) from the trace
  public static <T extends Throwable> T sanitizeStackTrace(T exception) {
    String className = NullChecksKt.class.getName();
    StackTraceElement[] stackTrace = exception.getStackTrace();
    int length = stackTrace.length;
    // If no frame matches, index stays -1 and the copy from 0 keeps the whole trace. The last
    // match wins, so every frame up to it is dropped.
    int index = -1;
    for (int i = 0; i < length; i++) {
      if (className.equals(stackTrace[i].getClassName())) {
        index = i;
      }
    }
    exception.setStackTrace(Arrays.copyOfRange(stackTrace, index + 1, length));
    return exception;
  }

}
