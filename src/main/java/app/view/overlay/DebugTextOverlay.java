/*
 * Draws two lines of diagnostic text onto a host view's canvas: a configurable label with the
 * view's focus state, and the view's current left, top, right and bottom. The label comes from a
 * styled attribute whose name is the given prefix plus "_debugText", looked up by reflection in
 * the generated R.styleable class, or from setDebugText. Nothing is drawn until setEnabled(true)
 * is called, nor while the label is null or empty.
 */
package app.view.overlay;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.StyleableRes;

import com.zennetra.picamera.R;

import java.lang.reflect.Field;

public class DebugTextOverlay {
    private View view            = null;
    private static final String debugTextSuffix = "_debugText";
    private Paint paint = new Paint();
    private String debugText = "";
    private boolean enabled  = false;

    public DebugTextOverlay(View view) {
        this.view = view;
    }

    /**
     * Reads the static int field of that name from R.styleable, which holds the attribute's index
     * within its styleable array; returns -1 when the field is absent.
     */
    private int resolveStyleableId(String fieldName) {
        int id = -1;
        try {
            Class<?> clz = R.styleable.class;
            Field field = clz.getDeclaredField(fieldName);
            field.setAccessible(true);
            id = field.getInt(null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return id;
    }

    public void readAttributes(String name, AttributeSet attrs, @StyleableRes int[] attrIds) {
        TypedArray attrTypedArray = this.view.getContext().obtainStyledAttributes(attrs, attrIds);
        loadDebugText(name, attrTypedArray);
        // The TypedArray is recycled as soon as the text has been read, so it must not be kept
        // past this call.
        attrTypedArray.recycle();
    }

    public void readAttributesFromResource(String name, int resId, @StyleableRes int[] attrIds) {
        TypedArray attrTypedArray = this.view.getContext().obtainStyledAttributes(resId, attrIds);
        loadDebugText(name, attrTypedArray);
        attrTypedArray.recycle();
    }

    public void loadDebugText(String name, TypedArray tta) {
        int index = resolveStyleableId(name + DebugTextOverlay.debugTextSuffix);
        this.debugText = index < 0 ? null : tta.getString(index);
    }

    public void draw(Canvas canvas) {
        if (enabled && !TextUtils.isEmpty(this.debugText)) {
            this.paint.setTextSize(24f);
            this.paint.setColor(Color.GREEN);
            canvas.drawText(this.debugText + ", focus: " + this.view.isFocused(), 20, 50, this.paint);
            canvas.drawText("pos(" + this.view.getLeft() + ", " + this.view.getTop() + ", " + this.view.getRight() + ", " + this.view.getBottom() + ")", 20, 80, this.paint);
        }
    }

    public void setDebugText(String debugText) {
        this.debugText = debugText;
    }

    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }
}
