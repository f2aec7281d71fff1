/*
 * Hosts the two-step password recovery in a single container: initData shows step 1, and the
 * fragments call showStep1 or showStep2 to move between the steps.
 */
package com.bravedor.reader.app.ui;

import android.support.v4.app.Fragment;

import com.bravedor.reader.R;
import com.bravedor.reader.app.ui.base.BaseActivity;

public class FindPasswordActivity extends BaseActivity {
    
    private void showFragment(Fragment fragment) {
        // Uses replace with no addToBackStack, so each step swaps out the previous one and Back
        // does not return to it.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
    
    @Override
    protected boolean showBackButton() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_container;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        setTitle("找回密码");
        showStep1();
    }
    
    public void showStep1() {
        showFragment(FindPasswordStep1Fragment.newInstance());
    }
    
    public void showStep2() {
        showFragment(FindPasswordStep2Fragment.newInstance());
    }
    
}
