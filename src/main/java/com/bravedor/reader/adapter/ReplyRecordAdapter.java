/*
 * Binds one comment record into the shared record layout: topic title, post time, comment text,
 * and a summary giving the book in 《》 with its reply count. For example, book X with 4 replies
 * reads "《X》 4回复". Unlike the charge and tip rows, this amount slot gets no coloured span.
 */
package com.bravedor.reader.adapter;

import android.content.Context;

import com.bravedor.reader.R;
import com.bravedor.reader.model.HuiFuRecord;
import com.bravedor.reader.view.adapter.BaseLoadMoreAdapter;
import com.bravedor.reader.view.adapter.BaseViewHolder;

/**
 * Rows of the user's comments: topic title, text, book, reply count and time.
 */
public class ReplyRecordAdapter extends BaseLoadMoreAdapter<HuiFuRecord> {

    public ReplyRecordAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_bookrecord;
    }

    @Override
    protected void convert(BaseViewHolder helper, HuiFuRecord record) {
        helper.setText(R.id.title, record.getTitle())
                .setText(R.id.tvtime, record.getPostTime())
                .setText(R.id.tvdescription, record.getContents())
                .setText(R.id.tvamount, "《" + record.getBooktitle() + "》 " + record.getReplyCount() + "回复");
    }
}
