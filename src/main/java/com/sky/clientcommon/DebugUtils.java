/*
 * Builds readable debug strings for arrays, lists, layout params, measure specs, motion events,
 * focus directions and visibilities, and logs the caller's stack. Each formatter turns null input
 * into the text "null" and writes containers as a size followed by indexed entries. Reflection is
 * used to read named fields of an object, to map MotionEvent action codes to their ACTION_
 * constant names in a lazily filled shared table, and to find a static final int constant by its
 * value. That action-name table is the only state the methods share.
 */
package com.sky.clientcommon;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

public class DebugUtils {
  private static final String DUMP_TAG = "DebugUtils";

  /**
   * Each element is written as its index and value in braces, so {1.5, 2.0} gives "{size: 2, [0]:
   * {1.5}, [1]: {2.0}}" and an empty array gives "{size: 0}".
   */
  public static String formatDoubleArray(final double[] doubleArray) {
    final StringBuilder builder = new StringBuilder();
    if (null == doubleArray) {
      builder.append("null");
    } else {
      builder.append("{size: " + doubleArray.length);

      for (int i = 0, size = doubleArray.length; i < size; ++i) {
        final double value = doubleArray[i];
        builder.append(", [" + i + "]: {");
        builder.append(value);
        builder.append("}");
      }

      builder.append("}");
    }

    return builder.toString();
  }

  /**
   * Same layout as formatDoubleArray, with each float written by StringBuilder's float conversion.
   */
  public static String formatFloatArray(final float[] floatArray) {
    final StringBuilder builder = new StringBuilder();
    if (null == floatArray) {
      builder.append("null");
    } else {
      builder.append("{size: " + floatArray.length);

      for (int i = 0, size = floatArray.length; i < size; ++i) {
        final float value = floatArray[i];
        builder.append(", [" + i + "]: {");
        builder.append(value);
        builder.append("}");
      }

      builder.append("}");
    }

    return builder.toString();
  }

  /**
   * Same layout as formatDoubleArray; {7} gives "{size: 1, [0]: {7}}".
   */
  public static String formatIntArray(final int[] intArray) {
    final StringBuilder builder = new StringBuilder();
    if (null == intArray) {
      builder.append("null");
    } else {
      builder.append("{size: " + intArray.length);

      for (int i = 0, size = intArray.length; i < size; ++i) {
        final int value = intArray[i];
        builder.append(", [" + i + "]: {");
        builder.append(value);
        builder.append("}");
      }

      builder.append("}");
    }

    return builder.toString();
  }

  public static String formatLongArray(final long[] longArray) {
    final StringBuilder builder = new StringBuilder();
    if (null == longArray) {
      builder.append("null");
    } else {
      builder.append("{size: " + longArray.length);

      for (int i = 0, size = longArray.length; i < size; ++i) {
        final long value = longArray[i];
        builder.append(", [" + i + "]: {");
        builder.append(value);
        builder.append("}");
      }

      builder.append("}");
    }

    return builder.toString();
  }

  /**
   * A null element is written as null inside its braces instead of calling toString on it, so an
   * array with gaps still formats.
   */
  public static <T> String formatObjectArray(final T[] objectArray) {
    final StringBuilder builder = new StringBuilder();
    if (null == objectArray) {
      builder.append("null");
    } else {
      builder.append("{size: " + objectArray.length);

      for (int i = 0, size = objectArray.length; i < size; ++i) {
        final T value = objectArray[i];
        builder.append(", [" + i + "]: {");

        if (null == value) {
          builder.append("null");
        } else {
          builder.append(value.toString());
        }

        builder.append("}");
      }

      builder.append("}");
    }

    return builder.toString();
  }

