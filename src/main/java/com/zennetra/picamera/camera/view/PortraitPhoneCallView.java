/*
 * Holds three state sub-views (normal, connecting and on-the-call) plus a background strip image
 * and a centre waveform image. setState stores a state value, and refreshPhoneCallState switches
 * visibilities accordingly, resetting the timer text and starting or stopping the waveform
 * animation. onMeasure sizes the state views from the parent's spec but sizes the two waveform
 * images from the screen width, and the view takes its own size from normalSubView. onLayout fills
 * or centres the state views and places the waveform images by working in the grandparent's
 * coordinate space.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zennetra.picamera.R;

/**
 * 描述:（竖屏模式下）最底部，呼叫界面的显示视图容器。继承自{@link FrameLayout}。
 * 此模块的接口用来控制（竖屏模式下）电话呼叫部分内部三个子页面的互斥切换显示操作。
 * 由当前状态（普通、连接中、通话中）来控制所显示以及隐藏的部分。
 */
public class PortraitPhoneCallView extends FrameLayout {
    private static final String TAG = PortraitPhoneCallView.class.getSimpleName();

    public static final int STATE_NORMAL = 0;                   // 正常状态
    public static final int STATE_CONNECTING = 1;               // 正在连接中...
    public static final int STATE_ON_THE_CALL = 2;              // 通话中...

    /**
     * Not applied in the constructor, so the initial visibilities come from the inflated layout
     * until setState is first called.
     */
    private int state = STATE_NORMAL;                           // 阶段状态，默认为正常状态

    private PortraitPhoneCallConnectingView connectingView = null;      // 连接中状态的子视图
    private PortraitPhoneCallNormalSubView normalSubView = null;        // 正常状态的子视图
    private PortraitPhoneCallOnTheCallView onTheCallView = null;        // 通话中状态的子视图，显示通话时间
    private ImageView playerLayerBg = null;             // 播放背景图。通话中显示。
    private ImageView playerLayerCenter = null;         // 播放音效的波形画面显示。通话中显示。

    /**
     * One Rect is reused for both image placements in onLayout to avoid allocating during layout.
     */
    private Rect layoutRect = new Rect();                               // 布局管理通用的缓存对象

