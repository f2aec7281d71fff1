/*
 * Runs a two-step dialog for redeeming a code for book coins. showInputStep fills the account text
 * from preferences and clears the code; the constructor leaves that text empty, so callers need
 * showInputStep before showing. exchange checks the code, the login and the network, then sends
 * redeemCode. On success it switches to the result step and calls refreshBalance, which reads the
 * user again, saves it and posts the exchange event. The copy button puts the stored account id on
 * the clipboard.
 */
package com.bravedor.reader.widget;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bravedor.reader.R;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.response.UserRedeemResponse;
import com.bravedor.reader.response.UserResponse;
import com.bravedor.reader.route.RouteRequest;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.Navigator;

import org.greenrobot.eventbus.EventBus;

/**
 * 兑换书币的弹窗
 *
 * Input step: the WeChat account to follow (wechatName / wechatID kept by ReaderAdHelper) and the
 * redeem code it gives. The code goes to the server; once redeemed, the user is read again and
 * ACTION_EXCHANGE tells the open purchase panels to show the new balance. Result step: the outcome.
 */
public class ExchangeDialog extends Dialog {
	private Context context;
	private View inputStep;
	private View resultStep;
	private TextView wechatView;
	private EditText codeEdit;
	private Button exchangeButton;
	/**
	 * Shows the server's message, or a default success text when the server sends none.
	 */
	private TextView resultView;

	public ExchangeDialog(Context context) {
		super(context, R.style.DialogNoTitle_NullBackground);
		this.context = context;
		initViews();
	}

	private void initViews() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_exchange, null);
		inputStep = view.findViewById(R.id.vinput);
		resultStep = view.findViewById(R.id.vresult);
		wechatView = view.findViewById(R.id.tvwechat);
		codeEdit = view.findViewById(R.id.etcode);
		exchangeButton = view.findViewById(R.id.btnexchange);
		resultView = view.findViewById(R.id.tvresult);
		view.findViewById(R.id.btncopy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				copyWechatId();
			}
		});
		exchangeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exchange();
			}
		});
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		// Both buttons only dismiss; the step shown and the typed code stay as they are until
		// showInputStep resets them.
		view.findViewById(R.id.btnclose).setOnClickListener(close);
		view.findViewById(R.id.btnok).setOnClickListener(close);
		setContentView(view);
	}

	/**
	 * Back to an empty code, with the WeChat account as last stored.
	 */
	public void showInputStep() {
		String name = AndroidUtils.getStringPref(App.getApp(), "wechatName", "");
		String id = AndroidUtils.getStringPref(App.getApp(), "wechatID", "");
		wechatView.setText("关注微信公众号「" + name + "」（微信号：" + id + "），在公众号里领取兑换码，输入下方即可获得书币");
		codeEdit.setText("");
		exchangeButton.setEnabled(true);
		inputStep.setVisibility(View.VISIBLE);
		resultStep.setVisibility(View.GONE);
	}

	private void showResultStep(String result) {
		resultView.setText(result);
		inputStep.setVisibility(View.GONE);
		resultStep.setVisibility(View.VISIBLE);
	}

	private void copyWechatId() {
		// Read from preferences on each tap rather than taken from the shown sentence, so the
		// clipboard gets the bare id.
		String id = AndroidUtils.getStringPref(App.getApp(), "wechatID", "");
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("wechatID", id));
		AndroidUtils.showText(context, "微信号已复制");
	}

	private void exchange() {
		String code = codeEdit.getText().toString().trim();
		// Checked in this order: an empty code stops with a prompt, a user id of 0 or less opens
		// the login screen instead of sending, and no network shows a toast. In each case the
		// typed code stays in the field.
		if (AndroidUtils.isEmpty(code)) {
			AndroidUtils.showText(context, "请输入兑换码");
			return;
		}
		if (App.getUid() <= 0) {
			Navigator.openLogin(context);
			return;
		}
		if (!AndroidUtils.isNetworkConnected(context)) {
			AndroidUtils.showToast(context, R.string.network_unavailable);
			return;
		}
		exchangeButton.setEnabled(false);
		ApiClient.getInstance(context).redeemCode(code,
				new ResponseCallback<UserRedeemResponse>(context, UserRedeemResponse.class) {
					@Override
					public void onSuccess(UserRedeemResponse response) {
						// Either the message or its Content may be missing; a null or empty text
						// falls back to the default success line.
						String content = response.getMessage() == null ? null : response.getMessage().Content;
						showResultStep(AndroidUtils.isEmpty(content) ? "兑换成功" : content);
						// The balance is read again only after a successful redeem.
						refreshBalance();
					}

					@Override
					public void onFinish() {
						// Re-enabled whether the redeem succeeded or failed; after success the
						// input step is hidden anyway.
						exchangeButton.setEnabled(true);
					}
				});
	}

	/**
	 * Reads the user again for the new balance, then tells the purchase panels.
	 */
	private void refreshBalance() {
		ApiClient.getInstance(context).getUserInfo(
				new ResponseCallback<UserResponse>(context, UserResponse.class) {
					@Override
					public void onSuccess(UserResponse response) {
						// A null data part leaves the saved user as it was, but the event below is
						// posted either way.
						if (response.getData() != null) {
							App.saveUser(response.getData());
						}
						EventBus.getDefault().post(RouteRequest.ofTarget("ACTION_EXCHANGE"));
					}

					// This override does nothing, so no exchange event is posted when the user
					// cannot be read.
					@Override
					public void onFailure(UserResponse response) {
					}
				});
	}
}
