/*
 * Binds SBook rows and opens a book's details through Navigator when its row is tapped. Each row
 * shows the author, title, update time, an optional introduction, a state label and the cover.
 * Covers use ImageLoaderUtils' default display path, with the placeholder when the URL is empty.
 */
package com.bravedor.reader.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bravedor.reader.R;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.db.SBook;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.ImageLoaderUtils;
import com.bravedor.reader.util.Navigator;
import com.bravedor.reader.view.adapter.BaseLoadMoreAdapter;
import com.bravedor.reader.view.adapter.BaseViewHolder;

public class BookStateAdapter extends BaseLoadMoreAdapter<SBook> {

    public BookStateAdapter(Context context) {
        super(context);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private Methods
    ///////////////////////////////////////////////////////////////////////////

    protected static void loadCover(String cover, ImageView iv) {
        // An empty cover URL shows the placeholder directly, so no load is started.
        if (AndroidUtils.isEmpty(cover)) {
            iv.setImageResource(R.drawable.empty_photo);
        } else {
            ImageLoaderUtils.displayImage(cover, iv);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Override Methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected int getLayoutId() {
        return R.layout.item_booklibrary3;
    }

    @Override
    protected void convert(BaseViewHolder helper, SBook item) {
        helper.setText(R.id.tvauthor, item.author)
                .setText(R.id.tvtitle, item.booktitle)
        .setText(R.id.tvtime,item.getLastUpdate());
        String info = item.Introduction;
        // Visibility is set in both branches so a recycled row that was hidden shows again for a
        // book with an introduction.
        if(AndroidUtils.isEmpty(info)) {
            helper.getView(R.id.tvinfo).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.tvinfo).setVisibility(View.VISIBLE);
            helper.setText(R.id.tvinfo, info);
        }
        // This is the default label. Only a non-null state equal to "9" switches to the other
        // label, so a null state or any other value keeps the default.
        String state ="连载中";
        if(item.getState()!=null&&item.getState().equals("9")){
            state="完结";
        }
        helper.setText(R.id.tvstate,state);
        loadCover(RequestCanceller.getCoverUrl(item.getCover()), helper.getView(R.id.ivthumb));
        View view = helper.getView(R.id.item);
        // The tag carries the book to the click listener, which passes its id and title to
        // openBookDetails.
        view.setTag(item);
        helper.setOnClickListener(R.id.item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SBook item = (SBook) v.getTag();
                Navigator.openBookDetails(context, item.id, item.booktitle);
            }
        });
    }
}
