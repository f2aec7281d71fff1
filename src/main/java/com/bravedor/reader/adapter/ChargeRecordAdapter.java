package com.bravedor.reader.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.bravedor.reader.R;
import com.bravedor.reader.model.ChargeRecord;
import com.bravedor.reader.view.adapter.BaseLoadMoreAdapter;
import com.bravedor.reader.view.adapter.BaseViewHolder;

/**
 * Rows of the user's charges: order number, pay way and state, amount in yuan and time.
 */
public class ChargeRecordAdapter extends BaseLoadMoreAdapter<ChargeRecord> {

    public ChargeRecordAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_bookrecord;
    }

    @Override
    protected void convert(BaseViewHolder helper, ChargeRecord record) {
        // The prefix "充值 " is 3 characters, so the amount is coloured from index 3.
        String amount = "充值 " + record.payAmount + "元";
        SpannableString amountText = new SpannableString(amount);
        amountText.setSpan(new ForegroundColorSpan(0xffe93e67), 3, amount.length(), 0);
        String state = record.isSuccess ? "充值成功" : "未支付";
        helper.setText(R.id.title, "订单号 " + record.orderNumber)
                .setText(R.id.tvtime, record.addtime)
                .setText(R.id.tvdescription, record.pType == null ? state : record.pType + " " + state)
                .setText(R.id.tvamount, amountText);
    }
}
