package com.bravedor.reader.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.bravedor.reader.R;
import com.bravedor.reader.app.other.AccountReceiver;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.app.other.BookShelfReceiver;
import com.bravedor.reader.app.ui.base.BaseActivity;
import com.bravedor.reader.app.ui.base.LoadingBaseFragment;
import com.bravedor.reader.cache.DiskCache;
import com.bravedor.reader.db.User;
import com.bravedor.reader.ui.reader.ReaderActivity;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.wxapi.WXEntryActivity;

/**
 * Login and registration screen. LoginFragment2 and RegisterFragment take turns in R.id.container;
 * both report a signed-in user through onLoginSuccess, which saves it and closes the screen.
 */
public class LoginActivity extends BaseActivity {

    /**
     * The "oType" preferences: key "otype" holds the account type of the last login as text.
     */
    SharedPreferences preferences;

    View.OnClickListener qqLoginListener = signInWith(this, "QQ");
    View.OnClickListener weiboLoginListener = signInWith(this, "微博");
    View.OnClickListener baiduLoginListener = signInWith(this, "百度");
    View.OnClickListener weixinLoginListener = signInWith(this, "微信");

    /**
     * Only WeChat has a sign-in SDK in this app; QQ, Weibo and Baidu sign-in are not available.
     */
    static View.OnClickListener signInWith(final Activity activity, final String name) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("微信".equals(name)) {
                    WXEntryActivity.login(activity);
                } else {
                    AndroidUtils.showText(activity, "暂不支持" + name + "登录");
                }
            }
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        initToolbar();
        preferences = getSharedPreferences("oType", Context.MODE_PRIVATE);
        // The opening extras may carry "account" and "avatar" to prefill the form.
        showLogin(getIntent().getExtras());
    }

    /**
     * args become the login form's arguments ("account", "avatar"); null shows the stored user.
     */
    public void showLogin(Bundle args) {
        LoginFragment2 fragment = LoginFragment2.newInstance();
        fragment.setArguments(args);
        showFragment(fragment);
    }

    public void showRegister(Bundle args) {
        RegisterFragment fragment = RegisterFragment.newInstance();
        fragment.setArguments(args);
        showFragment(fragment);
    }

    /**
     * The title follows the form shown: "登录" or "注册".
     */
    private void showFragment(LoadingBaseFragment fragment) {
        setTitleText(fragment.getPageName());
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * Saves the user as the current one, keeps DiskCache "otype" in step with the preferences the
     * form wrote, tells the shelf to reload and returns to the screen that asked for the login.
     */
    public void onLoginSuccess(User user) {
        saveLogin(this, user, user.getoType() + "");
        // Asked for by the reader's purchase panel with its chapter: back to the reader, which loads it anew.
        if (getIntent().hasExtra("EXTRA_CHAPTER_ID")) {
            startActivity(new Intent(this, ReaderActivity.class).putExtra("EXTRA_CHAPTER_ID",
                    getIntent().getLongExtra("EXTRA_CHAPTER_ID", -1)));
        }
        finish();
    }

    /**
     * Keeps the signed-in user as the current one, with its otype in DiskCache, and tells the
     * account and shelf receivers.
     */
    static void saveLogin(BaseActivity activity, User user, String otype) {
        activity.toast(R.string.login_success);
        DiskCache.getInstance(activity).putAsString("otype", otype);
        App.saveUser(user);
        AccountReceiver.sendAccountChanged(activity, true);
        BookShelfReceiver.sendBookShelfAction(activity, BookShelfReceiver.ACTION_BOOKCASE);
        activity.setResult(RESULT_OK);
    }
}
