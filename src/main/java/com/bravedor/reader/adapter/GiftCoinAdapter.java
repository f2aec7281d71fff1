package com.bravedor.reader.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.bravedor.reader.R;
import com.bravedor.reader.model.ZengBi;
import com.bravedor.reader.view.adapter.BaseLoadMoreAdapter;
import com.bravedor.reader.view.adapter.BaseViewHolder;

/**
 * Rows of gift coins (赠币) received: why, how many and when.
 */
public class GiftCoinAdapter extends BaseLoadMoreAdapter<ZengBi> {

    public GiftCoinAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_bookrecord;
    }

    @Override
    protected void convert(BaseViewHolder helper, ZengBi record) {
        // The prefix "赠币 " is 3 characters, so the count is coloured from index 3.
        String amount = "赠币 " + record.getReceiveMoney();
        SpannableString amountText = new SpannableString(amount);
        amountText.setSpan(new ForegroundColorSpan(0xffe93e67), 3, amount.length(), 0);
        helper.setText(R.id.title, record.getRemark())
                .setText(R.id.tvtime, record.getAddTime())
                .setText(R.id.tvdescription, record.getrType())
                .setText(R.id.tvamount, amountText);
    }
}
