/*
 * Recovers a forgotten password by phone, using the same layout as the bind screen. The user
 * requests an SMS code (type 2), then submits number and code for checking; on success
 * ChangePassActivity opens with the number, code and user id as extras. The code response's oType
 * decides the route. 0 stores the user id that the submit button requires. 99 stops handling. Any
 * other value marks a third-party account and offers to switch to the login screen. A Handler
 * counts the code button down once per second between requests.
 */
package com.bravedor.reader.ui.account;

import android.content.DialogInterface;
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
import com.bravedor.reader.app.ui.base.BaseActivity;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.model.YanZheng;
import com.bravedor.reader.response.StringResponse;
import com.bravedor.reader.response.YanZhengResponse;
import com.bravedor.reader.util.AndroidUtils;

public class ChangePassWordActivity extends BaseActivity {

    private EditText phoneEdit, codeEdit;

    private ImageView clearIcon;

    private Button submitButton, getCodeButton;

    private android.support.v7.app.AlertDialog dialog;
    YanZheng verifyData;

    boolean fromResult = false;
    /**
     * Seconds left on the code button, counted down from 60 and restored at zero. A value of -1,
     * set on failure or for a third-party account, ends the countdown on the next tick.
     */
    int countdown = 60;

    /**
     * Same rule as the bind screen: exactly 11 digits, starting 1 then 3 to 9, with the whole
     * string matched; null or empty returns false.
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
        // Uses the bind-phone layout; initData changes the title and the submit button's label.
        return R.layout.activity_bandphone;
    }

    // 第三方登录的账户，提示前往登录界面
    protected void showAccountTypeDialog(int accountType) {
        // Types 1 to 4 each get a message naming their third-party login; any other value leaves
        // the message empty, but the dialog still shows.
        String msg = "";
        if (accountType == 1) {
            msg = "该账户为qq登录,前往登录界面登录吧！";
        } else if (accountType == 2) {
            msg = "该账户为微博登录,前往登录界面登录吧！";
        } else if (accountType == 3) {
            msg = "该账户为百度登录,前往登录界面登录吧！";
        } else if (accountType == 4) {
            msg = "该账户为微信登录,前往登录界面登录吧！";
        }
        dialog = new android.support.v7.app.AlertDialog.Builder(activity).setMessage(msg).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ChangePassWordActivity.this.dialog.dismiss();
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming dismisses the dialog, closes this screen, opens login with
                // EXTRA_BOOLEAN set, and then hides the keyboard from the phone field.
                ChangePassWordActivity.this.dialog.dismiss();
                finish();
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("EXTRA_BOOLEAN", true);
                activity.startActivity(intent);
                AndroidUtils.hideKeyboard(phoneEdit);
            }
        }).create();
        dialog.show();
    }

    @Override
    protected void initView() {
        phoneEdit = findView(R.id.phone_et);
        clearIcon = findView(R.id.guanbi_iv);
        codeEdit = findView(R.id.yanzheng_et);
        getCodeButton = findView(R.id.yanzheng_btn);
        submitButton = findView(R.id.band_btn);
    }

    @Override
    protected void initData() {
        initToolbar();
        setTitleText("找回密码");
        submitButton.setText("立即修改");
        Intent data = getIntent();
        if (data != null) {
            fromResult = data.getBooleanExtra("isResult", false);
        }
        clearIcon.setVisibility(View.GONE);
        submitButton.setOnClickListener(clickListener);
        // This must follow setOnClickListener, which makes the button clickable again.
        submitButton.setClickable(false);
        submitButton.setBackgroundResource(R.drawable.btn_disabled);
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
                // Shows the clear icon whenever the phone field holds any text.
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
                // Here the gate is a nonzero userId, which only an oType 0 code response sets. A
                // third-party account leaves userId at 0, so six typed digits never enable the
                // button.
                if (userId != 0 && phoneEdit.getText().toString() != null && isMobileNO(phoneEdit.getText().toString())
                        && codeEdit.getText().toString() != null && codeEdit.getText().toString().length() == 6) {
                    submitButton.setClickable(true);
                    submitButton.setBackgroundResource(R.drawable.btn_pink);
                } else {
                    submitButton.setClickable(false);
                    submitButton.setBackgroundResource(R.drawable.btn_disabled);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // With the field null, the running countdown posts no further ticks.
        if (countdownHandler != null) {
            countdownHandler = null;
        }
        fromResult = false;
        super.onDestroy();
    }

    // 获取验证码按钮的倒计时
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // One tick per second: 60 becomes 59s, down to 0s. The following tick puts
                    // back the label and makes the button clickable again.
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

            // Sends each click, by view id, to the code request, the field clear or the code
            // check.
            switch (v.getId()) {
                case R.id.yanzheng_btn:
                    requestVerifyCode();
                    break;
                case R.id.guanbi_iv:
                    phoneEdit.setText("");
                    break;
                case R.id.band_btn:
                    checkVerifyCode();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stays 0 until a code request returns oType 0. It is sent with the check request and passed
     * on to the password screen.
     */
    private long userId = 0;

