package com.bravedor.reader.widget;

import android.app.Dialog;
import android.content.Context;

import com.bravedor.reader.R;

/**
 * Small "loading" box with a spinner over the screen. Back closes it; a tap outside does not.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.DialogNoTitle_NullBackground);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
    }
}