  /**
   * Reads up to 4096 chars at a time until read reports -1 and appends only the realIn chars
   * actually read, so a short final chunk adds no stale data. The reader decodes with the platform
   * default charset, and the stream is not closed here; the caller owns it.
   */
  public static String readStream(final InputStream stream) throws IOException {
    final StringBuilder builder = new StringBuilder();
    final InputStreamReader reader = new InputStreamReader(stream);

    final char[] buffer = new char[4096];
    int realIn = 0;
    for (;;) {
      realIn = reader.read(buffer);
      if (-1 == realIn) {
        break;
      }

      builder.append(buffer, 0, realIn);
      // Output does not rely on this clearing, because each append is already bounded by realIn.
      Arrays.fill(buffer, (char) 0);
    }

    return builder.toString();
  }

  /**
   * Widths and heights equal to MATCH_PARENT or WRAP_CONTENT are shown by name, and any other
   * value is printed as a number, for example "{width: 240, height: wrap_content}".
   */
  public static String layoutParamsToString(final ViewGroup.LayoutParams layoutParams) {
    if (null == layoutParams) {
      return "null";
    }

    final StringBuilder builder = new StringBuilder();
    builder.append("{width: ");
    if (ViewGroup.LayoutParams.MATCH_PARENT == layoutParams.width) {
      builder.append("match_parent");
    } else if (ViewGroup.LayoutParams.WRAP_CONTENT == layoutParams.width) {
      builder.append("wrap_content");
    } else {
      builder.append(layoutParams.width);
    }

    builder.append(", height: ");
    if (ViewGroup.LayoutParams.MATCH_PARENT == layoutParams.height) {
      builder.append("match_parent");
    } else if (ViewGroup.LayoutParams.WRAP_CONTENT == layoutParams.height) {
      builder.append("wrap_content");
    } else {
      builder.append(layoutParams.height);
    }

    builder.append("}");

    return builder.toString();
  }

  /**
   * Uses the same "{size: n, [i]: {value}}" layout as the array formatters, reading elements by
   * index through get(i).
   */
  public static <T> String formatList(final List<T> list) {
    final StringBuilder builder = new StringBuilder();
    if (null == list) {
      builder.append("null");
    } else {
      builder.append("{size: " + list.size());

      for (int i = 0, size = list.size(); i < size; ++i) {
        final T value = list.get(i);
        builder.append(", [" + i + "]: {");

        if (null == value) {
          builder.append("null");
        } else {
          builder.append(value.toString());
        }

        builder.append("}");
      }

      builder.append("}");
    }

    return builder.toString();
  }

  /**
   * Returns -1 for a null list, so it can be told apart from an empty list, which gives 0.
   */
  public static <T> int getListSize(final List<T> list) {
    if (null != list) {
      return list.size();
    }
    return -1;
  }

  /**
   * A MeasureSpec packs a mode and a size into one int; this splits them and also shows the raw
   * value in hex. Any mode other than AT_MOST or EXACTLY is reported as UNSPECIFIED.
   */
  public static String measureSpecToString(int measureSpec) {
    final int mode = View.MeasureSpec.getMode(measureSpec);
    final int size = View.MeasureSpec.getSize(measureSpec);
    String modeString;

    if (View.MeasureSpec.AT_MOST == mode) {
      modeString = "AT_MOST";
    } else if (View.MeasureSpec.EXACTLY == mode) {
      modeString = "EXACTLY";
    } else {
      modeString = "UNSPECIFIED";
    }

    return String.format("{hex: 0x%08x, mode: %s, size: %d }", measureSpec, modeString, size);
  }

  /**
   * Cache from action code to ACTION_ constant name, filled by the first motionEventToString call
   * that finds it empty and then reused.
   */
  private static SparseArray<String> actionNames = new SparseArray<String>();