    protected void requestVerifyCode() {
        if (phoneEdit.getText().toString() != null && isMobileNO(phoneEdit.getText().toString())) {
            if (!networkAvailable())
                Toast.makeText(activity, "请检查网络连接", Toast.LENGTH_SHORT).show();
            else {
                // Blocks repeat taps until the countdown or a reset makes the button clickable
                // again.
                getCodeButton.setClickable(false);
                ApiClient.getInstance(activity).sendVerifyCode(phoneEdit.getText().toString(), 2, new ResponseCallback<YanZhengResponse>(activity, YanZhengResponse.class) {
                    @Override
                    public void onSuccess(YanZhengResponse response) {
                        if (response.Success) {
                            verifyData = response.getData();
                            // For 0 the account's id is kept. For 99 handling ends with userId
                            // unchanged. Any other value cuts the countdown short and shows the
                            // third-party dialog.
                            if (verifyData.getoType() == 0) {
                                userId = verifyData.getId();
                            } else if (verifyData.getoType() == 99) {
                                return;
                            } else {
                                countdown = -1;
                                showAccountTypeDialog(verifyData.getoType());
                            }
                        }
                    }

                    @Override
                    public void onFailure(YanZhengResponse response) {
                        // Lets the next tick reset the button so the user can retry.
                        countdown = -1;
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onStart() {
                        // The countdown begins with the request, before any response; its first
                        // tick lands one second later.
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
    protected void checkVerifyCode() {
        if (phoneEdit.getText().toString() != null && isMobileNO(phoneEdit.getText().toString())) {
            if (codeEdit.getText().toString() == null || codeEdit.getText().toString().equals("")) {
                Toast.makeText(activity, "请输入验证码", Toast.LENGTH_SHORT).show();
            } else {
                if (!networkAvailable())
                    return;
                else {
                    ApiClient.getInstance(activity).checkVerifyCode(phoneEdit.getText().toString(), codeEdit.getText().toString(), userId,
                            new ResponseCallback<StringResponse>(activity, StringResponse.class) {

                                @Override
                                public void onFailure(StringResponse response) {
                                    super.onFailure(response);
                                }

                                @Override
                                public void onSuccess(StringResponse response) {
                                    // The code and id are carried forward because the password
                                    // screen sends them again with its reset request.
                                    Intent intent = new Intent(ChangePassWordActivity.this, ChangePassActivity.class);
                                    intent.putExtra("tel", phoneEdit.getText().toString());
                                    intent.putExtra("code", codeEdit.getText().toString());
                                    intent.putExtra("id", userId);
                                    startActivity(intent);
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                }
                            });
                }

            }
        } else {
            Toast.makeText(activity, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        }
    }

}
