/*
 * Switches between a phone-call view and a speaking view inside a layout chosen by the required
 * subLayout attribute, keeping the two visible one at a time. The constructor inflates that
 * layout, caches both views and starts with the call view shown. showPhoneCall and showSpeaking
 * flip the pair's visibilities, and the is...Visible methods report the result. Measuring and
 * layout make the call view fill this container and centre the speaking view, with the container's
 * size taken from the call view.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennetra.picamera.R;

/***
 * 描述:（竖屏模式下）最底部，电话呼叫及mute的显示视图容器。继承自{@link FrameLayout}。
 * 此模块的接口用来控制底部电话呼叫界面 {@link PortraitPhoneCallView} 及mute界面 {@link PortraitSpeakingView} 的显示和隐藏。
 */
public class PortraitPhoneTalkLayout extends FrameLayout {
    private static final String TAG = PortraitPhoneTalkLayout.class.getSimpleName();

    private PortraitSpeakingView speakingView = null;   // mute状态下的控件
    private PortraitPhoneCallView phoneCallView = null; // 呼叫状态下的控件

    /**
     * 视图的构造。视图的初始化
     * @param context
     * @param attrs
     */
    public PortraitPhoneTalkLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PortraitPhoneTalkLayout);
        // -1 marks a missing attribute, because a valid resource id is never -1.
        int subLayoutId = typedArray.getResourceId(R.styleable.PortraitPhoneTalkLayout_subLayout,-1);
        if (-1 == subLayoutId) {
            // Construction fails when no sub-layout is given, since every later lookup depends on
            // views from that layout.
            throw new IllegalStateException("Must be define subLayout. subLayoutId: " + subLayoutId);
        }
        inflate(context, subLayoutId, this);
        // Recycled after use; the id was copied out of the TypedArray first.
        typedArray.recycle();

        setClipChildren(false);
        setClipToOutline(false);
        setClipToPadding(false);

        // mute 底部控制控件
        speakingView = (PortraitSpeakingView) findViewById(R.id.view_speaking);
        // 呼叫 底部控制控件
        phoneCallView = (PortraitPhoneCallView) findViewById(R.id.view_phone_call);

        // The call view is shown first, so the speaking view starts invisible whatever the
        // sub-layout declares.
        showPhoneCall();
    }

    /**
     * 当前呼叫是否处于可视状态
     */
    public boolean isPhoneCallVisible() {
        // Only VISIBLE counts, so INVISIBLE and GONE both return false.
        return phoneCallView.getVisibility() == View.VISIBLE;
    }

    /**
     * 当前mute是否处于可视状态
     */
    public boolean isSpeakingVisible() {
        return speakingView.getVisibility() == View.VISIBLE;
    }

    /**
     * 显示呼叫分段视图
     */
    public void showPhoneCall() {
        // INVISIBLE rather than GONE keeps the hidden view in measure and layout, so switching
        // does not change this container's size.
        speakingView.setVisibility(View.INVISIBLE);
        phoneCallView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示mute分段视图
     */
    public void showSpeaking() {
        speakingView.setVisibility(View.VISIBLE);
        phoneCallView.setVisibility(View.INVISIBLE);
    }

    /**
     * 获取呼叫分段视图
     */
    public PortraitPhoneCallView getPhoneCallView() {
        return phoneCallView;
    }

    /**
     * 获取mute分段视图
     */
    public PortraitSpeakingView getSpeakingView() {
        return speakingView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The call view fills this container, matching onMeasure, where the container takes the
        // call view's size.
        phoneCallView.layout(0, 0, this.getWidth(), this.getHeight());

        // Center within this view
        final int speakingViewLeft = (getWidth() - speakingView.getMeasuredWidth()) / 2;
        final int speakingViewTop = (getHeight() - speakingView.getMeasuredHeight()) / 2;
        speakingView.layout(
                speakingViewLeft, speakingViewTop,
                speakingViewLeft + speakingView.getMeasuredWidth(), speakingViewTop + speakingView.getMeasuredHeight()
        );
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildWithMargins(speakingView, widthMeasureSpec, 0, heightMeasureSpec, 0);

        measureChildWithMargins(phoneCallView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        // The container's size is the call view's measured size; the speaking view's size only
        // affects where it is centred.
        setMeasuredDimension(
                MeasureSpec.makeMeasureSpec(phoneCallView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(phoneCallView.getMeasuredHeight(), MeasureSpec.EXACTLY)
        );
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Only direct children receive the flag; nested views are reached only if those
            // children forward it.
            getChildAt(i).setEnabled(enabled);
        }
    }
}
