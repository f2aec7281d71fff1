/*
 * Lets a logged-in user attach a phone number to the account in two steps: request an SMS code for
 * the number, then send the number and code together. The phone field's watcher shows or hides a
 * clear icon. The code field's watcher enables the bind button only when three things hold: a code
 * request has succeeded, the number passes isMobileNO, and the code has exactly six characters. A
 * successful code request stores the server's verification record, and its id goes out with the
 * bind request. A successful bind copies the phone, VIP money and diamonds into the saved login
 * user, then either hands the number back to the caller or shows the reward flow.
 */
package com.bravedor.reader.ui.account;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bravedor.reader.R;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.app.ui.base.BaseActivity;
import com.bravedor.reader.db.User;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.model.SignData;
import com.bravedor.reader.model.YanZheng;
import com.bravedor.reader.response.SignResponse;
import com.bravedor.reader.response.YanZhengResponse;
import com.bravedor.reader.widget.RewardDialog;

public class BandPhoneActivity extends BaseActivity {

    private EditText phoneEdit, codeEdit;

    private ImageView clearIcon;

    private Button bindButton, getCodeButton;

    /**
     * Verification record from the last successful code request; bindPhone sends its id, so the
     * bind step depends on a code having been requested first.
     */
    YanZheng verifyData;
    /**
     * Payload of a successful bind; onBindSuccess reads its reward amount to choose between
     * closing and showing the reward dialog.
     */
    SignData signData;

    /**
     * Read from the "isResult" extra; when true, onBindSuccess returns the number to the caller
     * through setResult before finishing.
     */
    boolean fromResult = false;
    /**
     * Turns true only after a code request reports Success, and is one of the conditions the code
     * watcher checks before enabling the bind button.
     */
    private boolean codeSent = false;
    /**
     * Seconds left on the code button, starting at 60. A failed code request sets it to -1 so the
     * next tick ends the countdown at once.
     */
    int countdown = 60;

    /**
     * matches() requires the whole string to fit the pattern, so leading or trailing spaces fail.
     * For example, "13000000000" passes, while "12000000000" (second digit 2) and any 10-digit
     * string do not. Null or empty input returns false before the regex runs.
     */
    public static boolean isMobileNO(String mobiles) {
        if (TextUtils.isEmpty(mobiles))
            return false;
        String telRegex = "[1][3-9]\\d{9}";// 第1位为1，第2位为3到9之一，后面是9位数字
        return mobiles.matches(telRegex);
    }

