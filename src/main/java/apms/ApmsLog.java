/*
 * Writes Android log lines under the tag held in tag, prefixing each message with the caller's
 * file or class name and line number read from the current thread's stack trace. The four level
 * methods map to Log.d, Log.i, Log.w and Log.e through log, and the static enabled flag switches
 * all output off.
 */
package apms;

import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Pattern;

public final class ApmsLog {
   public static Boolean enabled;
   static {
      new ThreadLocal<Object>() {};
   }

   public static String tag = "APMS";

   static {
      enabled = true; // 모든 로그 활성화
   }

   public static final String getCallerInfo() {
      StringBuilder sb = new StringBuilder();
      String className = "FFF";
      try {
         // Frame index 5 is fixed, so the frame reported depends on how many calls sit between the
         // original caller and this method; calling getCallerInfo from a different depth names a
         // different frame.
         className = Thread.currentThread().getStackTrace()[5].getFileName();
      } catch (Throwable e) {
         // 무시
      }
      if(TextUtils.isEmpty(className)){
         try {
            className = Thread.currentThread().getStackTrace()[5].getClassName();
            if(!TextUtils.isEmpty(className)) {
               String[] names = className.split(Pattern.quote("."));
               // Keeps only the last dot-separated part, e.g. com.example.Foo gives Foo.
               className = names[names.length-1]; // 클래스명만 추출
            } else {
               className = "";
            }
         } catch (Throwable e) {
            className = "";
         }
      }

      if(!TextUtils.isEmpty(className)) {
         sb.append(className);
         sb.append(":");
      }
      String lineNumber = "LLL";
      try {
         lineNumber = String.valueOf(Thread.currentThread().getStackTrace()[5].getLineNumber()); // 라인번호
      } catch (Throwable e) {
         // 무시
      }
      sb.append(lineNumber);
      String callInfo = sb.toString();
      return callInfo;
   }

   public static final void info(String message) {
      log(getCallerInfo() + "> " + message, 1);
   }

   public static final void debug(String message) {
      log(getCallerInfo() + "> " + message, 0);
   }

   public static final void warn(String message) {
      log(getCallerInfo() + "> " + message, 2);
   }

   public static final void error(String message) {
      log(getCallerInfo() + "> " + message, 3);
   }

   public static void log(String msg, int level) {
      // Unboxes the Boolean, so enabled must not be null; a level outside 0 to 3 logs nothing.
      if(!enabled) return;
      if(level == 0) {
         Log.d(tag, msg);
      }
      if(level == 1) {
         Log.i(tag, msg);
      }
      if(level == 2) {
         Log.w(tag, msg);
      }
      if(level == 3) {
         Log.e(tag, msg);
      }
   }
}
