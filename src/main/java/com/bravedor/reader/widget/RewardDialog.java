package com.bravedor.reader.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bravedor.reader.R;

/**
 * Tells the user how many coins they were given; closed by its button.
 */
public class RewardDialog extends Dialog {
    private TextView rewardView;

    public RewardDialog(Context context) {
        super(context, R.style.DialogNoTitle_NullBackground);
        setContentView(R.layout.dialog_reward);
        rewardView = findViewById(R.id.tvreward);
        findViewById(R.id.vok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Sets the amount shown; call show() to open the dialog.
     */
    public void showReward(int coins) {
        rewardView.setText(getContext().getString(R.string.reward_coins, coins));
    }
}
