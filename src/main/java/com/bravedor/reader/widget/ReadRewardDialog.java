/*
 * Holds a dialog with one reward line and an OK button that dismisses it. showReward writes the
 * coin amount and shows the dialog only if it is not already up, so a second call while it is open
 * just updates the text.
 */
package com.bravedor.reader.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bravedor.reader.R;

/**
 * 签到奖励的弹窗: tells the coins the day's sign-in gave.
 */
public class ReadRewardDialog extends Dialog {
	private TextView rewardView;

	public ReadRewardDialog(Context context) {
		super(context, R.style.DialogNoTitle_NullBackground);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_read_reward, null);
		rewardView = view.findViewById(R.id.tvreward);
		view.findViewById(R.id.btnok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
	}

	public void showReward(int reward) {
		rewardView.setText("签到成功，奖励" + reward + "书币");
		if (!isShowing()) {
			show();
		}
	}
}
