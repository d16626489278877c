package com.sky.clientcommon;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

import okio.BufferedSource;
import okio.Okio;

/**
 * common functions not bound to business
 */
public class CommonUtils {
  private static final String COMMON_TAG = "CommonUtils";
  private static final String HTTP_PREFIX = "http://";

  /**
   * Uses form encoding, so spaces become "+" rather than "%20". UTF-8 is always supported, so the
   * fallback to the raw input is not expected to run.
   */
  public static String urlEncode(final String input) {
    try {
      return URLEncoder.encode(input, "utf-8");
    } catch (final UnsupportedEncodingException e) {
      return input;
    }
  }

  public static String getSdkVersion() {
    return String.valueOf(Build.VERSION.SDK_INT);
  }

  /**
   * hightlight textview text with specify color
   * 
   * @param text
   *          textview text
   * @param fromIndex
   *          defines the first character to color, inclusive
   * @param length
   *          defines the length to color
   * @param color
   *          color value
   * @return text with the color span applied
   */
  public static SpannableStringBuilder highlightText(final String text, final int fromIndex,
      final int length, final int color) {
    final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
    final ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
    // The end index is exclusive: text "abcdef" with fromIndex 1 and length 3 colors "bcd"
    // (indices 1 to 3). A range past the text length makes setSpan throw. INCLUSIVE_INCLUSIVE
    // means text later inserted at either edge of the span also takes the color.
    spannableStringBuilder.setSpan(foregroundColorSpan, fromIndex, fromIndex + length,
        Spanned.SPAN_INCLUSIVE_INCLUSIVE);

    return spannableStringBuilder;
  }

  /** 返回当前网络类型: 1 wifi, 2 移动网络, 0 以太网, -1 无网络或其他 */
  public static int getNetworkType(final Context context) {
    ConnectivityManager manager;
    NetworkInfo info;

    manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (null == manager) {
      return -1;
    }

    info = manager.getActiveNetworkInfo();
    if (null == info) {
      return -1;
    }

    // Ethernet maps to 0, not -1, so callers checking for a connection must not treat 0 as "no
    // network". Other types, such as Bluetooth or VPN, fall through to -1, the same value as no
    // network.
    switch (info.getType()) {
    case ConnectivityManager.TYPE_WIFI:
      return 1;

    case ConnectivityManager.TYPE_MOBILE:
      return 2;

    case ConnectivityManager.TYPE_ETHERNET:
      return 0;

    default:
      break;
    }

    return -1;
  }

  /**
   * 获取文件的扩展名(例如传入的是"system/lib/libfdsafsa.so", 返回的是".so"
   * 
   * @param fileName
   * @return
   */
  public static String getFileExtension(final String fileName) {
    int lastIndex;

    if (isBlank(fileName)) {
      return "";
    }

    // The result keeps the dot. "a.so" gives ".so", while ".bashrc" (dot at index 0) and "name."
    // (trailing dot) both give "".
    lastIndex = fileName.lastIndexOf(".");
    /*
     * 没有后缀名, 或者只有一个", 或者以"."结尾
     */
    if (-1 == lastIndex || 0 == lastIndex || (fileName.length() == (lastIndex + 1))) {
      return "";
    }

    return fileName.substring(lastIndex);
  }

  /**
   * 获得不包含扩展名的文件名(例如传入的是"system/lib/libfdsafsa.so, 返回的是"system/lib/libfdsafsa")
   * 
   * @param fileName
   * @return
   */
  public static String getFileNameWithoutExtension(final String fileName) {
    int lastIndex;

    // Blank input, including whitespace only, gives "" rather than the input itself.
    if (isBlank(fileName)) {
      return "";
    }

    lastIndex = fileName.lastIndexOf(".");
    /*
     * 没有后缀名, 或者只有一个", 或者以"."结尾
     */
    if (-1 == lastIndex) {
      return fileName;
    }
    if (0 == lastIndex || (fileName.length() == (lastIndex + 1))) {
      return fileName;
    }

    return fileName.substring(0, lastIndex);
  }

