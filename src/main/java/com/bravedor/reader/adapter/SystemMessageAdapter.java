/*
 * Binds one system message into its own layout, setting title, sender name, send time and
 * contents, then weights the title by read state.
 */
package com.bravedor.reader.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.bravedor.reader.R;
import com.bravedor.reader.model.SystemMessage;
import com.bravedor.reader.view.adapter.BaseLoadMoreAdapter;
import com.bravedor.reader.view.adapter.BaseViewHolder;

/**
 * Rows of system messages: title (bold while unread), sender, text and time.
 */
public class SystemMessageAdapter extends BaseLoadMoreAdapter<SystemMessage> {

    public SystemMessageAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_systemmessage;
    }

    @Override
    protected void convert(BaseViewHolder helper, SystemMessage message) {
        helper.setText(R.id.title, message.getTitle())
                .setText(R.id.tvauthor, message.getFusername())
                .setText(R.id.tvtime, message.getSendTime())
                .setText(R.id.tvdescription, message.getContents());
        TextView title = helper.getView(R.id.title);
        // The style is set on both branches because a recycled row that showed an unread message
        // would otherwise keep a bold title for a read one. A null family keeps the default
        // typeface with the chosen style.
        title.setTypeface(null, message.isRead() ? Typeface.NORMAL : Typeface.BOLD);
    }
}
