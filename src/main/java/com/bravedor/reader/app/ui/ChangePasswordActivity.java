/*
 * Changes the account password from three inputs. The confirm button runs validateInput, which
 * reads and trims each field into the oldPassword, newPassword and confirmPassword fields and
 * stops at the first bad one. Only when every check passes does requestPasswordChange send those
 * stored values through ApiClient.changePassword. On success any returned user is saved with
 * App.saveUser, a message is shown and the screen closes, with progress shown from onStart to
 * onFinish. The RequestHandle of the call is kept so onDestroy can cancel it.
 */
package com.bravedor.reader.app.ui;

import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.RequestHandle;
import com.bravedor.reader.R;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.app.ui.base.BaseActivity;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.response.UserResponse;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.widget.EditVisibility;

public class ChangePasswordActivity extends BaseActivity {
    private ApiClient passwordService;
    /**
     * Handle of the last change request, kept so onDestroy can cancel it; it stays unset until a
     * request is sent.
     */
    private RequestHandle request;

    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    /**
     * Each EditVisibility is bound to its matching input in initView through setEditText.
     */
    private EditVisibility oldPasswordVisibility;
    private EditVisibility newPasswordVisibility;
    
    private EditVisibility confirmPasswordVisibility;
    private View confirmButton;

    /**
     * Trimmed field values written by validateInput and read by requestPasswordChange, so
     * validation has to run before a request is built.
     */
    private String oldPassword;
    private String newPassword;
    private String confirmPassword;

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
        oldPasswordInput = findView(R.id.etoldpassword);
        newPasswordInput = findView(R.id.etpassword);
        confirmPasswordInput = findView(R.id.etcpassword);

        oldPasswordVisibility = findView(R.id.evopassword);
        oldPasswordVisibility.setEditText(oldPasswordInput);
        newPasswordVisibility = findView(R.id.evpassword);
        newPasswordVisibility.setEditText(newPasswordInput);
        confirmPasswordVisibility = findView(R.id.evcpassword);
        confirmPasswordVisibility.setEditText(confirmPasswordInput);

        confirmButton = findViewById(R.id.vconfirm);
    }

    @Override
    protected void initData() {
        initToolbar();
        setTitleText("修改密码");
        // Set here, before the click listener is attached, so the service is ready by the time a
        // request can be sent.
        passwordService = ApiClient.getInstance(activity);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless all three fields pass.
                if (validateInput()) {
                    requestPasswordChange();
                }
            }
        });
    }

    /**
     * Validates the three fields in order: old, new, confirm. The first
     * failure sets an error on that field, focuses it and returns false, so only one error shows
     * at a time. Values are trimmed, so "  abc123 " counts as six characters.
     */
    private boolean validateInput() {
        oldPassword = oldPasswordInput.getText().toString().trim();
        if (AndroidUtils.isEmpty(oldPassword)) {
            oldPasswordInput.setError(getString(R.string.password_empty_hint));
            oldPasswordInput.requestFocus();
            return false;
        } else if (oldPassword.length() < 6) {
            oldPasswordInput.setError(getString(R.string.password_invalide_hint));
            oldPasswordInput.requestFocus();
            return false;
        }

        newPassword = newPasswordInput.getText().toString().trim();
        if (AndroidUtils.isEmpty(newPassword)) {
            newPasswordInput.setError(getString(R.string.password_empty_hint));
            newPasswordInput.requestFocus();
            return false;
        } else if (newPassword.length() < 6) {
            newPasswordInput.setError(getString(R.string.password_invalide_hint));
            newPasswordInput.requestFocus();
            return false;
        } else if (newPassword.equals(oldPassword)) {
            // The comparison uses trimmed values, so an old "abc123" and a new "abc123 " count as
            // the same and end up here.
            newPasswordInput.setError(getString(R.string.oldpassword_password_same_hint));
            newPasswordInput.requestFocus();
            return false;
        }

        confirmPassword = confirmPasswordInput.getText().toString().trim();
        if (AndroidUtils.isEmpty(confirmPassword)) {
            confirmPasswordInput.setError(getString(R.string.password_empty_hint));
            confirmPasswordInput.requestFocus();
            return false;
        } else if (!newPassword.equals(confirmPassword)) {
            // equals is case-sensitive, so a confirmation of "Abc123" against a new value of
            // "abc123" ends up here.
            confirmPasswordInput.setError(getString(R.string.cpassword_invalide_hint));
            confirmPasswordInput.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Sends the change request using the values that validation stored in
     * the fields. If networkAvailable() is false, nothing is sent.
     */
    private void requestPasswordChange() {
        if (!networkAvailable()) {
            return;
        }
        // The callback is kept in a field as well as passed to the call.
        callback = new ResponseCallback<UserResponse>(activity, UserResponse.class) {
            @Override
            public void onError(UserResponse response) {

            }

            public void onSuccess(UserResponse response) {
                super.onSuccess(response);
                // The user is stored only when the response carries data; the message and finish
                // happen either way.
                if (response.getData() != null) {
                    App.saveUser(response.getData());
                }
                showMessage("修改成功");
                finish();
            };

            @Override
            public void onStart() {
                // The progress indicator is shown in onStart() and hidden in onFinish().
                super.onStart();
                showProgress();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideProgress();
            }
        };
        // All three values go to the server, the confirmation included.
        request = passwordService.changePassword(oldPassword, newPassword, confirmPassword, callback);
    }

    private ResponseCallback<UserResponse> callback;

    @Override
    public void onDestroy() {
        // Cancels the stored request before the base class teardown runs.
        RequestCanceller.cancel(request);
        super.onDestroy();
    }
}
