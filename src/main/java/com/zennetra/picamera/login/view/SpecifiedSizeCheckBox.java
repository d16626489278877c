/*
 * Checkbox that redraws its button drawable as a square of a size read from attributes.
 * buildScaledButton renders the drawable's unchecked and checked looks into bitmaps, scales both
 * to iconSize and combines them in a StateListDrawable, which setButtonDrawable then installs in
 * place of the original.
 */
package com.zennetra.picamera.login.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.zennetra.picamera.R;

public class SpecifiedSizeCheckBox extends AppCompatCheckBox {
    private static final String TAG = "SpecifiedSizeCheckBox";

    private Drawable scaledIcon;
    private Drawable buttonDrawable;
    /**
     * Pixel size from index 0 of the styleable, falling back to a dimension resource; it is 0
     * while the superclass constructor runs, which turns scaling off during that time.
     */
    private float iconSize;

    public SpecifiedSizeCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SpecifiedSizeCheckBox);
        iconSize = ta.getDimension(0,
                getResources().getDimension(R.dimen.view_check_box_icon_size));
        ta.recycle();
        // A button drawable set by the superclass constructor arrives while iconSize is still 0,
        // so it was stored in buttonDrawable unscaled; this call runs it again now that the size
        // is known.
        setButtonDrawable(buttonDrawable);
    }

    public boolean buildScaledButton(Drawable newButtonDrawable) {
        // Skips the work when given the scaled drawable this class already built, so its own
        // output is not scaled again, and when iconSize is not positive.
        boolean needsScaling = newButtonDrawable != scaledIcon && iconSize > 0;
        if (needsScaling) {
            // Get pre-scaled width & height for the button
            int borderWidth = newButtonDrawable.getIntrinsicWidth();
            int borderHeight = newButtonDrawable.getIntrinsicHeight();

            // Get hint ahead of time to determine what to build the new bitmap's config
            final Bitmap.Config config = newButtonDrawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;

            // Both states are scaled to a square of iconSize
            int targetBorderW = Math.round(iconSize);
            int targetBorderH = Math.round(iconSize);

            // Create bitmaps for the unchecked border
            Bitmap borderBitmap = Bitmap.createBitmap(borderWidth, borderHeight, config);
            Canvas canvas = new Canvas(borderBitmap);
            newButtonDrawable.setBounds(0, 0, borderWidth, borderHeight);
            newButtonDrawable.draw(canvas);
            // Example: a 48 by 48 drawable with iconSize 20.6 is drawn at 48 by 48, then scaled
            // with filtering to 21 by 21.
            borderBitmap = Bitmap.createScaledBitmap(borderBitmap, targetBorderW, targetBorderH, true);

            // Create bitmaps for the checked border
            newButtonDrawable.setState(new int[]{android.R.attr.state_checked});
            Bitmap checkedBorderBitmap = Bitmap.createBitmap(borderWidth, borderHeight, config);
            canvas = new Canvas(checkedBorderBitmap);
            newButtonDrawable.setBounds(0, 0, borderWidth, borderHeight);
            newButtonDrawable.draw(canvas);
            checkedBorderBitmap = Bitmap.createScaledBitmap(checkedBorderBitmap, targetBorderW, targetBorderH, true);

            Drawable checkedEnabledDrawable = new BitmapDrawable(getResources(), checkedBorderBitmap);

            Drawable unCheckedEnabledDrawable = new BitmapDrawable(getResources(), borderBitmap);

            // Entries are matched in the order added, so the checked entry must come before the
            // wild-card entry, which matches every state.
            scaledIcon = new StateListDrawable();
            ((StateListDrawable) scaledIcon).addState(new int[]{android.R.attr.state_checked}, checkedEnabledDrawable);
            ((StateListDrawable) scaledIcon).addState(StateSet.WILD_CARD, unCheckedEnabledDrawable);
        }

        return needsScaling;
    }

    @Override
    public void setButtonDrawable(Drawable newButtonDrawable) {
        // buttonDrawable keeps the unscaled original, while the view shows scaledIcon whenever
        // scaling applied.
        buttonDrawable = newButtonDrawable;
        boolean needsScaling = buildScaledButton(newButtonDrawable);
        super.setButtonDrawable(needsScaling ? scaledIcon : newButtonDrawable);
    }
}
