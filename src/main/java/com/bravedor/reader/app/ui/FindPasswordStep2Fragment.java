/*
 * Second recovery step: shows a code input with a send button, new and confirm password inputs,
 * and a confirm button. One listener serves both buttons and picks the action by view id, with
 * confirm calling onBack on the hosting FindPasswordActivity.
 */
package com.bravedor.reader.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravedor.reader.app.ui.base.LoadingBaseFragment;

public class FindPasswordStep2Fragment extends LoadingBaseFragment {
    private EditText codeInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private TextView sendButton;
    private View confirmButton;

    /**
     * Cast from the host activity in initData, so the host has to be a FindPasswordActivity.
     */
    private FindPasswordActivity findPasswordActivity;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case com.bravedor.reader.R.id.tvsend:
                    break;
                case com.bravedor.reader.R.id.vconfirm:
                    // FindPasswordActivity does not declare onBack, so this is the one it inherits
                    // from BaseActivity.
                    findPasswordActivity.onBack();
                    break;
            }
        }
    };

    public static FindPasswordStep2Fragment newInstance() {
        return new FindPasswordStep2Fragment();
    }

    @Override
    protected int getLayoutId() {
        return com.bravedor.reader.R.layout.fragment_findpassword_2;
    }

    @Override
    protected void initViews(View view) {
        codeInput = findView(com.bravedor.reader.R.id.etcode);
        sendButton = findView(com.bravedor.reader.R.id.tvsend);
        passwordInput = findView(com.bravedor.reader.R.id.etpassword);
        confirmPasswordInput = findView(com.bravedor.reader.R.id.etcpassword);
        confirmButton = findView(com.bravedor.reader.R.id.vconfirm);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        findPasswordActivity = (FindPasswordActivity) activity;
        // Both buttons share clickListener, which is why it switches on getId.
        sendButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
    }

}
