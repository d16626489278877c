/*
 * Switches between a normal sub-view and a talking view, and in the talking state shows three
 * image layers positioned above this view's grandparent. setState stores the state and applyState
 * changes visibilities, which in turn starts or stops the talking view's animators and the centre
 * layer's frame animation. onMeasure sizes the image layers from the screen width. onLayout
 * converts rectangles from grandparent coordinates into this view's coordinates, placing the
 * layers outside this view's own bounds.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zennetra.picamera.R;

public class PortraitSpeakingView extends FrameLayout {

    private final static String TAG = PortraitSpeakingView.class.getSimpleName();

    public final static int STATE_NORMAL = 0;
    public final static int STATE_TALKING = 1;

    /**
     * Only STATE_NORMAL and STATE_TALKING have an effect; applyState ignores any other value.
     */
    private int state = STATE_NORMAL;

    private PortraitSpeakingNormalSubView normalSubView = null;
    private PortraitSpeakingOnTalkingView onTalkingView = null;

    private ImageView bgView = null;
    private ImageView bgLightView = null;
    private ImageView centerView = null;

    /**
     * Reused for both coordinate conversions in onLayout instead of allocating per layout.
     */
    private Rect rect = new Rect();

    public PortraitSpeakingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
        setClipChildren(false);
        setClipToOutline(false);
        setClipToPadding(false);
    }

    /**
     * The centre frame animation is stopped as well as hidden, so it does not keep cycling while
     * invisible.
     */
    private void hideAll() {
        bgView.setVisibility(View.INVISIBLE);
        bgLightView.setVisibility(View.INVISIBLE);
        centerView.setVisibility(View.INVISIBLE);
        if (centerView.getDrawable() instanceof AnimationDrawable) {
            AnimationDrawable animDrawable = (AnimationDrawable) centerView.getDrawable();
            animDrawable.stop();
        }
    }

    /**
     * showAll calls this whenever centerView's drawable is not an AnimationDrawable, so each
     * switch to talking before such a drawable is set starts another task.
     */
    private void loadCenterFrames() {
        SpeakingWaveTask centerWaveTask = new SpeakingWaveTask(centerView);
        centerWaveTask.execute(new ImageView[0]);
    }

    private void initViews(Context context, AttributeSet attrs) {
        FrameLayout.inflate(context, R.layout.view_portrait_speaking, this);
        onTalkingView = findViewById(R.id.view_on_talking);
        normalSubView = findViewById(R.id.view_normal_sub);
        bgView = findViewById(R.id.view_player_layer_bg);
        bgLightView = findViewById(R.id.view_player_layer_bg_light);
        centerView = findViewById(R.id.view_player_layer_center);
    }

    private void showAll() {
        bgView.setVisibility(View.VISIBLE);
        bgLightView.setVisibility(View.VISIBLE);
        centerView.setVisibility(View.VISIBLE);
        if (centerView.getDrawable() instanceof AnimationDrawable) {
            AnimationDrawable animDrawable = (AnimationDrawable) centerView.getDrawable();
            if (!animDrawable.isRunning()) {
                animDrawable.start();
            }
        } else {
            loadCenterFrames();
        }
    }


    /**
     * Talking makes onTalkingView visible first, whose setVisibility override starts its
     * animators, then shows the layers; normal hides the layers and stops the centre animation.
     */
    public void applyState() {
        switch (state) {
            case STATE_NORMAL:
                normalSubView.setVisibility(VISIBLE);
                onTalkingView.setVisibility(INVISIBLE);
                hideAll();
                break;
            case STATE_TALKING:
                onTalkingView.setVisibility(VISIBLE);
                showAll();
                normalSubView.setVisibility(INVISIBLE);
                break;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed by hand: the normal sub-view fills this view and onTalkingView is
        // centred by its measured size, e.g. width 300 and child 120 gives left 90.
        normalSubView.layout(0, 0, getWidth(), getHeight());
        int left = (getWidth() - onTalkingView.getMeasuredWidth()) / 2;
        int top = (getHeight() - onTalkingView.getMeasuredHeight()) / 2;
        onTalkingView.layout(left, top, left + onTalkingView.getMeasuredWidth(), top + onTalkingView.getMeasuredHeight());

        // Requires the grandparent to be a ViewGroup, otherwise the cast throws. The rectangle
        // spans the grandparent's width and height and ends at its top edge; the background layers
        // are laid out to it, not to their measured height.
        ViewGroup rootViewGroup = (ViewGroup) getParent().getParent();
        rect.set(0, -rootViewGroup.getHeight(), rootViewGroup.getWidth(), 0);
        rootViewGroup.offsetRectIntoDescendantCoords(PortraitSpeakingView.this, rect);
        bgView.layout(rect.left, rect.top, rect.right, rect.bottom);
        bgLightView.layout(rect.left, rect.top, rect.right, rect.bottom);

        // The centre layer is centred on bgView's measured width and its bottom sits lazydimen_8
        // pixels above the grandparent's top, converted the same way.
        left = (bgView.getMeasuredWidth() - centerView.getMeasuredWidth()) / 2;
        top = -1 * getResources().getDimensionPixelSize(R.dimen.lazydimen_8);
        rect.set(left, top - centerView.getMeasuredHeight(), left + centerView.getMeasuredWidth(), top);
        rootViewGroup.offsetRectIntoDescendantCoords(PortraitSpeakingView.this, rect);
        centerView.layout(rect.left, rect.top, rect.right, rect.bottom);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // onTalkingView is measured with the same specs so onLayout can centre it; this view's own
        // measured values are built from normalSubView's width and height.
        measureChildWithMargins(onTalkingView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        measureChildWithMargins(normalSubView, widthMeasureSpec, 0, heightMeasureSpec, 0);

        int w = normalSubView.getMeasuredWidth();
        int h = normalSubView.getMeasuredHeight();
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Layer sizes scale with screen width: at 1080 px the background is 1080 by 208 and the
        // centre 600 by 121 (600*121/598 = 121.4, truncated); at 720 px they are 720 by 138 and
        // 400 by 80.
        int wBg = dm.widthPixels * 208 / 1080;
        bgView.measure(MeasureSpec.makeMeasureSpec(dm.widthPixels, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(wBg, MeasureSpec.EXACTLY));
        bgLightView.measure(MeasureSpec.makeMeasureSpec(dm.widthPixels, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(wBg, MeasureSpec.EXACTLY));

        int wCenter = dm.widthPixels * 600 / 1080;
        int hCenter = wCenter * 121 / 598;
        centerView.measure(MeasureSpec.makeMeasureSpec(wCenter, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(hCenter, MeasureSpec.EXACTLY));

    }

    /**
     * Applies immediately even when the state is unchanged, re-running the visibility changes.
     */
    public void setState(int state) {
        this.state = state;
        applyState();
    }
}