    @Override
    protected boolean showBackButton() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bandphone;
    }

    @Override
    protected void initView() {
        phoneEdit = findView(R.id.phone_et);
        clearIcon = findView(R.id.guanbi_iv);
        codeEdit = findView(R.id.yanzheng_et);
        getCodeButton = findView(R.id.yanzheng_btn);
        bindButton = findView(R.id.band_btn);
    }

    @Override
    protected void initData() {
        initToolbar();
        setTitleText("绑定手机号");
        // The extra is optional; without it fromResult stays false and a successful bind ends with
        // the reward flow only.
        Intent data = getIntent();
        if (data != null) {
            fromResult = data.getBooleanExtra("isResult", false);
        }
        clearIcon.setVisibility(View.GONE);
        bindButton.setOnClickListener(clickListener);
        // This must come after setOnClickListener, because that call makes the view clickable
        // again; only the code field's watcher re-enables the button.
        bindButton.setClickable(false);
        bindButton.setBackgroundResource(R.drawable.btn_disabled);
        getCodeButton.setOnClickListener(clickListener);
        clearIcon.setOnClickListener(clickListener);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (phoneEdit.getText().toString() != null && !phoneEdit.getText().toString().equals("")) {
                    clearIcon.setVisibility(View.VISIBLE);
                } else {
                    clearIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // This check runs only when the code field changes. For example, after a
                // successful request for a valid number, typing the sixth code digit enables the
                // button and deleting one disables it again.
                if (codeSent && phoneEdit.getText().toString() != null && isMobileNO(phoneEdit.getText().toString())
                        && codeEdit.getText().toString() != null && codeEdit.getText().toString().length() == 6) {
                    bindButton.setClickable(true);
                    bindButton.setBackgroundResource(R.drawable.btn_pink);
                } else {
                    bindButton.setClickable(false);
                    bindButton.setBackgroundResource(R.drawable.btn_disabled);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Nulling the field stops the countdown, because each tick posts the next one only while
        // countdownHandler is non-null.
        if (countdownHandler != null) {
            countdownHandler = null;
        }
        fromResult = false;
        codeSent = false;
        super.onDestroy();
    }

    // 获取验证码按钮的倒计时
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Each what-0 message is one tick, one second apart. From 60 the button shows
                    // 59s, 58s, down to 0s, and the tick after 0s restores the label and makes it
                    // clickable. A countdown of -1 jumps straight to that reset.
                    if (countdown > 0) {
                        countdown--;
                        getCodeButton.setText(countdown + "s");
                        getCodeButton.setClickable(false);
                        if (countdownHandler != null) {
                            countdownHandler.sendEmptyMessageDelayed(0, 1000);
                        }
                    } else {
                        countdown = 60;
                        getCodeButton.setText("获取验证码");
                        getCodeButton.setClickable(true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Sends each click, by view id, to the code request, the field clear or the bind
            // action.
            switch (v.getId()) {
                case R.id.yanzheng_btn:
                    requestVerifyCode();
                    break;
                case R.id.guanbi_iv:
                    phoneEdit.setText("");
                    break;
                case R.id.band_btn:
                    bindPhone();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Needs a valid number and a network connection; otherwise it shows a toast and sends no
     * request.
     */
    protected void requestVerifyCode() {
        if (phoneEdit.getText().toString() != null && isMobileNO(phoneEdit.getText().toString())) {
            if (!networkAvailable())
                Toast.makeText(activity, "请检查网络连接", Toast.LENGTH_SHORT).show();
            else {
                // Disabled at once so a second tap cannot start another request before the
                // countdown ticks take over.
                getCodeButton.setClickable(false);
                ApiClient.getInstance(activity).sendVerifyCode(phoneEdit.getText().toString(), 1, new ResponseCallback<YanZhengResponse>(activity, YanZhengResponse.class) {
                    @Override
                    public void onSuccess(YanZhengResponse response) {
                        if (response.Success) {
                            verifyData = response.getData();
                            codeSent = true;
                        }
                    }

                    @Override
                    public void onFailure(YanZhengResponse response) {
                        // Lets the next pending tick reset the button, so the user can request a
                        // code again.
                        countdown = -1;
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onStart() {
                        // The countdown starts when the request starts, not when it succeeds; the
                        // first tick arrives one second later.
                        countdownHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                });
            }
        } else {
            Toast.makeText(activity, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks run in order: a valid number, then a non-empty code, then the network. Without a
     * network it returns without any message.
     */
    protected void bindPhone() {
        if (phoneEdit.getText().toString() != null && isMobileNO(phoneEdit.getText().toString())) {
            if (codeEdit.getText().toString() == null || codeEdit.getText().toString().equals("")) {
                Toast.makeText(activity, "请输入验证码", Toast.LENGTH_SHORT).show();
            } else {
                if (!networkAvailable())
                    return;
                else {
                    ApiClient.getInstance(activity).bindPhone(verifyData.getId(), phoneEdit.getText().toString(), codeEdit.getText().toString(),
                            new ResponseCallback<SignResponse>(activity, SignResponse.class) {

                                @Override
                                public void onSuccess(SignResponse response) {
                                    // Needs both Success and a non-null payload; otherwise the
                                    // screen stays as it is.
                                    if (response.Success && response.getData() != null) {
                                        signData = response.getData();
                                        // 保存用户信息
                                        User user = App.getLoginUser();
                                        // Updates the stored login user so other screens see the
                                        // new phone and balances; the server's amounts are cast to
                                        // long.
                                        user.setTelphone(phoneEdit.getText().toString());
                                        user.setVipMoney((long) signData.getVipMoney());
                                        user.setDiamonds((long) signData.getDiamonds());
                                        App.saveUser(user);
                                        onBindSuccess();
                                    }
                                }

                                @Override
                                public void onFailure(SignResponse response) {
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                }

                                @Override
                                public void onStart() {
                                    super.onStart();
                                }
                            });
                }

            }
        } else {
            Toast.makeText(activity, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        }
    }

    protected void onBindSuccess() {
        if (fromResult) {
            Intent intent = new Intent();
            intent.putExtra("shoujihao", phoneEdit.getText().toString());
            setResult(1, intent);
            // finish() does not return, so the toast below still runs; the closing screen shows
            // no reward dialog.
            finish();
        }
        Toast.makeText(activity, "绑定成功", Toast.LENGTH_SHORT).show();
        final RewardDialog rewardDialog = new RewardDialog(activity);
        // With a zero reward the screen simply closes. Any other amount, such as 5, shows the
        // reward dialog with that amount and leaves the screen open.
        if (signData != null && !isFinishing()) {
            if (signData.getReceiveMoney() == 0) {
                finish();
            } else {
                rewardDialog.showReward(signData.getReceiveMoney());
                rewardDialog.show();
            }
        }
    }
}
