/*
 * Asks the user for one piece of text and returns it to the calling activity. start launches this
 * screen for a result, with title and hint extras. initViews2 looks up the views and then calls
 * onPrepare, which applies the extras. Tapping the confirm button or pressing the keyboard's Go
 * action submits the text. Non-empty text is returned under "input" with RESULT_OK, while empty
 * text shows the hint as a toast and keeps the screen open.
 */
package com.zennetra.picamera.newcamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.ToastHelper2;

public class InputOneTextActivity extends BaseActivity implements View.OnClickListener{
    private static final String LOG_TAG = "InputOneTextActivity";

    public static final String EXTRA_TITLE = "title";

    public static final String EXTRA_HINT  = "hint";

    /**
     * onPrepare reads this extra and falls back to TYPE_CLASS_TEXT when it is absent. start never
     * sets it, so screens opened through start use plain text input.
     */
    public static final String EXTRA_INPUT_TYPE  = "inputType";

    private String hint;
    private String title;

    private EditText inputText;

    private CommonTitleView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_one_text);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    private void submitInput() {
        final String newInput = inputText.getText().toString();
        // Only a null or zero-length string counts as empty, so input made only of spaces is
        // accepted.
        if (TextUtils.isEmpty(newInput)) {
            ToastHelper2.showToast(hint);
        } else {
            final Intent data = new Intent();
            // Callers read the entered text from the result intent under this key.
            data.putExtra("input", newInput);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    public static void start(Activity activity, String title, String hint, int requestCode) {
        final Intent intent = new Intent(activity, InputOneTextActivity.class);

        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_HINT, hint);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onPrepare() {
        final Intent intent = getIntent();
        hint = intent.getStringExtra(EXTRA_HINT);
        inputText.setHint(hint);

        title = intent.getStringExtra(EXTRA_TITLE);

        int inputType = intent.getIntExtra(EXTRA_INPUT_TYPE, InputType.TYPE_CLASS_TEXT);
        inputText.setInputType(inputType);
        titleView.setTitle(title);
    }

    @Override
    protected void initViews2() {
        inputText = findViewById(R.id.view_input_text);
        titleView = findViewById(R.id.view_title);
        onPrepare();
        findViewById(R.id.view_confirm).setOnClickListener(this);
        // Tapping outside the field asks the root view to take focus. When the root can be
        // focused, this moves focus off the text field and runs the focus-lost branch below.
        findViewById(R.id.layout_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.requestFocus();
            }
        });
        inputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While the field has focus, the hint is cleared and text starts at the left. When
                // focus is lost, the hint comes back centered and the soft keyboard is hidden.
                if (hasFocus) {
                    inputText.setHint("");
                    inputText.setGravity(Gravity.START| Gravity.CENTER_VERTICAL);
                } else {
                    inputText.setHint(hint);
                    inputText.setGravity(Gravity.CENTER);

                    InputMethodManager imm =
                            (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputText.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
        inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go action submits. Returning false lets the system handle every other
                // action as usual.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    submitInput();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_confirm) {
            submitInput();
        } else if (v.getId() == R.id.layout_root) {
            v.requestFocus();
        } else {
            AppLog.debug(LOG_TAG, "onClick: ");
        }
    }
}
