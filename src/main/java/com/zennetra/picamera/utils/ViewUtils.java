/*
 * Static view helpers: null-tolerant enable and visibility setters, an index-order fill, density
 * conversions, a screen aspect test, and reflection over int id constants and the protected
 * default layout params. checkViewExists uses findIdName to name the layout in its error message.
 */
package com.zennetra.picamera.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Dimension;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ViewUtils {
    public static void setViewEnabled(View v, boolean enabled) {
        if (null != v) {
            v.setEnabled(enabled);
        }
    }

    public static void setViewVisibility(View v, int visiblity) {
        if (null != v) {
            v.setVisibility(visiblity);
        }
    }

    // 按 0, n-1, 1, n-2, ... 的顺序从两端交替填充下标
    public static void reverseArray(int[] array) {
        // The input values are ignored and overwritten: length 5 yields [0,4,1,3,2] and length 4
        // yields [0,3,1,2].
        int index = 0;
        int low = 0;
        while (index < array.length) {
            int high = array.length - 1 - low;
            if (low == high) {
                array[index] = low;
            } else if (low < high) {
                array[index] = low;
                index++;
                array[index] = high;
            } else {
                return;
            }
            index++;
            low++;
        }
    }

    /**
     * Throws only when view is null; the message names the int constant in cls that equals viewId,
     * or an empty name if none matches.
     */
    public static void checkViewExists(View view, Class<?> cls, int viewId, String viewName) {
        if (null == view) {
            String layoutName = findIdName(cls, viewId);
            String message = "layout: " + layoutName + ", must be contain " + "view of R.id." + viewName;
            throw new IllegalArgumentException(message);
        }
    }

    // 判断修饰符是否同时包含 static 和 final
    public static final boolean isPublicStatic(int modifiers) {
        return (modifiers & Modifier.STATIC) == Modifier.STATIC
                && (modifiers & Modifier.FINAL) == Modifier.FINAL;
    }

    /**
     * Multiplies by display density and rounds, so with density 2.75, 10dp gives 27.5, which
     * rounds to 28px.
     */
    public static final int dp2px(Context context, @Dimension(unit = Dimension.DP) float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return Math.round(dpValue * scale);
    }

    /**
     * Inverse of dp2px: with density 2.75, 100px gives about 36.36, which rounds to 36dp.
     */
    public static final int px2dp(Context context, @Dimension(unit = Dimension.PX) float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return Math.round(pxValue / scale);
    }

    public static ViewGroup.LayoutParams createDefaultLayoutParams(ViewGroup viewGroup) {
        Method method = null;
        try {
            // generateDefaultLayoutParams is protected, so it is reached by reflection; invoke
            // dispatches to any subclass override on viewGroup, and any reflection failure is
            // printed and yields null.
            method = ViewGroup.class.getDeclaredMethod("generateDefaultLayoutParams");
            method.setAccessible(true);
            return (ViewGroup.LayoutParams) method.invoke(viewGroup);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String findIdName(Class<?> cls, int id) {
        Field[] fields = cls.getDeclaredFields();
        if (null != fields) {
            try {
                for (int i = 0; i < fields.length; i++) {
                    Field field = fields[i];
                    // Only static final int fields are compared, and the first whose value equals
                    // id wins; setAccessible lets private constants be read.
                    if (field.getType() == Integer.TYPE && isPublicStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        if (field.getInt(null) == id) {
                            return field.getName();
                        }
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    private static final float NARROW_SCREEN = 0.54F;

    // 屏幕短边与长边之比是否大于 NARROW_SCREEN
    public static boolean isNarrowScreen(Context context) {
        // Divides the short side by the long side regardless of orientation: 1080x2400 gives 0.45
        // and false, while 1080x1920 gives 0.5625 and true.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float ratio = (float) Math.min(dm.widthPixels, dm.heightPixels) /
                (float) Math.max(dm.widthPixels, dm.heightPixels);
        return ratio > NARROW_SCREEN;
    }
}