  /**
   * total memory from ActivityManager; returns -1 for api level < 16
   * 
   * @param context
   * @return total memory size
   */
  public static long getMemoryTotalSize(final Context context) {
    // totalMem exists only from API 16, hence the -1 sentinel. The value is in bytes.
    final int apiLevel = Build.VERSION.SDK_INT;
    if (apiLevel < Build.VERSION_CODES.JELLY_BEAN) {
      AppLog.warn(COMMON_TAG, "getMemoryTotalSize not support current android sdk level: " + apiLevel);
      return -1;
    }

    final ActivityManager ams = (ActivityManager) context
        .getSystemService(Context.ACTIVITY_SERVICE);
    final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    ams.getMemoryInfo(memoryInfo);

    return memoryInfo.totalMem;
  }

  /**
   * android系统的SystemProperties, 读键值的时候, 指定了一个默认值防止返回null, 本函数实现属性的获取, 在找不到属性时,
   * 使用调用者指定的默认值, 以免产生空指针异常
   * 
   * @param key
   * @param defaultValue
   * @return key对应的value(如果找不到该属性, 或者引发异常, 则返回defaultVaue)
   */
  public static String getSystemProperty(final String key, final String defaultValue) {
    // SystemProperties is hidden from the public SDK, so it is reached by reflection. Only the
    // four checked exceptions below fall back to defaultValue. Unchecked ones, such as a
    // SecurityException, propagate.
    try {
      // get class(android.os.SystemProperties)
      final Class clazz = Class.forName("android.os.SystemProperties");

      // get method(String get(String key, String defaultValue);)
      final Method getMethod = clazz.getDeclaredMethod("get", String.class, String.class);
      getMethod.setAccessible(true);

      // call get(key, defaultValue);
      final String property = (String) getMethod.invoke(clazz, key, defaultValue);

      return property;
    } catch (final ClassNotFoundException e) {
      e.printStackTrace();
    } catch (final NoSuchMethodException e) {
      e.printStackTrace();
    } catch (final InvocationTargetException e) {
      e.printStackTrace();
    } catch (final IllegalAccessException e) {
      e.printStackTrace();
    }

    return defaultValue;
  }
  
  /**
   * android系统的SystemProperties, 读键值的时候, 指定了一个默认值防止返回null, 本函数实现属性的获取, 在找不到属性时,
   * 使用调用者指定的默认值, 以免产生空指针异常
   * 
   * @param key
   * @param defaultValue
   * @return key对应的value(如果找不到该属性, 或者引发异常, 则返回defaultVaue)
   */
  public static int getSystemPropertyInt(final String key, final int defaultValue) {
    try {
      // get class(android.os.SystemProperties)
      final Class clazz = Class.forName("android.os.SystemProperties");

      // get method(int getInt(String key, int defaultValue);)
      final Method getMethod = clazz.getDeclaredMethod("getInt", String.class, int.class);
      getMethod.setAccessible(true);

      // call getInt(key, defaultValue);
      final Integer property = (Integer) getMethod.invoke(clazz, key, defaultValue);

      // Guards the unboxing, so a null result yields defaultValue instead of a
      // NullPointerException.
      return null != property ? property : defaultValue;
    } catch (final ClassNotFoundException e) {
      e.printStackTrace();
    } catch (final NoSuchMethodException e) {
      e.printStackTrace();
    } catch (final InvocationTargetException e) {
      e.printStackTrace();
    } catch (final IllegalAccessException e) {
      e.printStackTrace();
    }

    return defaultValue;
  }

  /**
   * check class name is or not available, 检测指定的类名是否能够找到, 可用于比如检测SDK是否可用, 如果相应的类找不到, 则头前
   * 是不可用的
   * 
   * @param className
   * @return true if the class which className specified is available, otherwise false
   */
  public static boolean isClassAvailable(final String className) {
    try {
      // forName also initializes the class, running its static initializers. Only
      // ClassNotFoundException maps to false; linkage errors propagate.
      Class.forName(className);
    } catch (final ClassNotFoundException e) {
      return false;
    }

    return true;
  }

