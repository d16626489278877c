/*
 * Shows a DialogFragment under a tag at most once. If the fragment manager already holds a
 * fragment with that tag, that existing instance is reshown only when it is neither added nor
 * visible; otherwise the passed dialog is shown with showNow.
 */
package com.zennetra.picamera.utils;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.sky.clientcommon.AppLog;

public class FragmentUtils {
    private static final String TAG = "FragmentUtils";

    public static void showFragment(@NonNull FragmentManager fragmentManager,
                                    @NonNull DialogFragment dialogFragment, String tag) {
        // Any fragment registered under this tag must be a DialogFragment, or this cast throws
        // ClassCastException.
        DialogFragment fragment = (DialogFragment) (fragmentManager.findFragmentByTag(tag));

        if (fragment != null) {
            // Fragment已经被显示或被commit提交过（这时可能并没有Added）
            if (!fragment.isAdded() && !fragment.isVisible()) {
                AppLog.debug(TAG, "showFragment() show notFormatDialog");
                // The stored instance is shown, not the dialogFragment argument, which is not used
                // in this branch.
                fragment.showNow(fragmentManager, tag);
            } else {
                AppLog.debug(TAG, "showFragment() dialogFragment is visible, do nothing");
            }
        } else {
            AppLog.debug(TAG, "showFragment() findFragmentByTag return null, show dialogFragment now");
            dialogFragment.showNow(fragmentManager, tag);
        }
    }
}
