package com.bravedor.reader.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.bravedor.reader.R;
import com.bravedor.reader.model.DaShangRecord;
import com.bravedor.reader.view.adapter.BaseLoadMoreAdapter;
import com.bravedor.reader.view.adapter.BaseViewHolder;

/**
 * Rows of the user's tips (打赏) to books: book, author, coins given and time.
 */
public class RewardRecordAdapter extends BaseLoadMoreAdapter<DaShangRecord> {

    public RewardRecordAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_bookrecord;
    }

    @Override
    protected void convert(BaseViewHolder helper, DaShangRecord record) {
        // The prefix "打赏 " is 3 characters, so the amount is coloured from index 3.
        String amount = "打赏 " + record.getAmount() + "书币";
        SpannableString amountText = new SpannableString(amount);
        amountText.setSpan(new ForegroundColorSpan(0xffe93e67), 3, amount.length(), 0);
        helper.setText(R.id.title, record.getBooktitle())
                .setText(R.id.tvtime, record.getAddtime())
                .setText(R.id.tvdescription, "作者：" + record.getAuthor())
                .setText(R.id.tvamount, amountText);
    }
}
