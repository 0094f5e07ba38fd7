/*
 * Provides static helpers for the app. Debug-gated logging tags each line with the calling class
 * and method. compressAndEncrypt gzips a string, encrypts it and then encodes it. Other helpers
 * create an executor and a sorted map, and build identity-based string forms. The class also holds
 * many int arrays of attribute ids. Every logging method checks PrefsUtil.isDebugLogEnabled before
 * building any text and writes under one fixed tag, and buildLogMessage finds the caller by stack
 * depth, so it must be called directly from a logging method. The overridden interface methods run
 * on the shared INSTANCE and keep no state between calls.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.activity.PrefsUtil;
import androidx.activity.StringBuilderUtil;

import com.google.android.gms.internal.measurement.MeasurementFlags;

import app.buffer.BufferUtils;

import com.google.android.gms.common.util.concurrent.NamedThreadFactory;

import app.config.ConfigProvider;

import app.context.ContextHolder;

import app.crypto.CryptoUtils;

import app.data.BufferHolder;

import app.encoding.Base64Encoder;

import app.error.ThrowableWrapper;

import app.request.RequestContext;

import app.resource.ResourceConverter;

import app.response.ByteArrayResponse;

import app.util2.Result;

import app.service.ServiceInterface;

import app.text.StringUtils;

import app.thread.ResponseBuffer;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Debug and info logging helpers, string compression and encryption, and shared style attribute
 * arrays.
 */
