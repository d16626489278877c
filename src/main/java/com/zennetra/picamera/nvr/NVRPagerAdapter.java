/*
 * Supplies a ViewPager with 2000 pages, each a freshly inflated container whose title shows its
 * own position, and reports changes of the primary page. setPrimaryItem compares each position
 * with the one it saw last. On a change it passes the page view, the old and new positions and the
 * caller-set offset to the listener, then zeroes the offset so that it goes with one switch only.
 */
package com.zennetra.picamera.nvr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;

/**
 * Pager with a fixed 2000 pages. Each page keeps its own position in its title (hidden: a debug
 * aid), and every change of primary page is reported to a PageSwitchListener.
 */
public class NVRPagerAdapter extends PagerAdapter {
    private static final String TAG = NVRPagerAdapter.class.getSimpleName();
    /**
     * Position from the previous setPrimaryItem call. It is -1 until the first call, so with a
     * listener set the first primary page is reported as a switch from -1.
     */
    private int lastPosition=-1;
    /**
     * Delivered with the next reported switch and then zeroed, so setPageOffset must be called
     * before the page change it belongs to.
     */
    private int pageOffset=0;

    public interface PageSwitchListener {
        void onPageSwitched(ViewGroup view, int oldPosition, int newPosition, int pageOffset);
    }

    private Context context;
    private PageSwitchListener pageSwitchListener;

    public NVRPagerAdapter(Context context) {
        this.context = context;
    }

    public void setPageOffset(int offset) {
        this.pageOffset = offset;
    }

    public void setPageSwitchListener(PageSwitchListener listener) {
        this.pageSwitchListener = listener;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        AppLog.error(TAG, "destroyItem:" + position);
        if (object instanceof View) {
            container.removeView((View)object);
        }
    }

    @Override
    public int getCount() {
        return 2000;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        AppLog.debug(TAG, "instantiateItem:" + position);
        // Inflated without a parent and then added by hand. The root view itself is the page key,
        // which isViewFromObject matches by identity.
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_nvr_container, null);
        TextView tv_title = rootView.findViewById(R.id.view_title);
        tv_title.setText(String.valueOf(position));
        container.addView(rootView);
        return rootView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        AppLog.error(TAG, "setPrimaryItem, oldPosition:" + lastPosition + ", newPosition:" + position + ", pageOffset:" + pageOffset);
        // setPrimaryItem is called again and again for the same page, so this check turns the
        // repeats into one event. For example, a move from 5 to 6 fires (5, 6, offset) once, and
        // later calls with 6 fire nothing.
        if (lastPosition != position && pageSwitchListener != null) {
            pageSwitchListener.onPageSwitched((ViewGroup) object, lastPosition, position, pageOffset);
            pageOffset = 0;
        }
        // Updated even when no listener is set, so a listener attached later only hears about
        // switches that happen after that.
        lastPosition = position;
    }
}
