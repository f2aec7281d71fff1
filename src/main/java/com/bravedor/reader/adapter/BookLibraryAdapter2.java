/*
 * Binds SBook rows for a paged book list and opens a book's details when its row is tapped. Each
 * row shows the cover, title, update time, an optional introduction and one count chosen by the
 * current sort type. convert reads sortType on every bind, so setSortType must run before rows are
 * bound for the chosen count to appear. Covers go through loadCover, which shows the placeholder
 * directly for an empty URL.
 */
package com.bravedor.reader.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravedor.reader.R;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.db.SBook;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.ImageLoaderUtils;
import com.bravedor.reader.util.Navigator;
import com.bravedor.reader.view.adapter.BaseLoadMoreAdapter;
import com.bravedor.reader.view.adapter.BaseViewHolder;

import java.text.DecimalFormat;

public class BookLibraryAdapter2 extends BaseLoadMoreAdapter<SBook> {
    /**
     * Selects the count field per row: 0 uses mhits, 1 mrecomm, 2 saveNumber and 3 extcredits2. It
     * is 0 until setSortType is called.
     */
    private int sortType;
    public BookLibraryAdapter2(Context context) {
        super(context);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private Methods
    ///////////////////////////////////////////////////////////////////////////

    private void openBook(SBook item) {
        Navigator.openBookDetails(context, item.id, item.booktitle);
    }

    /**
     * An empty cover URL shows the placeholder drawable without starting an image load.
     */
    protected static void loadCover(String cover, ImageView iv,DisplayImageOptions options) {
        if (AndroidUtils.isEmpty(cover)) {
            iv.setImageResource(R.drawable.empty_photo);
        } else {
            ImageLoaderUtils.displayImageWithOptions(cover, iv,options);
        }
    }

    /**
     * Values under 10000 in magnitude come back as plain digits, so 9999 gives "9999". Larger
     * values are divided by 10000 and printed with one decimal plus the suffix, so 12345 becomes
     * 1.2345 and is formatted as "1.2", and 10000 becomes "1.0".
     */
    public static String formatCount(int value) {
        if (value / 10000 == 0) {
            return value +"";
        }
        float count = value / 10000.0f;
        // The pattern "#.0" keeps exactly one fractional digit and uses the default locale's
        // decimal separator.
        DecimalFormat df = new DecimalFormat("#.0");
        return df.format(count) + "万";
    }
    ///////////////////////////////////////////////////////////////////////////
    // Override Methods
    ///////////////////////////////////////////////////////////////////////////
    @Override
    protected int getLayoutId() {
        return R.layout.item_booklibrary2;
    }

    @Override
    protected void convert(BaseViewHolder helper, SBook item) {

        // The options are rebuilt on every bind. RGB_565 uses 2 bytes per pixel instead of 4,
        // EXACTLY scales the image to the view size, and the placeholder shows while loading or
        // for an empty URI.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.drawable.empty_photo).showImageOnLoading(R.drawable.empty_photo).cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(true).build();
        loadCover(RequestCanceller.getCoverUrl(item.getCover()), helper.getView(R.id.ivthumb), options);
        helper
                .setText(R.id.tvtitle, item.booktitle)
                .setText(R.id.time_tv,item.getLastUpdate());
        // Visibility is set both ways because rows are recycled, so a row hidden for one book must
        // be shown again for the next.
        if(AndroidUtils.isEmpty(item.Introduction)) {
            helper.getView(R.id.tvinfo).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.tvinfo).setVisibility(View.VISIBLE);
            helper.setText(R.id.tvinfo, item.Introduction);
        }
        String numberStr ="";
        String typeStr="";
        // A null count becomes 0 before formatting. A sortType outside 0..3 matches no case, so
        // tvnumber gets an empty string and type_tv keeps its previous text.
        switch (sortType){
            case 0:
                int mhits = item.mhits !=null ?item.mhits:0;
                numberStr = formatCount(mhits);
                typeStr ="人看过";
                helper.setText(R.id.type_tv,typeStr);
                break;
           case 1:
               int recomm = item.mrecomm!=null?item.mrecomm:0;
               numberStr = formatCount(recomm);
               typeStr = "人推荐";
                helper.setText(R.id.type_tv,typeStr);
                break;
            case 2:
                int saveNumber = item.saveNumber  !=null ?item.saveNumber:0;
                numberStr = formatCount(saveNumber);
                typeStr = "人在读";
                helper.setText(R.id.type_tv,typeStr);
                break;
            case 3:
                int extcredits2 = item.extcredits2!=null? item.extcredits2:0;
                numberStr = formatCount(extcredits2);
                typeStr = "书币的打赏";
                helper.setText(R.id.type_tv,typeStr);
                break;
        }
        helper
                .setText(R.id.tvnumber, numberStr);
        // The click listener reads the book back from this tag to get its id and title.
        View view = helper.getView(R.id.item);
        view.setTag(item);
        helper.setOnClickListener(R.id.item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SBook item = (SBook) v.getTag();
                openBook(item);
            }
        });
    }
    /**
     * Only rows bound after this call use the new type; rows already on screen keep their count.
     */
    public void setSortType(int type){
      this.sortType =type;
    }
}
