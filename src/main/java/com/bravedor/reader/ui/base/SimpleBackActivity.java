/*
 * Hosts any LoadingBaseFragment subclass in a toolbar activity with a back button. The start
 * overloads pack the fragment class into the Intent along with either an argument bundle or
 * right-button settings. initData reads these back, sets the rules icon when asked, instantiates
 * the fragment through its no-argument constructor, takes the title from the bundle's "title" key
 * or the fragment's getPageName, and adds the fragment. Tapping the right icon opens RulesDialog
 * when the button type is BTN_TYPE_GUIZE.
 */
package com.bravedor.reader.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bravedor.reader.R;
import com.bravedor.reader.app.ui.base.BaseToolBarActivity;
import com.bravedor.reader.app.ui.base.LoadingBaseFragment;
import com.bravedor.reader.widget.RulesDialog;

/**
 * 通用的返回容器类
 */
public class SimpleBackActivity extends BaseToolBarActivity {

    //Top Bar 右侧按钮的类型
    public static final int BTN_TYPE_GUIZE = 0;

    /**
     * @param fragmentClass 需要显示的Fragment类
     */
    public static void start(final Context context, final Class<? extends LoadingBaseFragment> fragmentClass) {
        // No right button, and type -1, which matches no case.
        start(context, fragmentClass, false, -1);
    }

    /**
     * @param fragmentClass 需要显示的Fragment类
     * @param bundle        传参
     */
    public static void start(final Context context,
                             final Class<? extends LoadingBaseFragment> fragmentClass, Bundle bundle) {
        // This overload sets no right-button extras, so initData falls back to false and -1.
        Intent intent = new Intent(context, SimpleBackActivity.class);
        intent.putExtra("fragment", fragmentClass);
        if (bundle != null) {
            intent.putExtra("bundle", bundle);
        }
        context.startActivity(intent);
    }

    /**
     * This overload passes no bundle, so the fragment gets no arguments and its title comes from
     * getPageName.
     */
    public static void start(final Context context, final Class<? extends LoadingBaseFragment> fragmentClass, boolean showRightBtn,
                             int rightBtnType) {
        Intent intent = new Intent(context, SimpleBackActivity.class);
        intent.putExtra("fragment", fragmentClass);
        intent.putExtra("showRightBtn", showRightBtn);
        intent.putExtra("rightBtnType", rightBtnType);
        context.startActivity(intent);
    }

    /**
     * initData overwrites this with the Intent's value, defaulting to -1, so the icon click does
     * nothing unless a caller passed BTN_TYPE_GUIZE.
     */
    int rightBtnType = BTN_TYPE_GUIZE;

    @Override
    protected boolean showBackButton() {
        return true;
    }

    @Override
    protected void initData() {
        @SuppressWarnings("unchecked")
        Class<LoadingBaseFragment> clazz = (Class<LoadingBaseFragment>) getIntent()
                .getSerializableExtra("fragment");

        boolean isShowRightBtn = getIntent().getBooleanExtra("showRightBtn", false);
        rightBtnType = getIntent().getIntExtra("rightBtnType", -1);
        if (isShowRightBtn) {
            // Only BTN_TYPE_GUIZE sets an icon; any other type leaves the right button unset even
            // when the flag is true.
            switch (rightBtnType) {
                case BTN_TYPE_GUIZE:
                    setShareIcon(true, R.drawable.guizhe);
                    break;
            }
        }

        initToolbar();

        try {
            // Requires an accessible no-argument constructor; a missing class extra or failed
            // instantiation lands in the catch, which only prints the trace and leaves the
            // activity without a fragment.
            LoadingBaseFragment fragment = clazz.newInstance();

            Bundle bundle = getIntent().getBundleExtra("bundle");

            String title = fragment.getPageName();
            if (bundle != null) {
                // The bundle's "title" key overrides the page name, and the same bundle becomes
                // the fragment's arguments.
                title = bundle.getString("title", fragment.getPageName());
                fragment.setArguments(bundle);
            }
            setTitleText(title);

            addFragment(fragment, title);

        } catch (Exception e1) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e1);
        }
    }


    @Override
    protected void onShareIconClick() {
        // Same type read in initData, so the click matches the icon that was set.
        switch (rightBtnType) {
            case BTN_TYPE_GUIZE:
                Log.i("VVVV", "show");
                new RulesDialog(activity).show();
                break;
        }
    }

}
