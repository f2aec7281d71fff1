package com.bravedor.reader.app.ui.base;

import android.support.v4.app.Fragment;

import com.bravedor.reader.R;
import com.bravedor.reader.util.StatusBarUtil;

/**
 * 带有容器的基类
 */

public class BaseContainerActivity extends BaseActivity {

    protected void addFragment(Fragment fragment, String tag) {
        // Places the fragment in R.id.container under tag. The layout from getLayoutId must
        // contain that id.
        getSupportFragmentManager().beginTransaction().replace(R.id.container,fragment,tag).commit();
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
        // Sets the status bar again with a white colour and no transparency, after initStatusBar
        // already ran in onCreate.
        StatusBarUtil.setStatusBar(getWindow(), this, false, R.color.white);

    }
}
