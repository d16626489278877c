/*
 * Shows a message, an optional title, an optional checkbox and one to three buttons whose labels
 * come from a list of PushMessage.MessageButton. The builder setters only store values in fields.
 * onCreateView inflates the layout, and initViews looks up the views and lays out the buttons.
 * onStart then copies the message, gravity, title and checkbox text into the views and attaches
 * the click listeners. A click on any of the three buttons dismisses the dialog and hands the
 * listener the MessageButton stored in that button's tag, or null.
 */
package com.zennetra.picamera.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.push.message.PushMessage;

import java.util.List;

/**
 * 带有多个按钮的对话框，按钮个数和内容依据传入的按钮列表内容进行设置。
 */
public class MessageDialog extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "MessageDialog";
    private TextView hintView;
    private TextView rightButton;   /** 右侧按钮 */
    private TextView middleButton;  /** 中间按钮 */
    private TextView leftButton;    /** 左侧按钮 */
    private CharSequence message;/** 屏幕展示的消息 */
    /**
     * Passed to the message view's setGravity in every onStart.
     */
    private int gravity = Gravity.NO_GRAVITY;
    private TextView titleView; /** 屏幕展示的标题 */
    private String title;
    private View verticalLine1, verticalLine2;
    private List<PushMessage.MessageButton> buttons; /** 动态配置之弹窗按钮列表，默认为单按钮的确认按钮 */
    private OnButtonClickListener listener; /** 回调监听 */
    private String extraText;
    private CheckBox checkBox;
    private String checkBoxText;
    /**
     * Starting enabled state of the left button, applied in onStart; while a checkbox is shown,
     * checking it also enables the left button even when this is false.
     */
    private boolean leftEnabled = true;
    private boolean rightEnabled = true;
    private ConstraintLayout layout;
    /**
     * Passed to setCanceledOnTouchOutside in onStart; the no-argument constructor keeps it true.
     */
    private boolean cancelableOnTouchOutside = true;
    /**
     * When non-null, installed on the message view in onStart before the text is set; null leaves
     * the view's own movement method in place.
     */
    private MovementMethod movementMethod = null;
    /**
     * When false, initViews makes the root layout focusable with a key listener that swallows the
     * back-key release, and onResume gives that layout focus; it must be set before the view is
     * created.
     */
    private boolean keyListenEnabled = true;

    public MessageDialog() {
        super();
    }

    /**
     * Both values are kept in fields and read in onStart.
     */
    public MessageDialog(boolean cancelableOnTouchOutside, MovementMethod movementMethod) {
        super();
        this.cancelableOnTouchOutside = cancelableOnTouchOutside;
        this.movementMethod = movementMethod;
    }

    /**
     * 根据按钮列表，初始化显示按钮内容，以及按钮相关的监听回调
     */
    private void updateButtons() {
        // Counts the configured buttons, treating a null list like an empty one. For example, a
        // null or empty list gives only the left button labelled with R.string.confirm. Two
        // entries give the left and middle buttons with the first divider, and five entries use
        // only the first three.
        int count = (buttons == null) ? 0 : buttons.size();

        if (count >= 1) {
            leftButton.setText(buttons.get(0).getButtonText());
            leftButton.setTag(buttons.get(0));
        } else {
            leftButton.setText(R.string.confirm);
            // Forced to 1 so the visibility block below takes the single-button branch; the left
            // button gets no tag, so its click reports a null button.
            count = 1;
        }

        if (count >= 2) {
            middleButton.setText(buttons.get(1).getButtonText());
            middleButton.setTag(buttons.get(1));
        }

        if (count >= 3) {
            rightButton.setText(buttons.get(2).getButtonText());
            rightButton.setTag(buttons.get(2));
        }

        // Visibility follows the clamped count, and each divider is shown only together with the
        // button to its right.
        if (count <= 1) {
            leftButton.setVisibility(View.VISIBLE);
            middleButton.setVisibility(View.GONE);
            verticalLine1.setVisibility(View.GONE);

            rightButton.setVisibility(View.GONE);
            verticalLine2.setVisibility(View.GONE);
        } else if (count == 2) {
            leftButton.setVisibility(View.VISIBLE);
            middleButton.setVisibility(View.VISIBLE);
            verticalLine1.setVisibility(View.VISIBLE);

            rightButton.setVisibility(View.GONE);
            verticalLine2.setVisibility(View.GONE);
        } else if (count >= 3) {
            leftButton.setVisibility(View.VISIBLE);
            middleButton.setVisibility(View.VISIBLE);
            verticalLine1.setVisibility(View.VISIBLE);

            rightButton.setVisibility(View.VISIBLE);
            verticalLine2.setVisibility(View.VISIBLE);
        }
    }

    /** 按钮按下处理，直接回调监听接口即可 */
    private void onButtonPressed(TextView button) {
        // Stays null when the tag is not a MessageButton, as for the default confirm button, and
        // that null is passed on to the listener.
        PushMessage.MessageButton ctrlButton = null;
        if (button.getTag() instanceof PushMessage.MessageButton) {
            ctrlButton = (PushMessage.MessageButton)button.getTag();
        } else {
            AppLog.info(TAG, "button tag invalid:");
        }

        // The dialog is dismissed before the listener runs; the listener can still call
        // isCheckBoxChecked because the view fields stay set.
        dismiss();

        if (listener != null) {
            listener.onButtonClick(this, ctrlButton);
        }
    }

    // ======================================================================================================
    //                  Builder
    // ======================================================================================================

    public MessageDialog setKeyListenEnabled(boolean enabled) {
        // Read by initViews and onResume, so it takes effect only when set before the view is
        // created.
        this.keyListenEnabled = enabled;
        return this;
    }

    public MessageDialog setButtons(List<PushMessage.MessageButton> buttons) {
        // Read only by updateButtons during view creation; changing the list after that does not
        // relabel the shown buttons.
        this.buttons = buttons;
        return this;
    }

    public MessageDialog setCheckBoxText(String text) {
        // Read in onStart; a null or empty text leaves the checkbox as the layout defines it.
        this.checkBoxText = text;
        return this;
    }

    public interface OnButtonClickListener {
        /*** 按钮按下回调 */
        void onButtonClick(MessageDialog dialog, PushMessage.MessageButton button);
    }

    public void setListener(OnButtonClickListener listener) {
        // Read at click time, so it may be set any time before a button is pressed; with null, a
        // click only dismisses.
        this.listener = listener;
    }

    public MessageDialog setMessage(CharSequence message) {
        // Read in onStart; a null or empty message leaves the layout's text in place.
        this.message = message;
        return this;
    }

    public MessageDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public MessageDialog setTitle(String title) {
        // An empty title leaves the title view with whatever visibility the layout gives it.
        this.title = title;
        return this;
    }

    // ======================================================================================================
    //                  Builder - end
    // ======================================================================================================

    // ======================================================================================================
    //                  Override
    // ======================================================================================================

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Routes each of the three button ids to its matching field; any other id is ignored.
        int id = v.getId();
        switch (id) {
            case R.id.view_left:
                onButtonPressed(leftButton);
                break;
            case R.id.view_middle:
                onButtonPressed(middleButton);
                break;
            case R.id.view_right:
                onButtonPressed(rightButton);
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getLayoutId is public, so a subclass that returns another layout must keep every id that
        // initViews looks up.
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests focus for the root layout so that its key listener from initViews receives the
        // back key.
        if (!keyListenEnabled) {
            layout.requestFocus();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog is null when the fragment is not shown as a dialog, and the outside-touch
        // setting is then skipped.
        if (getDialog() != null)
            getDialog().setCanceledOnTouchOutside(cancelableOnTouchOutside);

        if (movementMethod != null)
            hintView.setMovementMethod(movementMethod);

        if (!TextUtils.isEmpty(message))
            hintView.setText(message);
        hintView.setGravity(gravity);

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(checkBoxText)) {
            checkBox.setText(checkBoxText);
            // Reset to unchecked on every start before the listener is attached, so the first
            // start fires no check-change callback.
            checkBox.setChecked(false);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The left button is enabled and black when leftEnabled is true or the box is
                    // checked. In every other case it is disabled and gray.
                    leftButton.setEnabled(leftEnabled || isChecked);
                    leftButton.setTextColor(leftEnabled || isChecked ? Color.BLACK : getResources().getColor(R.color.gray));
                }
            });
        }

        rightButton.setOnClickListener(this);
        middleButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);

        // Runs after the checkbox reset, so on each start the left button again depends on
        // leftEnabled alone, while rightEnabled sets the right button.
        leftButton.setEnabled(leftEnabled);
        rightButton.setEnabled(rightEnabled);
    }

    public int getLayoutId() {
        return R.layout.dialog_message;
    }

    /**
     * 初始化弹窗内容
     * @param view     the view
     */
    protected void initViews(View view) {
        layout = view.findViewById(R.id.dialog_layout);
        hintView = view.findViewById(R.id.view_hint);
        rightButton = view.findViewById(R.id.view_right);
        middleButton = view.findViewById(R.id.view_middle);
        leftButton = view.findViewById(R.id.view_left);
        verticalLine1 = view.findViewById(R.id.view_vertical_line_1);
        verticalLine2 = view.findViewById(R.id.view_vertical_line_2);
        titleView = view.findViewById(R.id.view_title);
        checkBox = view.findViewById(R.id.view_checkbox);

        // Only the release of the back key is consumed; its press and all other keys return false
        // and are handled as usual.
        if (!keyListenEnabled) {
            layout.setFocusable(true);
            layout.setFocusableInTouchMode(true);
            layout.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
                        return true;
                    return false;
                }
            });
        }

        // Runs last, once every button and divider view has been looked up.
        updateButtons();
    }

    public boolean isCheckBoxChecked() {
        // Reads the live checkbox, so it works only after onCreateView; before that, checkBox is
        // null.
        return checkBox.isChecked();
    }
}
