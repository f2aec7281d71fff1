/*
 * Checks the typed feedback, sends it through ApiClient.sendFeedback and keeps the request in
 * pendingRequest so onDestroy can cancel it. The ResponseCallback hooks drive the form. onStart
 * disables the button and shows the loading dialog, and onFinish restores both. An accepted reply
 * clears the text and closes the activity, and a transport or HTTP failure shows a toast. A reply
 * whose Success is false falls through to ResponseCallback's default onFailure(T), which shows the
 * server's message.
 */
package com.bravedor.reader.ui.common;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bravedor.reader.R;
import com.bravedor.reader.app.ui.base.LoadingBaseFragment;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.response.StringResponse;
import com.bravedor.reader.util.AndroidUtils;
import com.loopj.android.http.RequestHandle;

import org.apache.http.Header;

/**
 * 意见反馈: sends what the user writes to the server and closes once it is accepted.
 */
public class FeedbackFragment extends LoadingBaseFragment {
    private EditText contentEdit;
    private Button submitButton;
    private RequestHandle pendingRequest;

    private void submit() {
        // The text is trimmed first, so input made only of spaces counts as empty. It then puts an
        // error on the field instead of being sent.
        String content = contentEdit.getText().toString().trim();
        if (AndroidUtils.isEmpty(content)) {
            contentEdit.setError("请输入反馈内容");
            contentEdit.requestFocus();
            return;
        }
        AndroidUtils.hideKeyboard(contentEdit);
        // When checkNetwork returns false, the submit ends with no request sent, so onStart never
        // runs and the button stays enabled.
        if (!checkNetwork()) {
            return;
        }
        pendingRequest = ApiClient.getInstance(activity).sendFeedback(content, new ResponseCallback<StringResponse>(activity, StringResponse.class) {
            @Override
            public void onSuccess(StringResponse response) {
                showToast("提交成功，感谢您的反馈");
                contentEdit.setText("");
                // The dialog goes before the page closes; onFinish can no longer reach it then.
                dismissLoadingDialog();
                activity.finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                // super only logs the status and the error; the toast here is what the user sees.
                super.onFailure(statusCode, headers, responseString, e);
                showToast("提交失败，请稍后再试");
            }

            @Override
            public void onStart() {
                submitButton.setEnabled(false);
                showLoadingDialog();
            }

            @Override
            public void onFinish() {
                submitButton.setEnabled(true);
                dismissLoadingDialog();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_feedback;
    }

    @Override
    public String getPageName() {
        return "意见反馈";
    }

    @Override
    protected boolean shouldShowNetworkError() {
        // The form stays on screen; a missing network is only a toast.
        return false;
    }

    @Override
    protected void initViews(View rootView) {
        contentEdit = findView(R.id.content_et);
        submitButton = findView(R.id.submit_btn);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancels a submit that is still pending when the page goes away.
        RequestCanceller.cancel(pendingRequest);
        super.onDestroy();
    }
}
