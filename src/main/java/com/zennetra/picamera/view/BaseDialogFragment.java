/*
 * Shows a fragment-based dialog inside a container view of the host activity rather than in a
 * separate window. Subclasses supply the layout id and bind their views in initContentView. That
 * binding runs once, because the inflated root is cached and reused each time the fragment
 * recreates its view. showDialog adds the fragment on first use and then shows it, while dismiss
 * only hides it, so a later showDialog shows the same instance without adding it again. Focus is
 * requested on the root whenever the dialog resumes or is unhidden.
 */
package com.zennetra.picamera.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sky.clientcommon.AppLog;

/**
 *
 *自定义Dialog,使用Fragment作为载体
 *
 */

public abstract class BaseDialogFragment extends Fragment {

    private final static String TAG = "BaseDialogFragment";
    private View rootView;
    /**
     * When true, a click that reaches the root view without being consumed by a child hides the
     * dialog; it only has an effect if the inflated root is clickable.
     */
    private boolean dismissOnTouchOutside;
    protected DialogListener listener;

    public interface DialogListener {
        void onCancel(BaseDialogFragment dialogFragment);

        void onConfirm(BaseDialogFragment dialogFragment);
    }

    public void dismiss() {
        // Hides rather than removes, so the fragment stays added and the next showDialog skips the
        // replace. Nothing happens while the fragment has no activity.
        if (getActivity() != null && getActivity().getSupportFragmentManager() != null && isAdded()) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.hide(this);
            fragmentTransaction.commit();
        }
    }

    public abstract int getLayoutId();

    protected abstract void initContentView(View rootView);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The root is inflated and bound only on the first call; later view creations return the
        // same instance with its listeners already set.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            initContentView(rootView);
            AppLog.debug(TAG, "1111111");
            if (rootView.isClickable()) {  // 可点击的才需要设置点击
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLog.debug(TAG, "222222222222");
                        if (dismissOnTouchOutside) {
                            dismiss();
                        }
                    }
                });
            }
        }
        // The cached root can still sit in the container from an earlier view creation, and a view
        // that has a parent cannot be added again, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // rootView is set by onCreateView, which the fragment lifecycle runs before the
            // fragment can be shown or resumed.
            rootView.requestFocus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        rootView.requestFocus();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void setDismissOnTouchOutside(boolean dismissOnTouchOutside) {
        this.dismissOnTouchOutside = dismissOnTouchOutside;
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public void showDialog(FragmentManager fragmentManager, int containerViewId, String tag) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace attaches the fragment on first use and also removes any other fragment in that
        // container; the commit runs asynchronously.
        if (!isAdded()) { // 如果之前没有添加过
            fragmentTransaction.replace(containerViewId, this, tag);
        }
        fragmentTransaction.show(this);
        fragmentTransaction.commit();
    }
}