public final class AppLogger
    implements ConfigProvider,
        ResourceConverter,
        ServiceInterface {

  /*
   * Standard Logging functions
   */

  public static String buildLogMessage(String msg) {
    String logMessage;
    // Element 0 is buildLogMessage itself and element 1 is the logging method that called it, so
    // element 2 is that method's caller. Calling buildLogMessage directly, or adding a layer
    // between it and the logging method, shifts this index and names the wrong frame.
    StackTraceElement element = (new Throwable()).getStackTrace()[2];
    String className = element.getClassName();

    msg = StringUtils.concat("> ", msg);

    // lastIndexOf returns -1 when there is no dot, and the +1 then keeps the whole name. For
    // a.b.MainActivity this leaves MainActivity, and a nested class keeps its $ suffix.
    String className2 = className.substring(className.lastIndexOf(".") + 1);
    // Following the example above, a call from onCreate gives MainActivity::onCreate, followed
    // directly by the value StringUtils.concat built from "> " and the message.
    logMessage = "" + className2 + "::" + element.getMethodName() + msg;

    return logMessage;
  }

  /**
   * Logs only when PrefsUtil.isDebugLogEnabled(context) returns true. A NullPointerException from
   * the check or from message building is printed and swallowed, but other exceptions propagate.
   */
  public static void logDebug(Context context, String message) {
    try {
      // The flag is checked first, so when debug logging is off the stack walk and string building
      // are skipped entirely.
      if (PrefsUtil.isDebugLogEnabled(context)) Log.d("SWC_LOG", buildLogMessage(message));
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
  }

  /**
   * Same as logDebug. The body is repeated, not delegated, so buildLogMessage names the caller.
   */
  public static void logMessage(Context context, String message) {
    try {
      if (PrefsUtil.isDebugLogEnabled(context)) Log.d("SWC_LOG", buildLogMessage(message));
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
  }

  /**
   * Same as logDebugMessage with the single message part, repeated for the same reason.
   */
  public static void logDebug(Context context, String tag, String message) {
    try {
      // TextUtils.isEmpty is true for both null and "", and either one drops the bracketed prefix.
      // Tag "net" with message "up" logs "[net] up", while a null tag logs just "up".
      if (PrefsUtil.isDebugLogEnabled(context))
        Log.d("SWC_LOG", buildLogMessage(TextUtils.isEmpty(tag) ? message : "[" + tag + "] " + message));
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
  }

  public static void logDebugMessage(Context context, String tag, Object... messages) {
    try {
      if (PrefsUtil.isDebugLogEnabled(context)) {
        // Parts are appended with no separator: tag "io" with messages ("read ", 42) gives "[io]
        // read 42". A null element appends the text null.
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(tag)) {
          sb.append("[").append(tag).append("] ");
        }

        // A null varargs array makes this loop throw NullPointerException. The catch below prints
        // it, and nothing is logged.
        for (Object m : messages) {
          sb.append(m);
        }

        Log.d("SWC_LOG", buildLogMessage(sb.toString()));
      }
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
  }

  public static void logInfo(Context context, String message) {
    try {
      // Writes at info level but is still gated by the debug-log preference, so it stays silent
      // whenever debug logging is off.
      if (PrefsUtil.isDebugLogEnabled(context)) Log.i("SWC_LOG", buildLogMessage(message));
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
  }

  public static void logInfoMessage(Context context, String tag, Object... messages) {
    try {
      // Builds the text the same way as logDebugMessage and differs only in sending it at info
      // level.
      if (PrefsUtil.isDebugLogEnabled(context)) {
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(tag)) {
          sb.append("[").append(tag).append("] ");
        }

        for (Object m : messages) {
          sb.append(m);
        }

        Log.i("SWC_LOG", buildLogMessage(sb.toString()));
      }
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
  }

  /**
   * Ids here are in ascending numeric order, so keep that order when adding or removing one. When
   * an array like this is passed to obtainStyledAttributes, each value in the returned TypedArray
   * sits at the index its id has here, so moving an entry changes the index every reader must use.
   */
  public static final int[] ColorStyleAttrs =
      new int[] {
        2130968649,
        2130968656,
        2130968657,
        2130968857,
        2130968858,
        2130968859,
        2130968860,
        2130968861,
        2130968862,
        2130968900,
        2130968929,
        2130968930,
        2130968963,
        2130969081,
        2130969088,
        2130969094,
        2130969095,
        2130969099,
        2130969119,
        2130969142,
        2130969266,
        2130969373,
        2130969431,
        2130969450,
        2130969451,
        2130969572,
        2130969576,
        2130969710,
        2130969723
      };

  public static String compressAndEncrypt(String input, String key) {
    String str2 = null;
    // A null input or key skips all work and returns null.
    if (input != null && key != null) {
      // Keys shorter than 16 bytes are padded with leading characters of "KEY_PADDING_". A 10-byte
      // key gets 16 - 10 = 6 characters, "KEY_PA", and becomes 16 bytes. Keys of 16 bytes or more
      // are used as given. The byte length comes from getBytes() with the default charset.
      if (key.getBytes().length < 16)
        key =
            StringBuilderUtil.newBuilder(key).append("KEY_PADDING_".substring(0, 16 - key.getBytes().length)).toString();
      try {
        byte[] compressed = null;

        java.io.ByteArrayOutputStream baos;
        java.io.OutputStream gzos;
        java.io.OutputStream bos;
        try {
          baos = new java.io.ByteArrayOutputStream();
          gzos = new java.util.zip.GZIPOutputStream(baos);
          bos = new java.io.BufferedOutputStream(gzos);
          // The input is encoded as UTF-8 explicitly, unlike the key, which uses the default
          // charset.
          bos.write(input.getBytes("UTF-8"));
          // Closing the buffered stream flushes its bytes into the gzip stream and closes that
          // too, which writes the gzip trailer. The array is read only after the closes, so it
          // holds a complete gzip stream. Closing a ByteArrayOutputStream has no effect.
          bos.close();
          gzos.close();
          baos.close();
          compressed = baos.toByteArray();
        } catch (OutOfMemoryError | IOException e) {
          // On failure the error is logged, and compressed stays null when it is handed to
          // CryptoUtils.encrypt.
          apms.ApmsLog.error(e.toString());
        }

        byte[] encrypted = null;
        if (key == null) encrypted = CryptoUtils.encrypt(compressed, CryptoUtils.DEFAULT_KEY);
        else encrypted = CryptoUtils.encrypt(compressed, key.getBytes());
        // The result is whatever Base64Encoder.encode returns for the encrypted bytes and their
        // length.
        str2 = Base64Encoder.encode(encrypted.length, encrypted);

      } catch (Exception e) {
        // Any Exception from encryption or encoding is printed and leaves str2 null, so callers
        // must treat null as failure. An Error other than the OutOfMemoryError caught during
        // compression is not caught here and propagates.
        e.printStackTrace();
      }
    }
    return str2;
  }

  @Override
  public Object getConfig() {
    // Reads the current flag value on every call; nothing is cached in this class.
    return MeasurementFlags.INSTANCE.current().value();
  }

  @Override
  public ResponseBuffer convertBuffer(ResponseBuffer response, RequestContext context) {
    // The response must hold a BufferHolder; otherwise the cast throws ClassCastException.
    BufferHolder holder = (BufferHolder) response.get();
    // asReadOnlyBuffer gives a view over the same bytes with its own position and limit, so later
    // position changes do not move the reader's buffer.
    ByteBuffer buffer = holder.state.loader.reader.getBuffer().asReadOnlyBuffer();
    BufferUtils.ArraySlice slice;
    if (!buffer.isReadOnly() && buffer.hasArray()) {
      slice = new BufferUtils.ArraySlice(buffer.array(), buffer.arrayOffset(), buffer.limit());
    } else {
      slice = null;
    }
    byte[] array;
    if (slice != null && slice.offset == 0 && slice.limit == slice.data.length) {
      // The backing array holds exactly the buffer's bytes
      array = buffer.array();
    } else {
      // A second view is taken so that resetting its position leaves the first view untouched.
      ByteBuffer copy = buffer.asReadOnlyBuffer();
      // The copy always spans index 0 up to the limit, ignoring the current position. A buffer
      // with limit 5 and position 3 still yields all 5 bytes.
      array = new byte[copy.limit()];
      ((Buffer) copy).position(0);
      // get fills the whole array starting at position 0. The position call above goes through
      // java.nio.Buffer, so it binds to Buffer.position(int), which every runtime has, rather than
      // the ByteBuffer override added in Java 9.
      copy.get(array);
    }
    // In the copy path the response wraps a fresh array that shares nothing with the source
    // buffer.
    return new ByteArrayResponse(array);
  }

  /**
   * final fixes only the reference to each of these arrays. Any code can still assign elements,
   * and every user of the array sees the change, so treat them as read-only.
   */
  public static final int[] MinWidthAttrs = new int[] {android.R.attr.minWidth};
  /**
   * Five of these six ids also appear in ColorStyleAttrs. The arrays are independent, so editing
   * one does not change the other.
   */
  public static final int[] ChipAttrs =
      new int[] {
        2130968649, 2130968656, 2130968794, 2130969081, 2130969576, 2130969723
      };
  public static final int[] IncludeAttrs =
      new int[] {
        android.R.attr.layout,
        2130968710,
        2130968711,
        2130969255,
        2130969256,
        2130969368,
        2130969512,
        2130969516
      };
  public static final int[] ImageViewAttrs =
      new int[] {android.R.attr.src, 2130969539, 2130969708, 2130969709};
  public static final int[] ThumbAttrs =
      new int[] {android.R.attr.thumb, 2130969704, 2130969705, 2130969706};
  public static final int[] TextAppearanceDrawableAttrs =
      new int[] {
        android.R.attr.textAppearance,
        android.R.attr.drawableTop,
        android.R.attr.drawableBottom,
        android.R.attr.drawableLeft,
        android.R.attr.drawableRight,
        android.R.attr.drawableStart,
        android.R.attr.drawableEnd
      };
  /**
   * Contains the four literal ids that close TextAppearanceFontAttrs and
   * TextAppearanceSystemAttrs, but at different indices from theirs.
   */
  public static final int[] TextAppearanceAttrs =
      new int[] {
        android.R.attr.textAppearance,
        2130968643,
        2130968644,
        2130968645,
        2130968646,
        2130968647,
        2130968942,
        2130968943,
        2130968944,
        2130968945,
        2130968947,
        2130968948,
        2130968949,
        2130968950,
        2130968967,
        2130969027,
        2130969058,
        2130969067,
        2130969169,
        2130969248,
        2130969625,
        2130969680
      };
  /**
   * windowIsFloating and windowAnimationStyle come first, followed by literal ids in ascending
   * order.
   */
  public static final int[] WindowAttrs =
      new int[] {
        android.R.attr.windowIsFloating,
        android.R.attr.windowAnimationStyle,
        2130968579,
        2130968580,
        2130968581,
        2130968582,
        2130968583,
        2130968584,
        2130968585,
        2130968586,
        2130968587,
        2130968588,
        2130968589,
        2130968590,
        2130968591,
        2130968593,
        2130968594,
        2130968595,
        2130968596,
        2130968597,
        2130968598,
        2130968599,
        2130968600,
        2130968601,
        2130968602,
        2130968603,
        2130968604,
        2130968605,
        2130968606,
        2130968607,
        2130968608,
        2130968609,
        2130968610,
        2130968611,
        2130968616,
        2130968619,
        2130968620,
        2130968621,
        2130968622,
        2130968642,
        2130968685,
        2130968703,
        2130968704,
        2130968705,
        2130968706,
        2130968707,
        2130968713,
        2130968714,
        2130968741,
        2130968751,
        2130968807,
        2130968808,
        2130968809,
        2130968811,
        2130968812,
        2130968813,
        2130968814,
        2130968831,
        2130968833,
        2130968844,
        2130968872,
        2130968920,
        2130968925,
        2130968926,
        2130968932,
        2130968937,
        2130968954,
        2130968955,
        2130968959,
        2130968960,
        2130968962,
        2130969094,
        2130969113,
        2130969251,
        2130969252,
        2130969253,
        2130969254,
        2130969257,
        2130969258,
        2130969259,
        2130969260,
        2130969261,
        2130969262,
        2130969263,
        2130969264,
        2130969265,
        2130969402,
        2130969403,
        2130969404,
        2130969430,
        2130969432,
        2130969458,
        2130969460,
        2130969461,
        2130969462,
        2130969485,
        2130969490,
        2130969492,
        2130969493,
        2130969527,
        2130969528,
        2130969588,
        2130969648,
        2130969650,
        2130969651,
        2130969652,
        2130969654,
        2130969655,
        2130969656,
        2130969657,
        2130969668,
        2130969669,
        2130969725,
        2130969726,
        2130969728,
        2130969729,
        2130969764,
        2130969779,
        2130969780,
        2130969781,
        2130969782,
        2130969783,
        2130969784,
        2130969785,
        2130969786,
        2130969787,
        2130969788
      };
  public static final int[] ButtonBarAttrs = new int[] {2130968626};
  public static final int[] CheckBoxAttrs =
      new int[] {android.R.attr.checkMark, 2130968738, 2130968739, 2130968740};
  public static final int[] CompoundButtonAttrs =
      new int[] {android.R.attr.button, 2130968708, 2130968715, 2130968716};
  public static final int[] LinearLayoutAttrs =
      new int[] {
        android.R.attr.gravity,
        android.R.attr.orientation,
        android.R.attr.baselineAligned,
        android.R.attr.baselineAlignedChildIndex,
        android.R.attr.weightSum,
        2130968930,
        2130968935,
        2130969320,
        2130969507
      };
  public static final int[] DropDownAttrs =
      new int[] {android.R.attr.dropDownHorizontalOffset, android.R.attr.dropDownVerticalOffset};
  public static final int[] MenuItemAttrs =
      new int[] {
        android.R.attr.enabled,
        android.R.attr.id,
        android.R.attr.visible,
        android.R.attr.menuCategory,
        android.R.attr.orderInCategory,
        android.R.attr.checkableBehavior
      };
  /**
   * Repeats five of MenuItemAttrs' ids (enabled, id, visible, menuCategory, orderInCategory) at
   * different positions. For example, enabled is at index 0 there and index 1 here, so indices
   * cannot be shared between the two arrays.
   */
  public static final int[] MenuItemExtraAttrs =
      new int[] {
        android.R.attr.icon,
        android.R.attr.enabled,
        android.R.attr.id,
        android.R.attr.checked,
        android.R.attr.visible,
        android.R.attr.menuCategory,
        android.R.attr.orderInCategory,
        android.R.attr.title,
        android.R.attr.titleCondensed,
        android.R.attr.alphabeticShortcut,
        android.R.attr.numericShortcut,
        android.R.attr.checkable,
        android.R.attr.onClick,
        2130968592,
        2130968612,
        2130968614,
        2130968628,
        2130968856,
        2130969106,
        2130969107,
        2130969382,
        2130969505,
        2130969731
      };
  public static final int[] MenuViewAttrs =
      new int[] {
        android.R.attr.windowAnimationStyle,
        android.R.attr.itemTextAppearance,
        android.R.attr.horizontalDivider,
        android.R.attr.verticalDivider,
        android.R.attr.headerBackground,
        android.R.attr.itemBackground,
        android.R.attr.itemIconDisabledAlpha,
        2130969447,
        2130969566
      };
  public static final int[] PopupAttrs =
      new int[] {
        android.R.attr.popupBackground, android.R.attr.popupAnimationStyle, 2130969392
      };
  public static final int[] SpinnerAttrs = new int[] {2130969394, 2130969400};
  public static final int[] AutoCompleteAttrs =
      new int[] {
        android.R.attr.focusable,
        android.R.attr.maxWidth,
        android.R.attr.inputType,
        android.R.attr.imeOptions,
        2130968787,
        2130968847,
        2130968912,
        2130969075,
        2130969108,
        2130969172,
        2130969455,
        2130969456,
        2130969483,
        2130969484,
        2130969571,
        2130969580,
        2130969770
      };
  public static final int[] SpinnerEntryAttrs =
      new int[] {
        android.R.attr.entries,
        android.R.attr.popupBackground,
        android.R.attr.prompt,
        android.R.attr.dropDownWidth,
        2130969431
      };
  public static final int[] SwitchAttrs =
      new int[] {
        android.R.attr.textOn,
        android.R.attr.textOff,
        android.R.attr.thumb,
        2130969511,
        2130969533,
        2130969584,
        2130969585,
        2130969589,
        2130969698,
        2130969699,
        2130969700,
        2130969736,
        2130969743,
        2130969744
      };
  public static final int[] TextAppearanceFontAttrs =
      new int[] {
        android.R.attr.textSize,
        android.R.attr.typeface,
        android.R.attr.textStyle,
        android.R.attr.textColor,
        android.R.attr.textColorHint,
        android.R.attr.textColorLink,
        android.R.attr.shadowColor,
        android.R.attr.shadowDx,
        android.R.attr.shadowDy,
        android.R.attr.shadowRadius,
        android.R.attr.fontFamily,
        android.R.attr.textFontWeight,
        2130969058,
        2130969067,
        2130969625,
        2130969680
      };
  /**
   * Holds the six consecutive ids 2130968857 to 2130968862 that also appear in ColorStyleAttrs, at
   * different indices.
   */
  public static final int[] ToolbarAttrs =
      new int[] {
        android.R.attr.gravity,
        android.R.attr.minHeight,
        2130968709,
        2130968795,
        2130968796,
        2130968857,
        2130968858,
        2130968859,
        2130968860,
        2130968861,
        2130968862,
        2130969266,
        2130969268,
        2130969313,
        2130969321,
        2130969370,
        2130969371,
        2130969431,
        2130969572,
        2130969574,
        2130969575,
        2130969710,
        2130969714,
        2130969715,
        2130969716,
        2130969717,
        2130969718,
        2130969719,
        2130969721,
        2130969722
      };
  public static final int[] ViewThemeAttrs =
      new int[] {
        android.R.attr.theme, android.R.attr.focusable, 2130969396, 2130969399, 2130969690
      };
  public static final int[] ViewBackgroundAttrs =
      new int[] {android.R.attr.background, 2130968658, 2130968659};
  public static final int[] ViewStubAttrs =
      new int[] {android.R.attr.id, android.R.attr.layout, android.R.attr.inflatedId};
  public static final int[] SwipeAttrs =
      new int[] {
        2130969241, 2130969242, 2130969243
      };
  public static final int[] CardViewAttrs =
      new int[] {
        android.R.attr.maxWidth,
        android.R.attr.maxHeight,
        android.R.attr.elevation,
        2130968658,
        2130968672,
        2130968673,
        2130968674,
        2130968675,
        2130968676,
        2130968678,
        2130968679,
        2130968680,
        2130969074,
        2130969271,
        2130969272,
        2130969273,
        2130969395,
        2130969397,
        2130969398,
        2130969401,
        2130969497,
        2130969500
      };
  public static final int[] TextViewExtraAttrs =
      new int[] {
        android.R.attr.textAppearance,
        android.R.attr.textSize,
        android.R.attr.textColor,
        android.R.attr.ellipsize,
        android.R.attr.maxWidth,
        android.R.attr.text,
        android.R.attr.checkable,
        2130968744,
        2130968745,
        2130968749,
        2130968750,
        2130968752,
        2130968753,
        2130968754,
        2130968756,
        2130968757,
        2130968758,
        2130968759,
        2130968760,
        2130968761,
        2130968762,
        2130968767,
        2130968768,
        2130968769,
        2130968771,
        2130968787,
        2130968788,
        2130968789,
        2130968790,
        2130968791,
        2130968792,
        2130968793,
        2130968979,
        2130969087,
        2130969100,
        2130969105,
        2130969473,
        2130969497,
        2130969500,
        2130969508,
        2130969670,
        2130969685
      };
  public static final int[] SearchViewAttrs =
      new int[] {
        2130968743,
        2130968763,
        2130968764,
        2130968765,
        2130969494,
        2130969517,
        2130969519
      };
  public static final int[] SnackbarAttrs = new int[] {2130968783, 2130968786};
  public static final int[] SeekBarAttrs =
      new int[] {
        2130968784, 2130969302, 2130969495
      };
  public static final int[] ScrollAttrs =
      new int[] {
        2130968670, 2130968671
      };
  /**
   * Holds only the first id of ScrollAttrs, so index 0 refers to the same attribute in both.
   */
  public static final int[] ScrollSingleAttrs =
      new int[] {
        2130968670
      };
  public static final int[] ProgressAttrs = new int[] {2130969153, 2130969249};
  public static final int[] ForegroundAttrs =
      new int[] {
        android.R.attr.foreground, android.R.attr.foregroundGravity, 2130969070
      };
  public static final int[] EditTextAttrs =
      new int[] {android.R.attr.inputType, 2130969514, 2130969515};
  public static final int[] InsetDrawableAttrs =
      new int[] {
        android.R.attr.background,
        android.R.attr.insetLeft,
        android.R.attr.insetRight,
        android.R.attr.insetTop,
        android.R.attr.insetBottom,
        android.R.attr.checkable,
        2130968658,
        2130968659,
        2130968879,
        2130968963,
        2130969099,
        2130969101,
        2130969102,
        2130969103,
        2130969106,
        2130969107,
        2130969473,
        2130969497,
        2130969500,
        2130969564,
        2130969565
      };
  public static final int[] RadioGroupAttrs =
      new int[] {2130968742, 2130969494, 2130969519};
  public static final int[] WindowFullscreenAttrs =
      new int[] {
        android.R.attr.windowFullscreen,
        2130968906,
        2130968907,
        2130968908,
        2130968909,
        2130969379,
        2130969459,
        2130969789,
        2130969790,
        2130969791
      };
  public static final int[] InsetAttrs =
      new int[] {
        android.R.attr.insetLeft,
        android.R.attr.insetRight,
        android.R.attr.insetTop,
        android.R.attr.insetBottom,
        2130969134,
        2130969146,
        2130969147,
        2130969154,
        2130969155,
        2130969159
      };
  public static final int[] ActionBarAttrs =
      new int[] {2130968715, 2130968735, 2130969759};
  /**
   * Drops the middle id of ActionBarAttrs, so its last id is at index 1 here but index 2 there.
   */
  public static final int[] ActionBarCompactAttrs =
      new int[] {2130968715, 2130969759};
  public static final int[] ChipGroupAttrs =
      new int[] {
        2130969497, 2130969500
      };
  public static final int[] LetterSpacingAttrs =
      new int[] {android.R.attr.letterSpacing, android.R.attr.lineHeight, 2130969248};
  /**
   * Differs from LetterSpacingAttrs only in its first id. lineHeight and the literal id stay at
   * indices 1 and 2 in both.
   */
  public static final int[] LineHeightAttrs =
      new int[] {android.R.attr.textAppearance, android.R.attr.lineHeight, 2130969248};
  public static final int[] TabLayoutAttrs =
      new int[] {2130969267, 2130969269, 2130969372, 2130969573, 2130969711};
  public static final int[] ContentAttrs =
      new int[] {
        2130969302
      };
  public static final int[] DividerAttrs =
      new int[] {
        2130968677
      };
  public static final int[] PaddingAttrs =
      new int[] {
        2130968874,
        2130968875,
        2130968876,
        2130968877,
        2130968878,
        2130968880,
        2130968881,
        2130968882,
        2130968883,
        2130968884
      };
  public static final int[] CardAttrs =
      new int[] {
        android.R.attr.maxWidth,
        2130968613,
        2130968633,
        2130968655,
        2130968658,
        2130968659,
        2130968963,
        2130969312
      };
  /**
   * Holds the same ids in the same order as TextAppearanceFontAttrs, so an index valid for one is
   * valid for the other. It is a separate array, though, so a write to one is not seen through the
   * other.
   */
  public static final int[] TextAppearanceSystemAttrs =
      new int[] {
        android.R.attr.textSize,
        android.R.attr.typeface,
        android.R.attr.textStyle,
        android.R.attr.textColor,
        android.R.attr.textColorHint,
        android.R.attr.textColorLink,
        android.R.attr.shadowColor,
        android.R.attr.shadowDx,
        android.R.attr.shadowDy,
        android.R.attr.shadowRadius,
        android.R.attr.fontFamily,
        android.R.attr.textFontWeight,
        2130969058,
        2130969067,
        2130969625,
        2130969680
      };
  public static final int[] SwitchCompatAttrs =
      new int[] {
        2130969675
      };
  public static final int[] TextInputAttrs =
      new int[] {
        android.R.attr.enabled,
        android.R.attr.textColorHint,
        android.R.attr.maxWidth,
        android.R.attr.minWidth,
        android.R.attr.hint,
        android.R.attr.maxEms,
        android.R.attr.minEms,
        2130968691,
        2130968692,
        2130968693,
        2130968694,
        2130968695,
        2130968696,
        2130968697,
        2130968698,
        2130968699,
        2130968700,
        2130968701,
        2130968885,
        2130968886,
        2130968887,
        2130968888,
        2130968889,
        2130968890,
        2130968971,
        2130968972,
        2130968973,
        2130968974,
        2130968975,
        2130968976,
        2130968983,
        2130968984,
        2130968985,
        2130968986,
        2130968987,
        2130968988,
        2130968989,
        2130968997,
        2130969082,
        2130969083,
        2130969084,
        2130969085,
        2130969090,
        2130969091,
        2130969092,
        2130969093,
        2130969405,
        2130969406,
        2130969407,
        2130969408,
        2130969409,
        2130969420,
        2130969421,
        2130969422,
        2130969444,
        2130969445,
        2130969446,
        2130969497,
        2130969500,
        2130969550,
        2130969551,
        2130969552,
        2130969553,
        2130969554,
        2130969577,
        2130969578,
        2130969579
      };
  public static final int[] TextAppearanceSmallAttrs =
      new int[] {
        android.R.attr.textAppearance, 2130968977, 2130968978
      };
  public static final int[] TagAttrs =
      new int[] {
        android.R.attr.name, android.R.attr.id, android.R.attr.tag
      };
  /**
   * Omits id from TagAttrs, so tag moves from index 2 there to index 1 here.
   */
  public static final int[] NameTagAttrs =
      new int[] {
        android.R.attr.name, android.R.attr.tag
      };
  public static final int[] ToggleAttrs = new int[] {2130969164, 2130969561};
  public static final int[] GravityLayoutAttrs =
      new int[] {
        android.R.attr.layout_gravity,
        2130969176,
        2130969177,
        2130969178,
        2130969227,
        2130969237,
        2130969238
      };

  /**
   * The class keeps no instance fields, so this one shared instance can serve every caller of the
   * overridden methods.
   */
  public static final AppLogger INSTANCE = new AppLogger();

  @Override
  public Object createMap() {
    // Each call returns a new empty map ordered by the natural ordering of its keys. Keys must be
    // mutually Comparable, and neither keys nor values may be null.
    return new ConcurrentSkipListMap();
  }

  public static ThreadPoolExecutor createIidExecutor() {
    // With core size 0 and an unbounded queue, the queue always accepts, so the pool never grows
    // past one worker. That worker starts when a task arrives and none is running. Tasks run one
    // at a time in submission order, and an idle worker ends after 30 seconds. Each call returns a
    // new, independent executor.
    return new ThreadPoolExecutor(
          0,
          1,
          30L,
          TimeUnit.SECONDS,
          new LinkedBlockingQueue(),
          new NamedThreadFactory("firebase-iid-executor")
          );
  }

  public static final String identityHex(Object hex) {
    // identityHashCode never calls the object's own hashCode, so this works even if that override
    // throws. toHexString gives lowercase digits with no leading zeros and treats negatives as
    // unsigned: 255 gives ff, -1 gives ffffffff, and null gives 0.
    return Integer.toHexString(System.identityHashCode(hex));
  }

  public static final String safeToString(ContextHolder instance) {
    String toString;
    // A ThrowableWrapper is converted with its own toString outside the try, so any exception from
    // that call reaches the caller.
    if (instance instanceof ThrowableWrapper) {
      toString = instance.toString();
    } else {
      Object result;
      try {
        // The concatenation calls the instance's toString, which may throw. A null instance gives
        // null@0 instead, since identityHashCode(null) is 0.
        result = instance + "@" + identityHex(instance);
      } catch (Throwable e) {
        // Any Throwable, including an Error, is wrapped by PrefsUtil.createFailure. The result is
        // therefore either the built string or that failure object.
        result = PrefsUtil.createFailure(e);
      }
      Throwable exception = Result.exceptionOrNull(result);
      if (exception != null) {
        // When an exception is reported, the fallback uses the class name and identity hash and
        // never calls the failing toString. A class a.b.Foo with identity hash 6879 gives
        // a.b.Foo@1adf.
        toString = instance.getClass().getName() + "@" + identityHex(instance);
      } else {
        toString = (String) result;
      }
    }
    return toString;
  }

  /**
   * Holds only the first id of GravityLayoutAttrs.
   */
  public static final int[] LayoutGravityAttrs =
      new int[] {android.R.attr.layout_gravity};
}
