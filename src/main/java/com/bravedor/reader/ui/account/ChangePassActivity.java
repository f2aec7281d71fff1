/*
 * Sets a new password for an account reached through phone verification. The caller passes the
 * phone number, SMS code and user id as extras, and the old-password field is hidden. Tapping the
 * confirm view validates the new and repeated password, then sends everything to the server. A
 * response carrying a user saves it as the logged-in user, opens the main reader screen and
 * broadcasts a bookshelf refresh; a response without one shows a failure message. The request
 * handle is kept so onDestroy can cancel it.
 */
package com.bravedor.reader.ui.account;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.bravedor.reader.R;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.app.other.BookShelfReceiver;
import com.bravedor.reader.app.ui.base.BaseActivity;
import com.bravedor.reader.db.User;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.response.UserResponse;
import com.bravedor.reader.ui.XiaoShuoActivity;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.widget.EditVisibility;

public class ChangePassActivity extends BaseActivity {

    private ApiClient api;

    private EditText oldPasswordEdit, passwordEdit, confirmEdit;
    private EditVisibility oldPasswordVisibility, passwordVisibility,
            confirmVisibility;
    private View confirmView;

    /**
     * telephone, verifyCode and userId come from intent extras in initData and are sent unchanged
     * with the reset request.
     */
    private String oldPassword, newPassword, confirmPassword, telephone, verifyCode;
    private ResponseCallback<UserResponse> userCallback;
    private com.loopj.android.http.RequestHandle request;

    private long userId;

    /**
     * Checks in order and stops at the first failure, marking and focusing only that field: new
     * password empty, shorter than 6, same as the old one, then confirmation empty or different.
     * Both values are trimmed, so "abc123 " and " abc123" count as equal, while "abc12" fails the
     * length check.
     */
    private boolean validateInput() {
        newPassword = passwordEdit.getText().toString().trim();
        if (AndroidUtils.isEmpty(newPassword)) {
            passwordEdit.setError(getString(R.string.password_empty_hint));
            passwordEdit.requestFocus();
        } else if (newPassword.length() < 6) {
            passwordEdit.setError(getString(R.string.password_invalide_hint));
            passwordEdit.requestFocus();
        } else if (newPassword.equals(oldPassword)) {
            passwordEdit.setError(getString(R.string.oldpassword_password_same_hint));
            passwordEdit.requestFocus();
        } else {
            confirmPassword = confirmEdit.getText().toString().trim();
            if (AndroidUtils.isEmpty(confirmPassword)) {
                confirmEdit.setError(getString(R.string.password_empty_hint));
                confirmEdit.requestFocus();
            } else if (!newPassword.equals(confirmPassword)) {
                confirmEdit.setError(getString(R.string.cpassword_invalide_hint));
                confirmEdit.requestFocus();
            } else {

                return true;

            }
        }

        return false;
    }

    private void resetPassword() {
        if (!networkAvailable())
            return;
        this.userCallback = new ResponseCallback<UserResponse>(activity, UserResponse.class) {
            @Override
            public void onFailure(UserResponse response) {
                super.onFailure(response);
            }

            @Override
            public void onSuccess(UserResponse response) {
                super.onSuccess(response);
                // A missing user payload counts as failure: the user gets a message and the screen
                // closes.
                if (response.getData() != null) {
                    saveUserAndGoHome(response.getData());
                } else {
                    showMessage("修改失败");
                    finish();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                showProgress();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideProgress();
                // Closes the screen once the request finishes, including after a failure.
                finish();
            }
        };
        // The handle is stored in request so onDestroy can cancel it if the screen closes first.
        request = api.resetPassword(telephone
                , verifyCode
                , newPassword
                , userId
                , userCallback);
    }

    /**
     * Saves the user before starting the main screen so it opens logged in, passes "item" = "4" to
     * it, and broadcasts ACTION_BOOKCASE so the bookshelf reloads.
     */
    void saveUserAndGoHome(User user) {
        toast(R.string.login_success);
        App.saveUser(user);
        Intent intent = new Intent(this, XiaoShuoActivity.class);
        intent.putExtra("item", "4");
        startActivity(intent);
        BookShelfReceiver.sendBookShelfAction(activity, BookShelfReceiver.ACTION_BOOKCASE);
        finish();
    }

    @Override
    protected boolean showBackButton() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_changepassword;
    }

    @Override
    protected void initView() {
        oldPasswordEdit = findView(R.id.etoldpassword);
        passwordEdit = findView(R.id.etpassword);
        confirmEdit = findView(R.id.etcpassword);
        oldPasswordVisibility = findView(R.id.evopassword);
        oldPasswordVisibility.setEditText(oldPasswordEdit);
        passwordVisibility = findView(R.id.evpassword);
        passwordVisibility.setEditText(passwordEdit);
        confirmVisibility = findView(R.id.evcpassword);
        confirmVisibility.setEditText(confirmEdit);
        confirmView = findViewById(R.id.vconfirm);
        // Only the new-password and confirmation rows are used here.
        oldPasswordEdit.setVisibility(View.GONE);
        oldPasswordVisibility.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        initToolbar();
        setTitleText("修改密码");
        Intent intent = getIntent();
        // A missing id extra defaults to 0.
        telephone = intent.getStringExtra("tel");
        verifyCode = intent.getStringExtra("code");
        userId = intent.getLongExtra("id", 0);
        api = ApiClient.getInstance(activity);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput())
                    resetPassword();
            }
        });
    }

    @Override
    public void onDestroy() {

        // Hands the saved request handle to RequestCanceller before the activity is torn down.
        RequestCanceller.cancel(this.request);
        super.onDestroy();
    }
}
