/*
 * Login form for account-and-password sign-in, hosted by BandActivity, which also supplies the
 * third-party login listeners. Two text watchers enable the login button only while both fields
 * are non-empty. A click runs validateInput, which trims and checks both fields and stores them in
 * account and password, and then login() sends those values. A response carrying a user is handed
 * to bandActivity.onLoginSuccess and the keyboard is hidden. The pending request is cancelled in
 * onDestroy.
 */
package com.bravedor.reader.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.loopj.android.http.RequestHandle;
import com.bravedor.reader.R;
import com.bravedor.reader.app.ui.FindPasswordActivity;
import com.bravedor.reader.app.ui.base.LoadingBaseFragment;
import com.bravedor.reader.db.User;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.response.UserResponse;
import com.bravedor.reader.util.AndroidUtils;

import java.util.Timer;
import java.util.TimerTask;

public class LoginFragment extends LoadingBaseFragment {
    private EditText accountInput;
    private EditText passwordInput;
    private View loginButton;
    private View qqButton;
    private View weiboButton;
    private View weixinButton;
    private View baiduButton;
    /**
     * Set in initData by casting the host activity, so the fragment must be attached to a
     * BandActivity or initData throws ClassCastException.
     */
    private BandActivity bandActivity;
    /**
     * Written by validateInput and read by login(), so login() must run only after validateInput
     * has returned true.
     */
    private String account;
    private String password;
    private ApiClient apiClient;

    private ResponseCallback<UserResponse> loginCallback;
    private RequestHandle loginRequest;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_band2;
    }

    @Override
    protected void initViews(View view) {
        accountInput = findView(R.id.etaccount);
        passwordInput = findView(R.id.etpassword);
        loginButton = findView(R.id.btnlogin);
        qqButton = findView(R.id.vqq);
        baiduButton = findView(R.id.vbaidu);
        weiboButton = findView(R.id.vwebo);
        weixinButton = findView(R.id.vweixin);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The QQ button stays visible only when the app's package name equals this literal; the
        // weibo and baidu buttons are hidden in every case.
        if(!activity.getPackageName().equals("com.bravedor.reader")){
            qqButton.setVisibility(View.GONE);
        }
        weiboButton.setVisibility(View.GONE);
        baiduButton.setVisibility(View.GONE);
        bandActivity = (BandActivity) activity;

        // Starts disabled because both fields are empty at start; the watchers below change this
        // as text is typed.
        loginButton.setBackgroundResource(R.drawable.btn_disabled);
        loginButton.setClickable(false);
        loginButton.setOnClickListener(loginClickListener);
        ((View) findView(R.id.vforgot)).setOnClickListener(loginClickListener);
        // The host activity owns the third-party login handlers; this fragment only wires them to
        // its buttons.
        qqButton.setOnClickListener(bandActivity.qqLoginListener);
        weiboButton.setOnClickListener(bandActivity.weiboLoginListener);
        baiduButton.setOnClickListener(bandActivity.baiduLoginListener);
        weixinButton.setOnClickListener(bandActivity.weixinLoginListener);

        apiClient = ApiClient.getInstance(activity);

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Enables the button when both raw texts are non-empty; whitespace counts, so "
                // " enables it, but validateInput rejects it after trimming.
                if (accountInput.getText().toString() == null
                        || accountInput.getText().toString().equals("")
                        || passwordInput.getText().toString() == null
                        || passwordInput.getText().toString().equals("")) {
                    loginButton.setBackgroundResource(R.drawable.btn_disabled);
                    loginButton.setClickable(false);
                } else {
                    loginButton.setBackgroundResource(R.drawable.btn_pink);
                    loginButton.setClickable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Same check as in the password watcher, so typing in either field updates the
                // button.
                if (accountInput.getText().toString() == null
                        || accountInput.getText().toString().equals("")
                        || passwordInput.getText().toString() == null
                        || passwordInput.getText().toString().equals("")) {
                    loginButton.setBackgroundResource(R.drawable.btn_disabled);
                    loginButton.setClickable(false);
                } else {
                    loginButton.setBackgroundResource(R.drawable.btn_pink);
                    loginButton.setClickable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    @Override
    public void onDestroy() {
        // Cancels an unfinished login so its callback does not act on the destroyed fragment.
        RequestCanceller.cancel(loginRequest);
        super.onDestroy();
    }

    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnlogin:
                    // login() runs only when validation passes, since it reads the account and
                    // password fields that validateInput sets.
                    if (validateInput()) {
                        login();
                        // Toggle the soft keyboard shortly after the login request is sent
                        final Timer timer = new Timer();
                        // The task runs once on the Timer's background thread after 10 ms, then
                        // cancels the timer so that thread ends.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                InputMethodManager imm = (InputMethodManager) bandActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                timer.cancel();
                            }
                        }, 10);
                    }
                    break;
                case R.id.vforgot:
                    openFindPassword();
                    break;


            }
        }
    };

    private void openFindPassword() {
        startActivity(new Intent(activity, FindPasswordActivity.class));
    }

    private boolean validateInput() {
        // Values are trimmed before checking and stored trimmed; e.g. " abc " becomes "abc",
        // length 3, which fails with account_invalide_hint.
        account = accountInput.getText().toString().trim();
        if (AndroidUtils.isEmpty(account)) {
            accountInput.setError(getString(R.string.account_empty_hint));
            accountInput.requestFocus();
            return false;
        }

        // Checks run account first, then password; only the first failing field gets the error
        // text and focus.
        if (account.length() < 6) {
            accountInput.setError(getString(R.string.account_invalide_hint));
            accountInput.requestFocus();
            return false;
        }

        password = passwordInput.getText().toString().trim();
        if (AndroidUtils.isEmpty(password)) {
            passwordInput.setError(getString(R.string.password_empty_hint));
            passwordInput.requestFocus();
            return false;
        }

        if (password.length() < 6) {
            passwordInput.setError(getString(R.string.password_invalide_hint));
            passwordInput.requestFocus();
            return false;
        }

        return true;
    }

    private void login() {
        if (!checkNetwork()) {
            return;
        }

        loginCallback = new ResponseCallback<UserResponse>(activity, UserResponse.class) {
            @Override
            public void onStart() {
                super.onStart();
                // The progress dialog stays up until onFinish dismisses it.
                showProgressDialog(getString(R.string.login_process_));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }

            // Overrides onSuccess with an empty body and no super call, so the base class's
            // onSuccess handling is skipped here; the result is handled in onResponse.
            @Override
            public void onSuccess(UserResponse response) {

            }

            @Override
            public void onResponse(UserResponse response) {
                super.onResponse(response);

                // With null data nothing happens here and the form stays open.
                if (response.getData() != null) {
                    User user = response.getData();
                    bandActivity.onLoginSuccess(user, "0");
                    // Hides the keyboard using both fields' window tokens, whichever field had
                    // focus.
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
                }


            }
        };

        // account and password here are the trimmed values stored by validateInput.
        loginRequest = apiClient.login(account, password, loginCallback);
    }


}
