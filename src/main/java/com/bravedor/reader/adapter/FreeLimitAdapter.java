/*
 * Binds the limited-free list's rows by item type. The time row turns its comma-separated
 * countdown into readable text. Both book rows share one binding of title, author, optional
 * introduction and cover, while the next-round heading binds no data. Each book row stores its
 * SBook in the item view's tag, and the click handler reads it back to open that book's details.
 */
package com.bravedor.reader.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bravedor.reader.R;
import com.bravedor.reader.db.SBook;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.ImageLoaderUtils;
import com.bravedor.reader.util.Navigator;
import com.bravedor.reader.view.adapter.BaseMultiTypeAdapter;
import com.bravedor.reader.view.adapter.BaseViewHolder;

/**
 * Limited-free list: 1 time left of this round, 2 book free now, 3 heading of the next round, 4 book
 * free next. Book rows open the book details.
 */
public class FreeLimitAdapter extends BaseMultiTypeAdapter<FreeLimitItem> {

    public FreeLimitAdapter(Context context) {
        super(context);
    }

    @Override
    protected void registerItemTypes() {
        addItemType(1, R.layout.item_freelimit_time);
        // Types 2 and 4 share this layout and both go through bindBook, so free-now and free-next
        // books are drawn the same way.
        addItemType(2, R.layout.item_freelimit_book);
        addItemType(3, R.layout.item_freelimit_next);
        addItemType(4, R.layout.item_freelimit_book);
    }

    @Override
    protected void convert(BaseViewHolder helper, FreeLimitItem item) {
        switch (item.getItemType()) {
            case 1:
                helper.setText(R.id.tvtime, formatFreeTime(item.getText()));
                break;
            case 2:
            case 4:
                bindBook(helper, item.getBook());
                break;
            // Type 3, the next-round heading, carries no data, so nothing is bound.
            default:
                break;
        }
    }

    /**
     * The time comes as "days,hours,minutes" like the book details' thisFreeTime; "3,5,42" reads
     * "剩余3天5小时42分". Any other text is shown as it is.
     */
    private static String formatFreeTime(String time) {
        if (AndroidUtils.isEmpty(time)) {
            return "";
        }
        String[] parts = time.split(",");
        // Text with fewer than three parts, such as "3,5", is shown as it came instead of indexing
        // past the array. Extra parts are ignored: "1,2,3,4" reads 剩余1天2小时3分.
        if (parts.length < 3) {
            return time;
        }
        return "剩余" + parts[0] + "天" + parts[1] + "小时" + parts[2] + "分";
    }

    private void bindBook(BaseViewHolder helper, SBook book) {
        helper.setText(R.id.tvtitle, book.getBooktitle())
                .setText(R.id.tvauthor, book.getAuthor());
        String info = book.Introduction;
        // Both branches set the visibility, so a recycled row never keeps the previous book's
        // introduction or stays hidden once a book has one.
        if (AndroidUtils.isEmpty(info)) {
            helper.getView(R.id.tvinfo).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.tvinfo).setVisibility(View.VISIBLE);
            helper.setText(R.id.tvinfo, info);
        }
        ImageView cover = helper.getView(R.id.ivthumb);
        String coverUrl = RequestCanceller.getCoverUrl(book.getCover());
        // The placeholder is set explicitly so a recycled view does not keep showing another
        // book's cover when this book has none.
        if (AndroidUtils.isEmpty(coverUrl)) {
            cover.setImageResource(R.drawable.empty_photo);
        } else {
            ImageLoaderUtils.displayImage(coverUrl, cover);
        }
        helper.getView(R.id.item).setTag(book);
        helper.setOnClickListener(R.id.item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The book comes from the tag set just above, not from the bindBook parameter.
                SBook book = (SBook) v.getTag();
                Navigator.openBookDetails(context, book.getId(), book.getBooktitle());
            }
        });
    }
}
