package com.bravedor.reader.ui.account;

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

    /**
     * Only WeChat has a sign-in SDK in this app; QQ, Weibo and Baidu sign-in are not available.
     */
    View.OnClickListener qqLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showMessage("暂不支持QQ登录");
        }
    };

    View.OnClickListener weiboLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showMessage("暂不支持微博登录");
        }
    };

    View.OnClickListener baiduLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showMessage("暂不支持百度登录");
        }
    };

    View.OnClickListener weixinLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WXEntryActivity.login(LoginActivity.this);
        }
    };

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
        toast(R.string.login_success);
        DiskCache.getInstance(this).putAsString("otype", user.getoType() + "");
        App.saveUser(user);
        AccountReceiver.sendAccountChanged(activity, true);
        BookShelfReceiver.sendBookShelfAction(activity, BookShelfReceiver.ACTION_BOOKCASE);
        setResult(RESULT_OK);
        // Asked for by the reader's purchase panel with its chapter: back to the reader, which loads it anew.
        if (getIntent().hasExtra("EXTRA_CHAPTER_ID")) {
            startActivity(new Intent(this, ReaderActivity.class).putExtra("EXTRA_CHAPTER_ID",
                    getIntent().getLongExtra("EXTRA_CHAPTER_ID", -1)));
        }
        finish();
    }
}
