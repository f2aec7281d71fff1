/*
 * Collects an account, password and confirmation for a new account and submits them through
 * ApiClient.register. validateInput fills the account, password and confirmPassword fields, and
 * register sends them with a loading dialog shown for the request's lifetime. Before its network
 * check, register writes "0" under "otype" both to DiskCache and to the "oType" preferences opened
 * in initData, so initData must run first. A successful response with data goes to
 * LoginActivity.onLoginSuccess, just as a login does. onDestroy cancels the request.
 */
package com.bravedor.reader.ui.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;

import com.bravedor.reader.R;
import com.bravedor.reader.app.ui.base.LoadingBaseFragment;
import com.bravedor.reader.cache.DiskCache;
import com.bravedor.reader.db.User;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.response.UserResponse;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.widget.EditVisibility;

public class RegisterFragment extends LoadingBaseFragment {

    /**
     * Opened in initData on the "oType" file; it stays null until then, and register writes to it.
     */
    SharedPreferences sharedPreferences;

	private ImageView avatarView;
	private EditText accountInput, passwordInput, confirmInput;
	private EditVisibility passwordToggle, confirmToggle;
	private View loginLinkView, registerButton, qqView, weiboView, baiduView, weixinView;

    private LoginActivity loginActivity;
	private ApiClient apiClient;

	private String account;
	private String password;
	private String confirmPassword;
	private com.loopj.android.http.RequestHandle request;
	private ResponseCallback<UserResponse> registerCallback;


	public static RegisterFragment newInstance() {
		return new RegisterFragment();
	}

	/**
	 * Handles the register button and the link back to login; any other id does nothing.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnregister:
				if (validateInput()) {
					register();
				}
				break;
			case R.id.vlogin:
				// Hands over to LoginActivity.showLogin with a null argument.
				loginActivity.showLogin(null);
				break;
			}
		}
	};

	/**
	 * Applies the login screen's account and password rules, then requires a non-empty
	 * confirmation equal to the password. Both are trimmed first, so "secret1 " matches "secret1",
	 * while "secret1" against "secret2" sets cpassword_invalide_hint on confirmInput. Returns true
	 * only if every check passes.
	 */
	private boolean validateInput() {

		account = accountInput.getText().toString().trim();
		if (AndroidUtils.isEmpty(account)) {//账号为空
			accountInput.setError(getString(R.string.account_empty_hint));
			accountInput.requestFocus();
		} else if (account.length() < 6) {//账号小于6位
			accountInput.setError(getString(R.string.account_invalide_hint));
			accountInput.requestFocus();
		} else {
			password = passwordInput.getText().toString().trim();
			if (AndroidUtils.isEmpty(password)) {
				passwordInput.setError(getString(R.string.password_empty_hint));
				passwordInput.requestFocus();
			} else if (password.length() < 6) {//密码小于6位
				passwordInput.setError(getString(R.string.password_invalide_hint));
				passwordInput.requestFocus();
			} else {
				confirmPassword = confirmInput.getText().toString().trim();
				if (AndroidUtils.isEmpty(confirmPassword)) {
					confirmInput.setError(getString(R.string.password_empty_hint));
					confirmInput.requestFocus();
				} else if (!password.equals(confirmPassword)) {
					confirmInput.setError(getString(R.string.cpassword_invalide_hint));
					confirmInput.requestFocus();
				} else {
					return true;
				}
			}
		}

		return false;
	}

	private void register() {

        // These writes happen on every valid tap, even when checkNetwork then returns without
        // sending anything.
        DiskCache diskCache = DiskCache.getInstance(activity);
        diskCache.putAsString("otype", "0");
        Log.i("======ACache=====", "======ACache==" + diskCache);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("otype", "0");
        editor.apply();
		if (!checkNetwork()) {
			return;
		}

		registerCallback = new ResponseCallback<UserResponse>(activity, UserResponse.class) {
			// Empty body, so ResponseCallback's own onError is not called from here.
			@Override
			public void onError(UserResponse response) {
			}
			@Override
			public void onSuccess(UserResponse response) {
				super.onSuccess(response);
				// Success without data does nothing; with data, the new user is treated as logged
				// in.
				if (response.getData() != null) {
					User user = response.getData();
					loginActivity.onLoginSuccess(user);
				}
			}
			@Override
			public void onStart() {
				super.onStart();
				showLoadingDialog();
			}
			@Override
			public void onFinish() {
				super.onFinish();
				dismissLoadingDialog();
			}
		};
		// Kept so onDestroy() can cancel it. The confirmation is sent along with the password.
		request = apiClient.register(account, password, confirmPassword, registerCallback);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_register;
	}

	@Override
	public String getPageName() {
		return "注册";
	}

	@Override
	protected void initViews(View view) {
		avatarView = findView(R.id.ivavatar);
		accountInput = findView(R.id.etaccount);
		passwordInput = findView(R.id.etpassword);
		confirmInput = findView(R.id.etcpassword);
		passwordToggle = findView(R.id.evpassword);
		passwordToggle.setEditText(passwordInput);
		confirmToggle = findView(R.id.evcpassword);
		confirmToggle.setEditText(confirmInput);
		loginLinkView = findView(R.id.vlogin);
		registerButton = findView(R.id.btnregister);

		qqView = findView(R.id.vqq);
		weiboView = findView(R.id.vwebo);
		baiduView = findView(R.id.vbaidu);
		weixinView = findView(R.id.vweixin);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
        loginActivity = (LoginActivity)activity;
		// Weibo and Baidu are hidden; unlike the login screen, QQ stays visible whatever the
		// package name.
		weiboView.setVisibility(View.GONE);
		baiduView.setVisibility(View.GONE);
		loginLinkView.setOnClickListener(clickListener);
		registerButton.setOnClickListener(clickListener);

        // Third-party entries reuse LoginActivity's listeners, the same ones the login screen
        // attaches.
        qqView.setOnClickListener(loginActivity.qqLoginListener);
        weiboView.setOnClickListener(loginActivity.weiboLoginListener);
        baiduView.setOnClickListener(loginActivity.baiduLoginListener);
        weixinView.setOnClickListener(loginActivity.weixinLoginListener);

        // Must be set before any register tap, because register writes to it.
        sharedPreferences=activity.getSharedPreferences("oType", Context.MODE_PRIVATE);

		apiClient = ApiClient.getInstance(activity);
	}

	@Override
	public void onDestroy() {
		// Cancels the register request held since the last submit.
		RequestCanceller.cancel(request);
		super.onDestroy();
	}
}
