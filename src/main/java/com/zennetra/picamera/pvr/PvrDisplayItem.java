/*
 * Plain holder for one display entry: a text label, a float ratio and a drawable resource id, with
 * NO_ICON marking an entry that has no icon. The Context constructor resolves the label from a
 * string resource when the item is built. The no-argument constructor leaves text null, ratio zero
 * and icon zero rather than NO_ICON.
 */
package com.zennetra.picamera.pvr;

import android.content.Context;

import androidx.annotation.DrawableRes;

public class PvrDisplayItem {
	public static final int NO_ICON = -1;
	
	private String text;
	private float ratio;
	@DrawableRes
	private int icon;
	
    public PvrDisplayItem() {}

    public PvrDisplayItem(Context context, int resId, float ratio, @DrawableRes int icon) {
        this.text = context.getString(resId);
        this.ratio = ratio;
        this.icon = icon;
    }

    public PvrDisplayItem(String text, float ratio) {
        this.ratio = ratio;
        this.text = text;
        this.icon = NO_ICON;
    }

    public PvrDisplayItem(String text, float ratio, @DrawableRes int icon) {
        this.ratio = ratio;
        this.text = text;
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }
    public String getText() {
        return text;
    }
    public float getRatio() {
        return ratio;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
    public void setText(String text) {
        this.text = text;
    }
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
