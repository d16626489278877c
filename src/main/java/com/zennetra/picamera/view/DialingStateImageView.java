/*
 * A ViewGroup that stacks two inflated ImageViews, a center image over a background image, centers
 * both, and sizes itself to maxScale times the center image. In MODE_CENTER_ONLY a press sets
 * canScaleBackground so that setBackgroundScale can grow the background, and release or cancel
 * resets it to scale 1. In any other mode a release that stayed within touch slop performs a
 * click. setDiaLingState and setOnTheLineState each clear the other flag when set to true. Dialing
 * runs a repeating pulse of the background from 1 to maxScale, and either flag adds a custom
 * drawable state that is copied onto the center image.
 */
package com.zennetra.picamera.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;

import java.util.Arrays;

/**
 * A common width high parent has two children.<br>
 * One is a selector image which indicates the selected state.<br>
 * The other is scalable image which acts as the background.<br>
 * When it is pressed,we should scale it's y and x of the background image.<br>
 *
 */
public class DialingStateImageView extends ViewGroup {

	private static final String TAG = "DialingStateImageView";


	/**
	 * Used when dsi_max_scale is absent; it is also the ratio between this view's size and its
	 * children's size in onMeasure.
	 */
	public static final float DEFAULT_SCALE = 2.0f;
	/**
	 * Returned by getDimension when dsi_dimension is not set.
	 */
	public static final float UNSET_DIMENSION = -1f;
	/**
	 * The default mode; any other dsi_mode value takes the click path in onTouchEvent instead of
	 * the scaling path.
	 */
	private static final int MODE_CENTER_ONLY = 0;
	private static final int MODE_BACKGROUND = 1;
	/**
	 * currentScale holds the last value applied by setBackgroundScale, never above maxScale.
	 */
	private float maxScale,lastScale,currentScale;
	private int mode;
	private ImageView centerImage;
	private ImageView backgroundImage;
	private final int centerResId;
	private final int backgroundResId;
	private float dimension;
	/**
	 * Kept squared so that ACTION_MOVE can compare it with dx*dx+dy*dy without a square root.
	 */
	private float touchSlopSquared;
	private Rect bounds;
	/**
	 * One third of the way from 1 to maxScale; with the default 2.0 it is 1.333, and with 2.5 it
	 * is 1.5.
	 */
	private float scaleStep;
	/**
	 * Single-entry arrays merged into the drawable state by onCreateDrawableState.
	 */
	private final int[] dialingStateAttrs = {R.attr.state_dialing};
	private final int[] onTheLineAttrs = {R.attr.state_onTheLine};
	/**
	 * Set on DOWN outside MODE_CENTER_ONLY, cleared once the finger moves past slop, and checked
	 * on UP.
	 */
	private boolean pendingClick = false;//if mode is scale,pending a click action
	public DialingStateImageView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		// Attaches the layout's children to this view, so the findViewById lookups below can
		// resolve them.
		LayoutInflater.from(context).inflate(R.layout.view_dialing_state_image,this,true);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.DialingStateImageView);
		maxScale = typedArray.getFloat(R.styleable.DialingStateImageView_dsi_max_scale,DEFAULT_SCALE);
		dimension = typedArray.getDimension(R.styleable.DialingStateImageView_dsi_dimension,UNSET_DIMENSION);
		mode = typedArray.getInt(R.styleable.DialingStateImageView_dsi_mode,MODE_CENTER_ONLY);
		backgroundResId = typedArray.getResourceId(R.styleable.DialingStateImageView_dsi_background,-1);
		centerResId = typedArray.getResourceId(R.styleable.DialingStateImageView_dsi_center,-1);
		typedArray.recycle();
		centerImage = (ImageView)findViewById(R.id.view_center_image);
		// -1 means the attribute was absent, and the drawable from the layout is kept.
		if (centerResId != -1){
			centerImage.setImageDrawable(getResources().getDrawable(centerResId));
		}
		backgroundImage = (ImageView)findViewById(R.id.view_background);
		if (backgroundResId != -1){
			backgroundImage.setImageDrawable(getResources().getDrawable(backgroundResId));
		}
		final float touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		touchSlopSquared = touchSlop * touchSlop;
		handler = new DialingHandler();
		scaleStep = (maxScale - 1.0f)/3f + 1.0f;
		// Must run after maxScale is read and backgroundImage is found, because the animators
		// capture both.
		initAnimators();
	}

	private boolean dialingState;
	private boolean onTheLineState;
	private AnimatorSet animatorSet;
	/**
	 * Builds two 1500 ms animators that scale the background's X and Y from 1 to maxScale and play
	 * together in one set. Because the repeat count is infinite, the end callbacks run only after
	 * a cancel, and they snap the background back to scale 1.
	 */
	private void initAnimators(){
		ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(backgroundImage,"scaleX",new float[]{1.0f,maxScale});
		objectAnimatorX.setInterpolator(new AccelerateDecelerateInterpolator());
		objectAnimatorX.setDuration(1500);
		// -1 is ValueAnimator.INFINITE, so the pulse lasts until stopAnimation cancels it.
		objectAnimatorX.setRepeatCount(-1);
		objectAnimatorX.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				backgroundImage.setScaleX(1.0f);
			}
			@Override
			public void onAnimationCancel(Animator animator) {

			}


			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
		ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(backgroundImage,"scaleY",new float[]{1.0f,maxScale});
		objectAnimatorY.setInterpolator(new AccelerateDecelerateInterpolator());
		objectAnimatorY.setDuration(1500);
		objectAnimatorY.setRepeatCount(-1);
		objectAnimatorY.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				backgroundImage.setScaleY(1.0f);
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
		animatorSet = new AnimatorSet();
		animatorSet.playTogether(objectAnimatorX,objectAnimatorY);
	}
	public void startAnimation(){
		if (null != animatorSet){
			animatorSet.start();
		}
	}
	public boolean getCanScaleBackground(){
		return canScaleBackground;
	}
	/**
	 * Cancelling fires the end listeners, which restore scaleX and scaleY to 1.
	 */
	public void stopAnimation(){
		if (null != animatorSet){
			animatorSet.cancel();
		}
	}

	/**
	 * Reserves one extra slot for the custom state. Dialing takes priority over on-the-line when
	 * both are set. The merged array is pushed onto centerImage with merge=false so its drawable
	 * selector can react. In neither state the center image's override is cleared, and the base
	 * state is returned without the extra slot.
	 */
	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (dialingState){
			AppLog.debug(TAG,"onCreateDrawableState: " + dialingStateAttrs[0]);
			mergeDrawableStates(drawableState,dialingStateAttrs);
		}else if (onTheLineState){
			AppLog.debug(TAG,"onCreateDrawableState: " + onTheLineAttrs[0]);
			mergeDrawableStates(drawableState,onTheLineAttrs);
		} else{
			centerImage.setImageState(null,false);
			return super.onCreateDrawableState(extraSpace);
		}
		centerImage.setImageState(drawableState,false);
		return drawableState;
	}


	/**
	 * Centers each child on its measured size; with a 200 px wide parent and a 100 px child, the
	 * child spans 50 to 150.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int selfWidth = getWidth();
		final int selfHeight = getHeight();
		centerImage.layout((selfWidth - centerImage.getMeasuredWidth())/2,
				(selfHeight - centerImage.getMeasuredHeight())/2,
				(selfWidth + centerImage.getMeasuredWidth())/2,
				(selfHeight + centerImage.getMeasuredHeight())/2);
		backgroundImage.layout((selfWidth - backgroundImage.getMeasuredWidth())/2,
				(selfHeight - backgroundImage.getMeasuredHeight())/2,
				(selfWidth + backgroundImage.getMeasuredWidth())/2,
				(selfHeight + backgroundImage.getMeasuredHeight())/2);

	}

	/**
	 * With an EXACTLY width, both children are measured as a square of width/maxScale; 300 px at
	 * 2.0 gives 150x150, while the height comes straight from the spec. Otherwise the center image
	 * is measured first, and this view becomes center size times maxScale, so an 80x60 center
	 * gives 160x120.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int childSize ;
		switch (widthMode){
			case MeasureSpec.UNSPECIFIED:
			case MeasureSpec.AT_MOST:
				AppLog.debug(TAG,"onMeasure: AT_MOST");
				//todo not deal with heightMode
				//if not a specific width,center width is prior
				measureChild(centerImage,widthMeasureSpec,heightMeasureSpec);
				widthSize = (int)(centerImage.getMeasuredWidth() * maxScale);
				heightSize = (int)(centerImage.getMeasuredHeight() * maxScale);
				// Forces the background to the center image's size before measuring it, so scaling
				// starts from the same footprint.
				backgroundImage.getLayoutParams().width = centerImage.getMeasuredWidth();
				backgroundImage.getLayoutParams().height = centerImage.getMeasuredHeight();
				measureChild(backgroundImage,widthMeasureSpec,heightMeasureSpec);
				break;
			case MeasureSpec.EXACTLY:
				AppLog.debug(TAG,"onMeasure: EXACTLY");
				// intValue truncates, so 301 px at scale 2.0 gives 150, not 150.5.
				childSize = MeasureSpec.makeMeasureSpec(Float.valueOf(widthSize / maxScale).intValue(), MeasureSpec.EXACTLY);
				centerImage.getLayoutParams().width = LayoutParams.MATCH_PARENT;
				centerImage.getLayoutParams().height = LayoutParams.MATCH_PARENT;
				centerImage.measure(childSize,childSize);
				backgroundImage.getLayoutParams().width = LayoutParams.MATCH_PARENT;
				backgroundImage.getLayoutParams().height = LayoutParams.MATCH_PARENT;
				backgroundImage.measure(childSize,childSize);
				break;
		}
		setMeasuredDimension(widthSize,heightSize);
	}
	/**
	 * Gates setBackgroundScale; set on DOWN and cleared on UP or CANCEL in MODE_CENTER_ONLY.
	 */
	private boolean canScaleBackground;
	/**
	 * A no-argument Handler binds to the looper of the constructing thread.
	 */
	private Handler handler;

	/**
	 * Always returns true, so this view receives the rest of every gesture it sees.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		AppLog.debug(TAG,"onTouchEvent: " + event.getAction());
		int action = event.getAction();
		float pressure = event.getPressure();

		switch (action & MotionEvent.ACTION_MASK){
			case MotionEvent.ACTION_UP:
				centerImage.setPressed(false);
				//change onTheLineState
				if (handler.hasMessages(MSG_CHANGE_ON_THE_LINE_STATE)){
					handler.removeMessages(MSG_CHANGE_ON_THE_LINE_STATE);
				}
				//decide whether to scale
				if (mode == MODE_CENTER_ONLY){
					// The scale is reset before the flag is cleared, because setBackgroundScale
					// ignores calls once canScaleBackground is false.
					handler.sendEmptyMessage(MSG_RESET);
					setBackgroundScale(1.0f);
					canScaleBackground = false;
				}	else {
					if (pendingClick){
						AppLog.debug(TAG,"onTouchEvent: ");
						performClick();
					}
				}
				break;
			case MotionEvent.ACTION_DOWN:
				centerImage.setPressed(true);
				downX = event.getX();
				downY = event.getY();
				if (mode == MODE_CENTER_ONLY){
					canScaleBackground = true;
				}else {
					pendingClick = true;
				}
				break;
			//if we move our finger out of the small area ,we will change the flags
			case MotionEvent.ACTION_MOVE:
				// Measures the distance from the DOWN point, not from the previous MOVE, so slow
				// drifts still add up past slop.
				float dx = downX - event.getX();
				float dy = downY - event.getY();
				if ((dx * dx + dy * dy) > touchSlopSquared){
					pendingClick = false;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				setPressed(false);
				if (mode == MODE_CENTER_ONLY){
					// Same order as on UP: reset the scale while scaling is still allowed, then
					// disable it.
					setBackgroundScale(1.0f);
					canScaleBackground = false;
				}
				//removes change onTheLineState message
				handler.removeMessages(MSG_CHANGE_ON_THE_LINE_STATE);
				break;
		}
		return true;
	}
	@Override
	public boolean performClick() {
		return super.performClick();
	}
	private float downX,downY;
	//TODO use Interpolator to deal with scaling
	public void setBackgroundScale(float scale){
		if (canScaleBackground && mode == MODE_CENTER_ONLY){
			currentScale = Math.min(maxScale,scale);
			backgroundImage.setScaleX(currentScale);
			backgroundImage.setScaleY(currentScale);
		}
	}
	public void setCanScaleBackground(boolean value){
		canScaleBackground = value;
	}
	/**
	 * Does nothing when the state is unchanged, so repeated calls do not restart the pulse;
	 * refreshDrawableState rebuilds the state via onCreateDrawableState.
	 */
	public void setDiaLingState(boolean state){
		if (this.dialingState != state){
			this.dialingState = state;
			if (dialingState) {
				startAnimation();
				onTheLineState = false;
			}else {
				stopAnimation();
			}
			refreshDrawableState();
			AppLog.debug(TAG,"setOnTheLineState: " + Arrays.toString(centerImage.getDrawableState()));
		}

	}
	/**
	 * Stops the pulse on any change of this flag, because dialing and on-the-line share the
	 * background.
	 */
	public void setOnTheLineState(boolean state){
	 	if (onTheLineState != state){
			onTheLineState = state;
	 		stopAnimation();
	 		if (onTheLineState){
	 			dialingState = false;
			}
	 		refreshDrawableState();
		}
	}
	private class DialingHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what){
				case MSG_CHANGE_ON_THE_LINE_STATE:

					break;
			}
		}
	}
	public static final int CLICK_DELAY_MS = 200;
	public static final int RESET_DELAY_MS = 100;
	/**
	 * Message codes for DialingHandler; MSG_RESET is sent on UP in MODE_CENTER_ONLY.
	 */
	private static final int	MSG_RESET = 2;
	private static final int	MSG_CHANGE_ON_THE_LINE_STATE = 1;

	public interface PressListener{
		void onPress(View view);
		void onRelease(View view);
	}
}
