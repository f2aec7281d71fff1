package com.bravedor.reader.ui.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.bravedor.reader.R;
import com.bravedor.reader.app.other.AccountReceiver;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.app.other.BookShelfReceiver;
import com.bravedor.reader.app.ui.base.BaseActivity;
import com.bravedor.reader.cache.DiskCache;
import com.bravedor.reader.db.User;
import com.bravedor.reader.wxapi.WXEntryActivity;

/**
 * Binds the guest session to an existing account: LoginFragment signs in, and the account then
 * replaces the guest as the current user.
 */
public class BandActivity extends BaseActivity {

    /**
     * Only WeChat has a sign-in SDK in this app; QQ, Weibo and Baidu sign-in are not available.
     */
    View.OnClickListener QQclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showMessage("暂不支持QQ登录");
        }
    };

    View.OnClickListener WBclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showMessage("暂不支持微博登录");
        }
    };

    View.OnClickListener BDclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showMessage("暂不支持百度登录");
        }
    };

    View.OnClickListener WXclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WXEntryActivity.login(BandActivity.this);
        }
    };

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
        DiskCache.getInstance(this).putAsString("otype", otype);
        toast(R.string.login_success);
        App.saveUser(user);
        AccountReceiver.sendAccountChanged(activity, true);
        BookShelfReceiver.sendBookShelfAction(activity, BookShelfReceiver.ACTION_BOOKCASE);
        setResult(RESULT_OK);
        finish();
    }
}
