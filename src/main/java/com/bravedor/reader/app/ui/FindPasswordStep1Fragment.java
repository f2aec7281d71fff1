/*
 * First recovery step: shows account and password inputs and a next button that asks the hosting
 * FindPasswordActivity to swap in step 2.
 */
package com.bravedor.reader.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bravedor.reader.app.ui.base.LoadingBaseFragment;

public class FindPasswordStep1Fragment extends LoadingBaseFragment {
    private EditText accountInput;
    private EditText passwordInput;
    private View nextView;

    /**
     * Set in initData by casting the host activity, so this fragment can only be attached to a
     * FindPasswordActivity; any other host throws ClassCastException.
     */
    private FindPasswordActivity findPasswordActivity;
    
    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the vnext id is handled; clicks from any other view do nothing.
            switch (v.getId()) {
                case com.bravedor.reader.R.id.vnext:
                    findPasswordActivity.showStep2();
                    break;
            }
        }
    };
    
    public static FindPasswordStep1Fragment newInstance() {
        return new FindPasswordStep1Fragment();
    }
    
    @Override
    protected int getLayoutId() {
        return com.bravedor.reader.R.layout.fragment_findpassword_1;
    }

    @Override
    protected void initViews(View view) {
        accountInput = findView(com.bravedor.reader.R.id.etaccount);
        passwordInput = findView(com.bravedor.reader.R.id.etpassword);
        nextView = findView(com.bravedor.reader.R.id.vnext);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        findPasswordActivity = (FindPasswordActivity) activity;
        // The listener is attached after findPasswordActivity is set, so a click always has a host
        // to call.
        nextView.setOnClickListener(nextClickListener);
    }

}
