/*
 * Drives the account-and-password login screen shown inside LoginActivity. initData wires the
 * buttons, prefills the account and avatar, and hides some third-party login entries. A login tap
 * runs validateInput, which stores the trimmed account and password in fields, and then login,
 * which sends them through ApiClient. Its callback shows a progress dialog for the request's
 * lifetime. On success it saves the user's oType under "otype", hands the user to
 * LoginActivity.onLoginSuccess and hides the keyboard. initData must run before any click, because
 * it sets loginActivity and apiClient, which the handlers use; onDestroy cancels any pending
 * request.
 */
package com.bravedor.reader.ui.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.bravedor.reader.R;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.app.ui.base.LoadingBaseFragment;
import com.bravedor.reader.db.User;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.response.UserResponse;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.ImageLoaderUtils;
import com.bravedor.reader.widget.EditVisibility;

import java.util.Timer;
import java.util.TimerTask;

public class LoginFragment2 extends LoadingBaseFragment {

    private ImageView avatarView;
    private EditText accountInput, passwordInput;
    private EditVisibility passwordToggle;
    private View loginButton, forgotView, registerView, qqView, weiboView, baiduView, weixinView;

    /**
     * Set in initData by casting the host activity, so this fragment works only inside a
     * LoginActivity; click handlers and the login callback call back into it.
     */
    private LoginActivity loginActivity;
    private ApiClient apiClient;

    /**
     * Both values are written by validateInput with trimmed text. login reads them only after
     * validateInput has returned true.
     */
    private String account;
    private String password;
    /**
     * Kept so onDestroy() can cancel the login request that is in flight.
     */
    private com.loopj.android.http.RequestHandle request;
    /**
     * A new callback is built on each login call and replaces the one held here.
     */
    private ResponseCallback<UserResponse> loginCallback;

    public static LoginFragment2 newInstance() {
        return new LoginFragment2();
    }

    /**
     * Shared by the login button, the forgot link and the register link; the switch on view id
     * picks the action, and any other id does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnlogin:
                    // login runs only when both fields pass; a failed check leaves an error on the
                    // failing field and moves focus there.
                    if (validateInput()) {
                        login();

                        // About 10 ms later, toggles the soft keyboard on the Timer's background
                        // thread; the task cancels its own Timer so the thread ends after this one
                        // run.
                        Timer timer = new Timer();//实例化Timer类
                        timer.schedule(new TimerTask() {
                            public void run() {
                                InputMethodManager inputMethodManager = (InputMethodManager)loginActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                timer.cancel();

                            };
                        }, 10);//10毫秒后执行TimerTask的run方法

                    }
                    break;
                case R.id.vforgot:
                    openChangePassword();
                    break;
                case R.id.vregister:
                    loginActivity.showRegister(null);
                    break;
            }
        }
    };

    /**
     * Opens ChangePassWordActivity as a separate screen rather than swapping fragments inside
     * LoginActivity.
     */
    private void openChangePassword(){
        Intent intent = new Intent(activity, ChangePassWordActivity.class);
        startActivity(intent);
    }

    /**
     * Checks the account first and then the password, stopping at the first problem: empty, or
     * shorter than 6 characters after trimming. For example, account "abc12" (5 characters) gets
     * account_invalide_hint, and the password is never read. Returns true only when both are at
     * least 6 characters.
     */
    private boolean validateInput() {
        account = accountInput.getText().toString().trim();
        if (AndroidUtils.isEmpty(account)) {
            accountInput.setError(getString(R.string.account_empty_hint));
            accountInput.requestFocus();
        } else if (account.length() < 6) {
            accountInput.setError(getString(R.string.account_invalide_hint));
            accountInput.requestFocus();
        } else {
            password = passwordInput.getText().toString().trim();
            if (AndroidUtils.isEmpty(password)) {
                passwordInput.setError(getString(R.string.password_empty_hint));
                passwordInput.requestFocus();
            } else if (password.length() < 6) {
                passwordInput.setError(getString(R.string.password_invalide_hint));
                passwordInput.requestFocus();
            } else {
                return true;
            }
        }
        return false;
    }

