/*
 * Minimal activity base whose layout is activity_basetoolbar. addFragment swaps the fragment in
 * R.id.container, and initView and initData are left empty for subclasses to fill.
 */
package com.bravedor.reader.app.ui.base;

import android.support.v4.app.Fragment;

import com.bravedor.reader.R;

/**
 * 带ToolBar的基类
 */

public class BaseToolBarActivity extends BaseActivity {

    protected void addFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container,fragment,tag).commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_basetoolbar;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }



}