    /**
     * 视图构造函数
     * @param context
     * @param attrs
     */
    public PortraitPhoneCallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);

        setClipChildren(false);
        setClipToOutline(false);
        // With clipping off, children such as the connecting ripple and the waveform images placed
        // outside this view's bounds can still be drawn.
        setClipToPadding(false);
    }

    /**
     * 音效波形图背景和中间部分波形画面的隐藏函数。
     */
    private void hidePlayerLayer() {
        playerLayerBg.setVisibility(View.INVISIBLE);
        playerLayerCenter.setVisibility(View.INVISIBLE);

        // The frame animation is stopped along with hiding so it does not keep cycling while
        // invisible.
        if (playerLayerCenter.getDrawable() instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) (playerLayerCenter.getDrawable());
            animationDrawable.stop();
        }
    }

    /**
     * 在后台任务中加载中间部分的波形动画。
     */
    private void loadCenterAnimation() {
        // A new task is created on each call, and it is given the centre image view.
        new SpeakingWaveTask(playerLayerCenter).execute();
    }

    /**
     * 视图初始化。获取子Layout,并缓存
     * @param context
     * @param attrs
     */
    private void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_portrait_phone_call, this);
        connectingView = (PortraitPhoneCallConnectingView) findViewById(R.id.view_connecting);
        normalSubView = (PortraitPhoneCallNormalSubView) findViewById(R.id.view_normal_sub);
        onTheCallView = (PortraitPhoneCallOnTheCallView) findViewById(R.id.view_on_the_call);

        playerLayerBg = (ImageView) findViewById(R.id.view_player_layer_bg);
        playerLayerCenter = (ImageView) findViewById(R.id.view_player_layer_center);
    }

    /**
     * 根据成员变量state的值，设置此视图中 子段View 的隐藏和显示状态
     */
    private void refreshPhoneCallState() {
        // Each branch sets all three state views. For CONNECTING, making connectingView visible
        // starts its ripple through its own setVisibility override, and the other states stop it.
        if (state == STATE_NORMAL) {               // 普通阶段
            normalSubView.setVisibility(View.VISIBLE);
            connectingView.setVisibility(View.INVISIBLE);
            hidePlayerLayer();
            onTheCallView.setVisibility(View.INVISIBLE);
        } else if (state == STATE_CONNECTING) {    // 连接过程中
            connectingView.setVisibility(View.VISIBLE);
            normalSubView.setVisibility(View.INVISIBLE);
            onTheCallView.setVisibility(View.INVISIBLE);
            hidePlayerLayer();
        } else if (state == STATE_ON_THE_CALL) {   // 通话中..
            // The timer text is reset only when entering the call state, so calling
            // setState(STATE_ON_THE_CALL) again keeps the duration already shown.
            if (onTheCallView.getVisibility() != View.VISIBLE) {
                onTheCallView.setText("00:00:00");
            }
            onTheCallView.setVisibility(View.VISIBLE);
            showPlayerLayer();
            normalSubView.setVisibility(View.INVISIBLE);
            connectingView.setVisibility(View.INVISIBLE);
        } else {
            // An unknown state is only logged, and every visibility is left as it was.
            Log.e(TAG, "refreshPhoneCallState if-else unhandle state: " + state);
        }
    }

    /**
     * 音效波形图背景和中间部分波形画面的显示函数。
     */
    private void showPlayerLayer() {
        playerLayerBg.setVisibility(View.VISIBLE);
        playerLayerCenter.setVisibility(View.VISIBLE);

        // When a frame animation is already set, it is started only if not running. Otherwise the
        // loader runs on every show until the centre image holds an AnimationDrawable.
        if (playerLayerCenter.getDrawable() instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) (playerLayerCenter.getDrawable());
            if (!animationDrawable.isRunning()) {
                animationDrawable.start();
            }
        } else {
            // 还没有动画时先加载
            loadCenterAnimation();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // normalSubView fills this view, matching onMeasure, where this view takes normalSubView's
        // size.
        normalSubView.layout(0, 0, this.getWidth(), this.getHeight());
        // Center within this view
        final int connectingViewLeft = (getWidth() - connectingView.getMeasuredWidth()) / 2;
        final int connectingViewTop = (getHeight() - connectingView.getMeasuredHeight()) / 2;
        connectingView.layout(
                connectingViewLeft, connectingViewTop,
                connectingViewLeft + connectingView.getMeasuredWidth(), connectingViewTop + connectingView.getMeasuredHeight()
        );

        // Center within this view
        final int onTheCallViewLeft = (getWidth() - onTheCallView.getMeasuredWidth()) / 2;
        final int onTheCallViewTop = (getHeight() - onTheCallView.getMeasuredHeight()) / 2;
        onTheCallView.layout(
                onTheCallViewLeft, onTheCallViewTop,
                onTheCallViewLeft + onTheCallView.getMeasuredWidth(), onTheCallViewTop + onTheCallView.getMeasuredHeight()
        );

        // 背景图占满祖父布局的高度，位于本视图上方
        ViewGroup finderLayoutParent = ((ViewGroup)getParent().getParent());
        // The rect spans the grandparent's full width and height, placed directly above the
        // grandparent's top edge, then is converted into this view's coordinates. The strip is
        // laid out at this rect, not at its measured 208/1080 height.
        layoutRect.set(0, -finderLayoutParent.getHeight(), finderLayoutParent.getWidth(), 0);
        finderLayoutParent.offsetRectIntoDescendantCoords(this, layoutRect);
        playerLayerBg.layout(layoutRect.left, layoutRect.top, layoutRect.right, layoutRect.bottom);

        // Horizontally centred on the strip's measured width, which equals the screen width.
        int centerViewLeft = (playerLayerBg.getMeasuredWidth() - playerLayerCenter.getMeasuredWidth()) / 2;
        // Dividing by -1 negates the dimension, so the waveform's bottom sits d pixels above the
        // grandparent's top edge, for a dimension of d pixels.
        int centerViewBottom = getResources().getDimensionPixelSize(R.dimen.lazydimen_8) / -1;
        layoutRect.set(
                centerViewLeft, centerViewBottom - playerLayerCenter.getMeasuredHeight(),
                centerViewLeft + playerLayerCenter.getMeasuredWidth(), centerViewBottom
        );
        finderLayoutParent.offsetRectIntoDescendantCoords(this, layoutRect);
        playerLayerCenter.layout(
                layoutRect.left, layoutRect.top,
                layoutRect.right, layoutRect.bottom
        );
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The state views are measured against this view's own incoming spec with no extra used
        // space.
        measureChildWithMargins(connectingView, widthMeasureSpec, 0, heightMeasureSpec, 0);

        measureChildWithMargins(onTheCallView, widthMeasureSpec, 0, heightMeasureSpec, 0);

        measureChildWithMargins(normalSubView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        // The final size is normalSubView's measured size, whatever the other two state views
        // measured.
        setMeasuredDimension(
                MeasureSpec.makeMeasureSpec(normalSubView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(normalSubView.getMeasuredHeight(), MeasureSpec.EXACTLY)
        );

        // 这里寄宿于此方法中来，传入长条图和中间波形动画图的尺寸限制。
        // 尺寸按屏幕宽度相对1080像素的比例计算，中间波形图的高度按 598:121 的宽高比计算。
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int realChildWidth = metrics.widthPixels;
        // Example: a 1080 px wide screen gives a 1080 x 208 strip, and a 720 px screen gives 720 x
        // 138, since 208*720/1080 = 138.66 truncates.
        int realChildHeight = 208 * realChildWidth / 1080;

        playerLayerBg.measure(
                MeasureSpec.makeMeasureSpec( realChildWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec( realChildHeight, MeasureSpec.EXACTLY)
        );

        realChildWidth = 600 * metrics.widthPixels / 1080;
        // Example: a 1080 px screen gives a width of 600 and a height of 600*121/598 = 121; a 720
        // px screen gives 400 x 80.
        realChildHeight = realChildWidth * 121 / 598;
        playerLayerCenter.measure(
                MeasureSpec.makeMeasureSpec( realChildWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec( realChildHeight, MeasureSpec.EXACTLY)
        );
    }

    /**
     * 设置需要显示的时间
     * @param duration：纯字符串。不带格式化
     */
    public void setDuration(String duration) {
        // Updates the text whatever the current state, so a duration set while not in a call still
        // shows once the call view appears, unless entering the call state resets it first.
        onTheCallView.setText(duration);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Only direct children are updated here; deeper views follow only if those children
            // pass the flag down.
            getChildAt(i).setEnabled(enabled);
        }
    }

    /**
     * 设置当前此视图的显示状态。
     * @param state：包括三个：
     *      （1）普通STATE_NORMAL
     *      （2）连接中STATE_CONNECTING
     *      （3）通话中STATE_ON_THE_CALL
     */
    public void setState(int state) {
        // No range check: any int is stored, and values other than the three constants only
        // produce a log entry in refreshPhoneCallState.
        this.state = state;

        refreshPhoneCallState();
    }
}