    private void login() {
        // With no network, no callback is created and no request is sent.
        if (!checkNetwork()) {
            return;
        }
        loginCallback = new ResponseCallback<UserResponse>(activity, UserResponse.class) {
            @Override
            public void onError(UserResponse response) {
            }
            @Override
            public void onSuccess(UserResponse response) {
                super.onSuccess(response);
                // A success with no data does nothing: no preference write, no hand-off and no
                // keyboard change.
                if (response.getData() != null) {
                    User user = response.getData();
                    // The value is stored as a string, so an oType of 0 becomes "0". initData
                    // compares the "otype" key it reads from loginActivity.preferences against
                    // "0".
                    SharedPreferences oTypePrefs = loginActivity.getSharedPreferences("oType", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor=oTypePrefs.edit();
                    editor.putString("otype", user.getoType()+"");
                    editor.apply();

                    // The user goes to the activity first; the keyboard is hidden afterwards.
                    loginActivity.onLoginSuccess(user);

                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // 隐藏软键盘
                    imm.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
                    // Both fields' window tokens are passed, so the keyboard closes whichever
                    // field had focus.
                    imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
                }
            }
            @Override
            public void onStart() {
                super.onStart();
                // The outer-class qualifier names the fragment's getString(...), not one of
                // the callback's own methods.
                showProgressDialog(LoginFragment2.this.getString(R.string.login_process_));
            }
            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }
        };

        request = apiClient.login(account, password, loginCallback);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    public String getPageName() {
        return "登录";
    }

    @Override
    protected void initViews(View view) {
        // Only looks views up; passwordToggle is bound to passwordInput here, and listeners are
        // attached later in initData.
        avatarView = findView(R.id.ivavatar);
        accountInput = findView(R.id.etaccount);
        passwordInput = findView(R.id.etpassword);
        passwordToggle = findView(R.id.evpassword);
        passwordToggle.setEditText(passwordInput);
        loginButton = findView(R.id.btnlogin);
        forgotView = findView(R.id.vforgot);
        registerView = findView(R.id.vregister);
        qqView = findView(R.id.vqq);
        weiboView = findView(R.id.vwebo);
        baiduView = findView(R.id.vbaidu);
        weixinView = findView(R.id.vweixin);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // QQ login is hidden unless the package name is exactly com.bravedor.reader. Weibo and
        // Baidu are hidden in every case, and WeChat stays visible.
        if (!activity.getPackageName().equals("com.bravedor.reader")){
            qqView.setVisibility(View.GONE);
        }
        weiboView.setVisibility(View.GONE);
        baiduView.setVisibility(View.GONE);
        loginActivity = (LoginActivity)activity;
        loginButton.setOnClickListener(clickListener);
        forgotView.setOnClickListener(clickListener);
        registerView.setOnClickListener(clickListener);

        // Third-party entries use LoginActivity's listeners rather than clickListener.
        qqView.setOnClickListener(loginActivity.qqLoginListener);
        weiboView.setOnClickListener(loginActivity.weiboLoginListener);
        baiduView.setOnClickListener(loginActivity.baiduLoginListener);
        weixinView.setOnClickListener(loginActivity.weixinLoginListener);

        apiClient = ApiClient.getInstance(activity);

        // Prefill comes from the arguments only when both account and avatar are non-null and
        // non-empty. Otherwise it falls back to the current user.
        String account = "";
        String avatar = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            account = bundle.getString("account");
            avatar = bundle.getString("avatar");
        }
        // A null or empty avatar URI shows img_comment_avatar instead.
        DisplayImageOptions options= new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.img_comment_avatar).build();

        if (account != null && !account.equals("") && avatar != null && !avatar.equals("")) {
            accountInput.setText(account);
            // Places the cursor after the prefilled text.
            accountInput.setSelection(accountInput.getText().length());

            ImageLoaderUtils.displayDefaultImageWithOptions(avatar, avatarView, options);

        } else {
            // The avatar is shown only for a uid above 0. The account is prefilled only when the
            // stored otype is "0" and uid is above 0; a missing otype defaults to "99" and skips
            // the prefill.
            User user = App.getCurrentUser();
            Long uid = user.getUid();
            if(uid!=null&&uid>0){
                ImageLoaderUtils.displayDefaultImageWithOptions(user.getAvatar(), avatarView, options);
            }

            String otype = loginActivity.preferences.getString("otype", "99");

            if(otype.equals("0")){
                if(uid!=null&&uid>0){
                    accountInput.setText(user.getAccount());
                    accountInput.setSelection(accountInput.getText().length());
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the last login request before the fragment goes away.
        RequestCanceller.cancel(request);
        super.onDestroy();
    }
}
