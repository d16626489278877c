/*
 * Base for home-screen fragments that keeps one root view across view recreation and reports
 * page-view and page-leave events under the tag from getUmengTag. Subclasses build the view once
 * through createView and rebind it on every onCreateView through bindView. onPageStart and
 * onPageEnd are called from outside, and pageStarted makes onPageEnd report only after a start.
 * The cache helpers forward to the hosting HomeActivity.
 */
package com.zennetra.picamera.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.analytics.EventReporter;
import com.zennetra.picamera.bean.vip.VipInfo;
import com.zennetra.picamera.utils.CommonUtils;

public abstract class HomeBaseFragment extends Fragment {
    private static final String TAG = "HomeBaseFragment";
    protected View rootView = null;
    private boolean pageStarted = false;

    protected abstract View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container);
    protected abstract void bindView(View v);
    protected abstract String getUmengTag();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = createView(inflater, container);
        } else {
            // A view can have only one parent, so the cached root is detached from its previous
            // container before being returned again.
            ViewParent p = rootView.getParent();
            if (p != null) {
                ViewGroup parent = (ViewGroup) p;
                parent.removeView(rootView);
            }
        }
        bindView(rootView);
        return rootView;
    }

    public void onPageEnd() {
        if (pageStarted) {
            AppLog.debug(TAG, "onPageEnd umengTag: " + getUmengTag());
            // Events are reported only when CommonUtils.isEnabled returns false; the started flag
            // is cleared either way.
            if (!CommonUtils.isEnabled()) {
                EventReporter.reportPageLeave(getUmengTag());
            }
            pageStarted = false;
        }
    }

    public void onPageStart() {
        AppLog.debug(TAG, "onPageStart umengTag: " + getUmengTag());
        if (!CommonUtils.isEnabled()) {
            EventReporter.reportPageView(getUmengTag());
        }
        pageStarted = true;
    }

    /**
     * Both cache helpers cast the host to HomeActivity, so the fragment must be attached to one;
     * while detached the getter returns null and the setter stores nothing.
     */
    protected final void saveCloudVipExpireInfo(String deviceId, VipInfo vipInfo) {
        if (getActivity() == null) {
            AppLog.error(TAG, "saveCloudVipExpireInfo activity is null");
            return;
        }

        ((HomeActivity) getActivity()).putCachedEntry(deviceId, vipInfo);
    }

    protected final VipInfo getCloudVipExpireInfo(String deviceId) {
        if (getActivity() == null) {
            AppLog.error(TAG, "getCloudVipExpireInfo activity is null");
            return null;
        }

        return ((HomeActivity) getActivity()).getCachedEntry(deviceId);
    }
}
