/*
 * An eye icon that switches an EditText between masked and plain text on each click, and swaps its
 * own image between the grey and the coloured icon to match. It starts in the masked state with
 * the grey icon. setEditText must be called before the first click, because the click handler uses
 * the field without a null check.
 */
package com.bravedor.reader.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.bravedor.reader.R;

public class EditVisibility extends AppCompatImageView {
    /**
     * false means masked, which matches the grey icon set in init.
     */
    private boolean visible = false;
    private EditText editText;

    public EditVisibility(Context context) {
        super(context);
        init();
    }

    public EditVisibility(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditVisibility(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setImageResource(R.drawable.ic_visibility_grey);
        setOnClickListener(toggleListener);
    }

    private OnClickListener toggleListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            visible = !visible;
            int drawable;
            TransformationMethod method;
            if (visible) {
                drawable = R.drawable.ic_visibility;
                method = HideReturnsTransformationMethod.getInstance();
            } else {
                drawable = R.drawable.ic_visibility_grey;
                method = PasswordTransformationMethod.getInstance();
            }
            editText.setTransformationMethod(method);
            setImageResource(drawable);
            // Puts the cursor back at the end of the text after the switch; this is skipped when
            // the text is empty.
            int length = editText.length();
            if (length > 0) {
                editText.setSelection(editText.length());
            }
        }
    };

    public void setEditText(EditText editText) {
        this.editText = editText;
    }
}
