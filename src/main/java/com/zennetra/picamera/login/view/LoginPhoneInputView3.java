/*
 * Account input that combines a region prefix label with a text field, a clear button and an
 * optional arrow for picking a region. setRegion stores the region with a leading "+", and
 * getRegion strips everything up to and including the first "+" through trimRegionPrefix, so the
 * two round-trip. The keyboard type comes from a styled attribute, and the clear button shows only
 * while the field holds text. The host wires region picking through setOnRegionClickListener,
 * which a CommonUtils switch gates.
 */
package com.zennetra.picamera.login.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.CommonUtils;

public class LoginPhoneInputView3 extends ConstraintLayout {
    private static final String TAG = LoginPhoneInputView2.class.getSimpleName();

    private TextView regionView = null;
    private View regionDivider = null;
    private ImageView regionArrow = null;
    private EditText phoneInput= null;
    private ImageView deleteButton = null;

    private int inputMode = 0;

    private static final int MODE_TEXT = 0;
    private static final int MODE_PHONE = 1;
    private static final int MODE_EMAIL = 2;

    private TextView.OnEditorActionListener editorActionListener;

    public LoginPhoneInputView3(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray styledAttributes = context.obtainStyledAttributes(attrs,R.styleable.LoginPhoneInputView3);
        // Indexes 0 and 1 follow the attribute order of the LoginPhoneInputView3 styleable;
        // reordering those attributes changes what is read here.
        inputMode = styledAttributes.getInt(0, MODE_TEXT);
        String hint = styledAttributes.getString(1);
        styledAttributes.recycle();

        inflate(context, R.layout.view_login_phone_input_3, this);
        initViews();

        // Applied after initViews, which assigns phoneInput; an empty hint keeps the layout's
        // default.
        if (!TextUtils.isEmpty(hint)) {
            phoneInput.setHint(hint);
        }
    }

    private String trimRegionPrefix(String prefix) {
        // Null or empty input yields "", so getRegion never returns null.
        if (TextUtils.isEmpty(prefix)) {
            return "";
        }

        int index = prefix.indexOf("+");
        // Text without "+" is returned unchanged, e.g. "12" stays "12".
        if (index < 0) {
            return prefix;
        }

        // Drops the first "+" and everything before it, e.g. "+12" gives "12" and "x+12" also
        // gives "12".
        return prefix.substring(index + 1);
    }

    private void initViews() {
        regionView = findViewById(R.id.view_region);
        regionDivider = findViewById(R.id.view_line);
        regionArrow = findViewById(R.id.view_down_arrow);
        phoneInput = findViewById(R.id.view_input_text);
        deleteButton = findViewById(R.id.view_delete);

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the delete button only while the field holds text; clearing through the
                // button or clearInput hides it again.
                if (s.length() == 0) {
                    deleteButton.setVisibility(GONE);
                }
                else {
                    deleteButton.setVisibility(VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneInput.setText("");
            }
        });

        // Values other than MODE_PHONE and MODE_EMAIL fall back to plain text input.
        if (inputMode == MODE_PHONE) {
            setPhoneInputMode();
        }
        else if (inputMode == MODE_EMAIL) {
            setEmailInputMode();
        }
        else {
            phoneInput.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    public String getPhoneNo() {
        Editable ps = phoneInput.getText();
        // Returns the raw text untrimmed, or an empty string when the text is null.
        return (ps!=null) ? ps.toString() : "";
    }

    public String getRegion() {
        // Reads the label back and removes the "+" that setRegion adds, e.g. a label of "+12"
        // returns "12".
        return trimRegionPrefix((String) regionView.getText());
    }


    public void addInputTextWatcher(TextWatcher watcher) {
        this.phoneInput.addTextChangedListener(watcher);
    }

    public void setHint(String hint) {
        phoneInput.setHint(hint);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener editorActionListener) {
        this.editorActionListener = editorActionListener;
        if (phoneInput != null) {
            phoneInput.setOnEditorActionListener(editorActionListener);
        }
    }

    /**
     * The listener is attached only when CommonUtils.isEnabled() is true. Otherwise it is ignored
     * and the arrow keeps its layout visibility.
     */
    public void setOnRegionClickListener(OnClickListener listener) {
        if (CommonUtils.isEnabled()) {
            // The arrow and the region label both trigger the same listener, so either can open
            // region picking.
            regionArrow.setVisibility(VISIBLE);
            regionArrow.setOnClickListener(listener);
            regionView.setOnClickListener(listener);
        }
    }

    public void setPhoneNo(String phoneNo) {
        phoneInput.setText(phoneNo);
    }

    public void setRegion(String region) {
        if (TextUtils.isEmpty(region)) {
            regionView.setText("");
        }
        else {
            // Adds "+" only when it is missing, so both "12" and "+12" display as "+12"; null or
            // empty clears the label.
            regionView.setText(region.startsWith("+") ? region : "+" + region);
        }
    }

    /**
     * Takes a View visibility constant and applies it to the label and divider together; the arrow
     * is left as it is.
     */
    public void setRegionVisible(int visible) {
        regionView.setVisibility(visible);
        regionDivider.setVisibility(visible);
    }

    public void clearInput() {
        // Clearing here also hides the delete button through the text watcher.
        phoneInput.setText("");
    }

    public void setEmailInputMode() {
        phoneInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    public void setPhoneInputMode() {
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
    }
}
