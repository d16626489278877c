/*
 * Turns touch gestures on a panorama view into horizontal panning and tap reporting over a bitmap
 * wider than the view. setup stores the bitmap, view and view width and resets the pan offset; it
 * must run before gestures arrive, or the handlers see null fields. scrollX is the shared state:
 * onScroll moves and clamps it and shows the matching slice, and onSingleTapUp adds it to the tap
 * position. Down and fling clear the view's mark; a tap sets it.
 */
package com.zennetra.picamera.panorama;

import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.view.PanoramaImageView;

public class PanoramaGestureListener implements GestureDetector.OnGestureListener {


    private String logTag = "PanoramaGestureDelegation";
    private Bitmap bitmap;
    private int bitmapWidth;
    private int bitmapHeight;
    private PanoramaImageView imageView;
    private int viewWidth;
    private int scrollX;
    private OnTapListener tapListener;

    /**
     * Resets scrollX to 0, so each new bitmap starts at its left edge; bitmap must not be null
     * because its size is read here.
     */
    public void setup(Bitmap bitmap, PanoramaImageView imageView, int viewWidth, OnTapListener listener) {
        this.scrollX = 0;
        this.bitmap = bitmap;
        this.bitmapWidth = bitmap.getWidth();
        this.bitmapHeight = bitmap.getHeight();
        this.imageView = imageView;
        this.viewWidth = viewWidth;
        this.tapListener = listener;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        AppLog.debug(logTag, "onDown");
        if (imageView == null) {
            return false;
        }

        imageView.resetMark();
        return true;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
        AppLog.debug(logTag, "onFling: x:" + velocityX + " y:" + velocityY);
        if (imageView == null) {
            return false;
        }

        imageView.resetMark();
        this.imageView.invalidate();
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent1, MotionEvent motionEvent2, float distanceX, float distanceY) {
        AppLog.debug(logTag, "onScroll: distanceX:" + distanceX + " distanceY:" + distanceY + " motion1:" + motionEvent1.getAction() + " motion2:" + motionEvent2.getAction());
        //适配滑动范围
        if (scrollX + distanceX >= 0 && (scrollX + distanceX <= (bitmapWidth - viewWidth))) {
            //在范围内，按照预计效果移动
            scrollX += distanceX;
        } else if ((scrollX + distanceX) < 0) {
            //超过左范围，按照最左显示
            scrollX = 0;
        } else if ((scrollX + distanceX) > (bitmapWidth - viewWidth)) {
            //超过右范围， 按照最右显示
            scrollX = bitmapWidth - viewWidth;
        }
        // When the bitmap is narrower than the view, the right limit is negative and the branches
        // above can set scrollX below zero; this pins it to 0.
        if (scrollX < 0) {
            scrollX = 0;
        }
        AppLog.debug(logTag, "onScroll: ## x1:"+motionEvent1.getX()+" x2:"+motionEvent2.getX()+" pointX:" + scrollX + " bmWidth:" + bitmapWidth + " width:" + viewWidth);

        // Shows a view-wide slice starting at scrollX, or the full width if the bitmap is
        // narrower; this path returns without clearing the mark.
        if (distanceX != 0 && bitmap != null && !bitmap.isRecycled() && imageView != null) {
            Bitmap newBit = Bitmap.createBitmap(bitmap, scrollX, 0, Math.min(viewWidth, bitmapWidth), bitmapHeight);
            imageView.setImageBitmap(newBit);
            return true;
        }
        if (imageView != null) {
            imageView.resetMark();
        }

        return true;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        AppLog.debug(logTag, "onSingleTapUp x:" + motionEvent.getX() + " y:" + motionEvent.getY() + " pointX:" + scrollX + " bmWidth:" + bitmapWidth + " bmHeight:" + bitmapHeight);

        if (imageView == null) {
            return false;
        }

        AppLog.debug(logTag, "onSingleTapUp viewHeight:" + imageView.getHeight());

        // Only x is shifted into bitmap space, and y stays the view y; scrollX 500 and a tap at x
        // 200 report x 700.
        int x = (int) (scrollX + motionEvent.getX());
        int y = (int) motionEvent.getY();

        if(tapListener != null) {
            tapListener.onTap(x, y, bitmap);
        }

        imageView.showMarkAt((int) motionEvent.getX(), (int) motionEvent.getY());
        imageView.invalidate();

        return false;
    }

    public interface OnTapListener {
        void onTap(int x, int y, Bitmap bitmap);
    }
}