  public static String motionEventToString(final MotionEvent event) {
    final StringBuilder builder = new StringBuilder();
    final String actionString = "action: ";
    final String actionMaskedString = "actionMasked: ";

    if (0 == actionNames.size()) {
      synchronized (actionNames) {
        Field[] fields = MotionEvent.class.getDeclaredFields();
        if (null != fields) {
          try {
            for (Field field : fields) {
              int modifiers = field.getModifiers();
              // Keeps only public static final int fields whose name starts with ACTION_. For a
              // static field, getInt ignores the passed event and reads the class constant. When
              // two constants share a value, the one visited later replaces the earlier name.
              if (Modifier.isFinal(modifiers) && Modifier.isStatic(modifiers)
                  && Modifier.isPublic(modifiers) && field.getName().startsWith("ACTION_")
                  && field.getType() == int.class) {
                field.setAccessible(true);
                actionNames.put(field.getInt(event), field.getName());
              }
            }
          } catch (IllegalAccessException e) {
            e.printStackTrace();
          }
        }
      }
    }

    builder.append(actionString);
    builder.append("<");
    // For some actions, such as a secondary pointer going down, getAction also carries
    // pointer-index bits, so its code may match no name and null is appended; the masked action
    // below has those bits removed before lookup.
    builder.append(event.getAction());
    builder.append(", ");
    builder.append(actionNames.get(event.getAction()));
    builder.append(">");
    builder.append(", ").append(actionMaskedString);
    builder.append("<");
    builder.append(event.getActionMasked());
    builder.append(", ");
    builder.append(actionNames.get(event.getActionMasked()));
    builder.append(">");
    builder.append(", ").append("pointerCount: ");
    builder.append(event.getPointerCount());

    // Appends x and y for each pointer index from 0 to pointerCount - 1.
    for (int i = 0, count = event.getPointerCount(); i < count; ++i) {
      builder.append(", ").append("point[").append(i).append("].x: ");
      builder.append(event.getX(i));
      builder.append(", ").append("point[").append(i).append("].y: ");
      builder.append(event.getY(i));
    }

    return builder.toString();
  }

  public static <T> String objectToString(final T t) {
    if (null == t) {
      return "null";
    }

    return t.toString();
  }

  /**
   * dump object with fields names if fields are basic object, else need
   * implements toString by self
   * 
   * @param o
   * @param fieldNames
   * @return
   */
  public static <T> String dumpFields(final T o, final String... fieldNames) {
    // With no field names the result is empty, and the object is never touched.
    if (null == fieldNames || 0 == fieldNames.length) {
      return "";
    }

    final StringBuilder builder = new StringBuilder();

    try {
      for (int i = 0, size = fieldNames.length; i < size; ++i) {
        if (i > 0) {
          builder.append(", ");
        }

        final String fieldName = fieldNames[i];
        builder.append(fieldName);
        builder.append(": ");

        // getDeclaredField searches only the object's own class, so an inherited field name raises
        // NoSuchFieldException; setAccessible lets private fields be read.
        final Field field = o.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        final Class<?> clazz = field.getType();

        // Each primitive type is read with its matching getter and String fields are appended
        // directly, so fields count=3 and name="abc" give "count: 3, name: abc"; any other
        // reference type gets fixed placeholder text.
        if (clazz.isPrimitive()) {
          if (clazz == int.class) {
            builder.append(field.getInt(o));
          } else if (clazz == long.class) {
            builder.append(field.getLong(o));
          } else if (clazz == float.class) {
            builder.append(field.getFloat(o));
          } else if (clazz == double.class) {
            builder.append(field.getDouble(o));
          } else if (clazz == boolean.class) {
            builder.append(field.getBoolean(o));
          } else if (clazz == short.class) {
            builder.append(field.getShort(o));
          } else if (clazz == byte.class) {
            builder.append(field.getByte(o));
          } else if (clazz == char.class) {
            builder.append(field.getChar(o));
          }
        } else {
          if (clazz == String.class) {
            builder.append((String) field.get(o));
          } else {
            builder.append("not parse for object field");
          }
        }
      }
    } catch (NoSuchFieldException e) {
      builder.append(", Exception: ").append(e.getMessage());
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      builder.append(", Exception: ").append(e.getMessage());
      e.printStackTrace();
    }

    return builder.toString();
  }

