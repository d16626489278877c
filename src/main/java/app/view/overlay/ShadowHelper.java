/*
 * Draws a drawable as a shadow that extends past the view's edges by four margins. loadAttributes
 * reads the margins, the drawable and a draw-on-ground flag from styled attributes named by a
 * prefix plus fixed suffixes, resolving each index through reflection on R.styleable. updateBounds
 * sizes the drawable from the view's edges plus the margins, updateDrawableState mirrors the
 * view's drawable state onto it, and draw paints it shifted up and left by the left and top
 * margins; isDrawOnGround only reports the loaded flag.
 */
package app.view.overlay;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.StyleableRes;

import com.zennetra.picamera.R;

import java.lang.reflect.Field;

public class ShadowHelper {
    private static final String TAG             = "ShadowHelper";
    /**
     * The most negative float marks an unset margin. A margin counts as set only when it differs
     * from it by more than 0.01, so an explicit 0 is applied like any other value.
     */
    private static final float UNSET_MARGIN     = -Float.MAX_VALUE;
    private static final int UNSET              = Integer.MIN_VALUE;

    private View view                           = null;
    public int marginLeft                       = 0;
    public int marginTop                        = 0;
    public int marginRight                      = 0;
    public int marginBottom                     = 0;
    private Drawable shadowImage                = null;
    private boolean drawOnGround                = false;
    private String name                         = "";

    private static final String marginSuffix        = "_shadow_margin";
    private static final String marginLeftSuffix    = "_shadow_marginLeft";
    private static final String marginTopSuffix     = "_shadow_marginTop";
    private static final String marginRightSuffix   = "_shadow_marginRight";
    private static final String marginBottomSuffix  = "_shadow_marginBottom";
    private static final String imageSuffix         = "_shadow_image";
    private static final String drawOnGroundSuffix  = "_shadow_drawOnGround";

    public ShadowHelper(View view) {
        this.view = view;
    }

    /**
     * Returns -1 when no such field exists, which every caller treats as the attribute being
     * absent.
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

    public String getName() {
        return this.name == null ? "" : this.name;
    }

    public void readAttributes(String name, AttributeSet attrs, @StyleableRes int[] attrIds) {
        TypedArray attrTypedArray = this.view.getContext().obtainStyledAttributes(attrs, attrIds);
        loadAttributes(name, attrTypedArray);
        attrTypedArray.recycle();
    }

    public void readAttributesFromResource(String name, int resId, @StyleableRes int[] attrIds) {
        TypedArray attrTypedArray = this.view.getContext().obtainStyledAttributes(resId, attrIds);
        loadAttributes(name, attrTypedArray);
        attrTypedArray.recycle();
    }

    /**
     * The shared margin is applied first and each side-specific margin then overrides its own
     * side, so a margin of 8 with marginLeft 4 gives left 4 and 8 on the other three sides.
     * Margins missing from the styleable keep whatever value they held before this call, while the
     * image and drawOnGround are reset whenever their attribute is absent.
     */
    public void loadAttributes(String name, TypedArray tta) {
        float margin       = getDimensionAttr(tta, name + marginSuffix, UNSET_MARGIN);
        if (Math.abs(UNSET_MARGIN - margin) > 0.01f) {
            // Math.round turns a fractional dimension into whole pixels, so 7.6 becomes 8.
            int intMargin  = Math.round(margin);
            this.marginBottom = intMargin;
            this.marginRight  = intMargin;
            this.marginTop    = intMargin;
            this.marginLeft   = intMargin;
        }
        float marginLeft = getDimensionAttr(tta, name + marginLeftSuffix, UNSET_MARGIN);
        if (Math.abs(UNSET_MARGIN - marginLeft) > 0.01f) {
            this.marginLeft = Math.round(marginLeft);
        }
        float marginTop = getDimensionAttr(tta, name + marginTopSuffix, UNSET_MARGIN);
        if (Math.abs(UNSET_MARGIN - marginTop) > 0.01f) {
            this.marginTop = Math.round(marginTop);
        }
        float marginRight = getDimensionAttr(tta, name + marginRightSuffix, UNSET_MARGIN);
        if (Math.abs(UNSET_MARGIN - marginRight) > 0.01f) {
            this.marginRight = Math.round(marginRight);
        }
        float marginBottom = getDimensionAttr(tta, name + marginBottomSuffix, UNSET_MARGIN);
        if (Math.abs(UNSET_MARGIN - marginBottom) > 0.01f) {
            this.marginBottom = Math.round(marginBottom);
        }
        int imageId = resolveStyleableId(name + imageSuffix);
        this.shadowImage = imageId < 0 ? null : tta.getDrawable(imageId);
        // Bounds use the view's current size, which is 0 by 0 before the first layout, so the
        // drawable then covers only the margins until updateBounds runs again.
        if (this.shadowImage != null) updateBounds(true, 0, 0, this.view.getWidth(), this.view.getHeight());
        int drawOnGroundId = resolveStyleableId(name + drawOnGroundSuffix);
        this.drawOnGround = drawOnGroundId >= 0 && tta.getBoolean(drawOnGroundId, false);
    }

    /**
     * Falls back to defValue both when the styleable has no such field and when the attribute is
     * unset in the TypedArray.
     */
    private float getDimensionAttr(TypedArray tta, String fieldName, float defValue) {
        int id = resolveStyleableId(fieldName);
        return id < 0 ? defValue : tta.getDimension(id, defValue);
    }

    public boolean isDrawOnGround() {
        return this.drawOnGround;
    }

    /**
     * The canvas is shifted by the negative left and top margins so the enlarged drawable starts
     * outside the view's top-left corner, and shifted back afterwards so later drawing keeps the
     * original origin.
     */
    public void draw(Canvas canvas) {
        if (shadowImage != null) {
            canvas.translate(this.marginLeft * -1, this.marginTop * -1);
            shadowImage.draw(canvas);
            canvas.translate(this.marginLeft, this.marginTop);
        }
    }

    public void updateDrawableState() {
        if(this.shadowImage != null){
            this.shadowImage.setState(this.view.getDrawableState());
            // The view is invalidated here only when it duplicates its parent's state.
            if(this.view.isDuplicateParentStateEnabled()){
                this.view.invalidate();
            }
        }
    }

    /**
     * With touch false nothing changes. Only width and height matter: a 100 by 50 view with all
     * margins 8 gives bounds 0, 0, 116, 66, which draw then offsets by -8, -8.
     */
    public void updateBounds(boolean touch, int left, int top, int right, int bottom) {
        if (touch && this.shadowImage != null) {
            this.shadowImage.setBounds(0, 0, right - left + this.marginLeft + this.marginRight, bottom - top + this.marginTop + this.marginBottom);
        }
    }

    public void setName(String name) {
        this.name = name;
    }
}
