package com.bravedor.reader.ui.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.bravedor.reader.R;
import com.bravedor.reader.app.ui.base.BaseActivity;
import com.bravedor.reader.db.User;

/**
 * Binds the guest session to an existing account: LoginFragment signs in, and the account then
 * replaces the guest as the current user.
 */
public class BandActivity extends BaseActivity {

    View.OnClickListener qqLoginListener = LoginActivity.signInWith(this, "QQ");
    View.OnClickListener weiboLoginListener = LoginActivity.signInWith(this, "微博");
    View.OnClickListener baiduLoginListener = LoginActivity.signInWith(this, "百度");
    View.OnClickListener weixinLoginListener = LoginActivity.signInWith(this, "微信");

    @Override
    protected int getLayoutId() {
        return R.layout.activity_band;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        initToolbar();
        setTitleText("绑定账号");
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, LoginFragment.newInstance()).commit();
    }

    /**
     * otype is the account type as text ("0" for an account with password); it is kept in the
     * "oType" preferences and in DiskCache, where the settings screen reads it on logout.
     */
    public void onLoginSuccess(User user, String otype) {
        SharedPreferences.Editor editor = getSharedPreferences("oType", Context.MODE_PRIVATE).edit();
        editor.putString("otype", otype);
        editor.apply();
        LoginActivity.saveLogin(this, user, otype);
        finish();
    }
}