  public static boolean isEnterKey(final KeyEvent event) {
    final int keyCode = event.getKeyCode();
    // DPAD_CENTER is the confirm key on remotes and D-pads, so both keys count as enter. event
    // must not be null.
    return keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER;
  }

  /**
   * check is or not black string.  检测给定的字符串是否是空字符串
   * 
   * @param sourceStr
   * @return true if source string is Blank, otherwise false
   */
  public static boolean isBlank(String sourceStr) {
    // trim strips only characters up to U+0020. Whitespace-only ASCII strings count as blank, but
    // other Unicode spaces do not.
    if (null == sourceStr || sourceStr.trim().length() <= 0) {
      return true;
    }

    return false;
  }

  /**
   * @hide
   * @param s
   * @return if the source string is not Integer, then return -1; 
   */
  public static int parseIntSafe(final String s) {
    if (isBlank(s)) {
      return -1;
    }

    // Input is not trimmed. " 12" is not blank yet fails to parse and gives -1, as does
    // "2147483648", which overflows int. A parsed "-1" cannot be told apart from a failure.
    try {
      return Integer.parseInt(s, 10);
    } catch (final NumberFormatException e) {
      return -1;
    }
  }

  /**
   * @hide
   * @param s
   * @return if the source string is not Long, then return -1; 
   */
  public static long parseLongSafe(final String s) {
    if (isBlank(s)) {
      return -1;
    }

    // Same rules as parseIntSafe, over the long range. "-1" and unparsable input both give -1.
    try {
      return Long.parseLong(s);
    } catch (final NumberFormatException e) {
      return -1;
    }
  }
  
  /**
   * Reads the whole stream as UTF-8 and always closes it. A read error yields "", which cannot be
   * told apart from an empty stream.
   */
  public static String readStreamToString(final InputStream stream) {
    try {
      return readUtf8Stream(stream, true);
    } catch (final IOException e) {
      return "";
    }
  }
  
  /**
   * @hide
   * @param stream
   * @param autoClose
   * @return return stream as utf-8 string 
   * @throws IOException 
   */
  public static String readUtf8Stream(final InputStream stream, final boolean autoClose) throws IOException {
    if (null == stream) {
      return "";
    }
    
    okio.Source input = null;
    BufferedSource source = null;
    try {
      input = Okio.source(stream);
      source = Okio.buffer(input);
      
      // Blocks until the source reaches end of stream.
      return source.readUtf8();
    } finally {
      // Closing the buffered source also closes the wrapped stream. With autoClose false, neither
      // is closed and the caller keeps ownership of the stream.
      if (autoClose) {
        closeQuietly(source);
      }
    }
  }
  
  /**
   * @hide
   * @param closeable
   */
  public static void closeQuietly(final Closeable closeable) {
    if (null != closeable) {
      try {
        closeable.close();
      } catch (final IOException e) {
        // Concatenating with "" turns a null exception message into the text "null".
        Log.e(COMMON_TAG, "" + e.getMessage());
      }
    }
  }

  /**
   * simple implementation, should use reflected when use inner toString()
   * @hide
   * @param value
   * @return
   */
  public static <T> String formatValue(T value) {
    if (null == value) {
      return "null";
    } else if (value instanceof Integer) {
      // %08x pads to at least eight hex digits and prints negatives in two's complement: 255 gives
      // 0x000000ff and -1 gives 0xffffffff.
      return String.format("0x%08x", value);
    } else if (value instanceof Long) {
      // A Long uses the same pattern. Small values still show eight digits, but large or negative
      // ones grow to sixteen, e.g. -1L gives 0xffffffffffffffff.
      return String.format("0x%08x", value);
    } else {
      return value.toString();
    }
  }
}
