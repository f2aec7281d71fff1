/*
 * Collects a complaint or suggestion as a book title plus a body of at most 100 characters and
 * sends both to the server. A text watcher keeps a live character count and cuts anything past 100
 * with a warning toast. The submit button checks the title first and then the body, prompting for
 * whichever is blank; submit() then checks the network before calling ApiClient, and success shows
 * a confirmation toast.
 */
package com.bravedor.reader.ui.help;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravedor.reader.R;
import com.bravedor.reader.app.ui.base.BaseActivity;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.response.StringResponse;
import com.bravedor.reader.response.base.Response;
import com.bravedor.reader.util.AndroidUtils;

/**
 * 投诉建议界面
 */
public class TouShuActivity extends BaseActivity {
    private EditText titleEdit;
    private EditText contentEdit;
    private TextView countView;
    private Button submitButton;
    /**
     * Body length as of the last edit within the limit; it is not updated on the truncation path.
     */
    int textLength = 0;

    @Override
    protected boolean showBackButton() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_toushu;
    }

    @Override
    protected void initView() {
        titleEdit = findView(R.id.booktitle_et);
        contentEdit = findView(R.id.content_et);
        countView = findView(R.id.num_tv);
        submitButton = findView(R.id.jubao_btn);
    }

    @Override
    protected void initData() {
        initToolbar();
        setTitleText("投诉建议");
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (contentEdit.getText().toString() != null && !contentEdit.getText().toString().equals("")) {
                    // Example: pasting 120 characters gives length 120 > 100, so the text is cut
                    // to its first 100, the counter reads 100 and a toast warns; setText fires
                    // this watcher again and the 100-character text then takes the else branch.
                    if (contentEdit.getText().toString().length() > 100) {
                        contentEdit.setText(contentEdit.getText().toString().substring(0, 100));
                        countView.setText("100");
                        Toast.makeText(activity, "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();
                    } else {
                        countView.setText("" + contentEdit.getText().toString().length());
                        textLength = contentEdit.getText().toString().length();
                    }
                } else {
                    // An empty body resets the counter to 0.
                    countView.setText("0");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter only hides the keyboard and consumes the action.
                // Actions with no key event, or other keys, fall through to default handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    AndroidUtils.hideKeyboard(contentEdit);
                    return true;
                }
                return false;
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is checked before the body, so with both blank only the title prompt
                // appears.
                if (titleEdit.getText().toString() != null && !titleEdit.getText().toString().equals("")) {
                    if (contentEdit.getText().toString() != null && !contentEdit.getText().toString().equals("")) {

                        submit();
                    } else {
                        Toast.makeText(activity, "请输入举报内容", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "请输入书名", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    protected void submit() {
        // Without a network a toast is shown and no request is sent.
        if (!networkAvailable()) {
            Toast.makeText(activity, "无网络", Toast.LENGTH_SHORT).show();
            return;
        }
        ApiClient.getInstance(activity).submitComplaint(titleEdit.getText().toString(), contentEdit.getText().toString(), new ResponseCallback(activity, StringResponse.class) {
            public void handleResult(StringResponse result) {
                super.onSuccess(result);
                // The toast is the only feedback; the form stays filled and the activity stays
                // open.
                Toast.makeText(activity, "提交成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Response result) {
                // The cast matches StringResponse.class, the type this callback was built with.
                handleResult((StringResponse)result);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

}