  /**
   * Logs up to deepth frames of the current thread's stack, starting just above this method, one
   * line per frame in the form Class::method(line), between start and finish marker lines.
   */
  public static void dumpStackTrace(final String tag, final int deepth) {
    Log.d(tag, "=================dumpStackTrace start==================");
    StackTraceElement[] elements = Thread.currentThread().getStackTrace();

    if (null == elements) {
      Log.e(tag, "dumpStackTrace deepth error. elements: null");
    }

    StringBuilder builder = new StringBuilder();

    boolean found = false;
    int count = 0;
    for (int i = 0, size = elements.length; i < size && count < deepth; ++i) {
      StackTraceElement element = elements[i];
      // Frames up to and including this method's own frame are skipped. found turns true at that
      // frame, and every frame after it is logged until count reaches deepth, so deepth 2 logs the
      // direct caller and that caller's caller.
      if (TextUtils.equals(element.getClassName(), DebugUtils.class.getName())
          && TextUtils.equals(element.getMethodName(), "dumpStackTrace")) {
        found = true;
        continue;
        
      }
      if (found) {
        // The builder is reused for every frame, so it is emptied before the next frame is
        // written.
        if (builder.length() > 0) {
          builder.delete(0, builder.length());
        }
        
        builder.append(element.getClassName());
        builder.append("::");
        builder.append(element.getMethodName());
        builder.append("(");
        builder.append(element.getLineNumber());
        builder.append(")");

        Log.d(tag, builder.toString());

        ++count;
      }

    }

    Log.d(tag, "=================dumpStackTrace finish==================");
  }

  /**
   * Checks the View focus constants in turn and returns text with the raw value for anything else.
   */
  public static String focusDirectionName(final int direction) {
    if (View.FOCUS_BACKWARD == direction) {
      return "View.FOCUS_BACKWARD";
    } else if (View.FOCUS_FORWARD == direction) {
      return "View.FOCUS_FORWARD";
    } else if (View.FOCUS_LEFT == direction) {
      return "View.FOCUS_LEFT";
    } else if (View.FOCUS_UP == direction) {
      return "View.FOCUS_UP";
    } else if (View.FOCUS_RIGHT == direction) {
      return "View.FOCUS_RIGHT";
    } else if (View.FOCUS_DOWN == direction) {
      return "View.FOCUS_DOWN";
    }

    return "unknow direction. direction: " + direction;
  }

  /**
   * Unknown values come back as their number, for example 5 gives "5".
   */
  public static String visibilityName(final int visibility) {
    if (View.VISIBLE == visibility) {
      return "VISIBLE";
    } else if (View.INVISIBLE == visibility) {
      return "INVISIBLE";
    } else if (View.GONE == visibility) {
      return "GONE";
    } else {
      return String.valueOf(visibility);
    }
  }

  /**
   * Scans clazz's public fields, including inherited ones, and returns the name of the first
   * static final int field, in scan order, whose value equals value. An empty or null filter
   * accepts every name; otherwise the name must contain filter. If nothing matches, or reading a
   * field fails, the result is an empty string.
   */
  public static String findConstantName(final Class<?> clazz, final int value, String filter) {
    final Field[] fields = clazz.getFields();
    if (null != fields) {
      try {
        for (Field field : fields) {
          if (TextUtils.isEmpty(filter) || field.getName().contains(filter)) {
            if (int.class == field.getType() && Modifier.isFinal(field.getModifiers())
                && Modifier.isStatic(field.getModifiers())) {
              field.setAccessible(true);
              // Passing null as the instance works because only static fields get past the check
              // above.
              final int constant = field.getInt(null);
              if (value == constant) {
                return field.getName();
              }
            }
          }
        }
      } catch (final IllegalAccessException e) {
        e.printStackTrace();
      }
    }

    return "";
  }
}
