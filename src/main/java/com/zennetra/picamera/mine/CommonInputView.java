/*
 * Compound input row that inflates a layout with a left icon and an EditText into itself, applies
 * an optional hint and icon from XML attributes, and exposes setters and pass-throughs for text,
 * hint, icon, selection, watchers and the editor-action listener.
 */
package com.zennetra.picamera.mine;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;

public class CommonInputView  extends ConstraintLayout {
    private EditText inputText;
    private ImageView leftIcon;

    private TextView.OnEditorActionListener editorActionListener;

    public CommonInputView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this as the root attaches the children directly to this layout, so the
        // findViewById calls below resolve.
        ViewGroup.inflate(context, R.layout.view_input_common, this);

        leftIcon = findViewById(R.id.view_left_icon);
        inputText = findViewById(R.id.view_input_text);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonInputView);

        // Indexes 0 and 1 are positions in the R.styleable.CommonInputView array, so they depend
        // on the attribute order declared there.
        if(typedArray.hasValue(0)) {
            String hint = typedArray.getString(0);
            inputText.setHint(hint);
        }

        if(typedArray.hasValue(1)) {
            Drawable drawable = typedArray.getDrawable(1);
            leftIcon.setImageDrawable(drawable);
        }

        // Recycled after both reads; the TypedArray must not be used after this.
        typedArray.recycle();
    }

    public String getInputText()
    {
        Editable text = inputText.getText();
        // Returns an empty string instead of null when the EditText has no Editable.
        return text != null ? text.toString() : "";
    }

    public void addTextWatcher(TextWatcher textWatcher)
    {
        if(null != inputText) {
            inputText.addTextChangedListener(textWatcher);
        }
    }

    public void setEditTextSelection(int position)
    {
        if(null != inputText) {
            inputText.setSelection(position);
        }
    }

    public void setIcon(int resourceId){
        leftIcon.setImageResource(resourceId);
    }

    public void setHint(String hint){
        inputText.setHint(hint);
    }

    public void setInputText(String str){ inputText.setText(str); }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener){
        // The listener is also kept in a field, and it is passed to the EditText only when that
        // view exists.
        editorActionListener = listener;

        if(inputText != null) {
            inputText.setOnEditorActionListener(editorActionListener);
        }
    }
}
