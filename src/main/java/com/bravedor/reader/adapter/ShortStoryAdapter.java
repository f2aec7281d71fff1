/*
 * Binds a multi-type short-story list and opens book details when a row is tapped. The row types
 * are text rows with a small cover, recommend rows with a cover and optional author, plain
 * recommendation text, and full-width banner images. Cover sizes come from the window width of the
 * Activity passed to the constructor. Taps read the book from the view's tag and go either through
 * Navigator or a direct BookDetailsActivity intent.
 */
package com.bravedor.reader.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravedor.reader.R;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.db.SBook;
import com.bravedor.reader.ui.reader.BookDetailsActivity;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.ImageLoaderUtils;
import com.bravedor.reader.util.Navigator;
import com.bravedor.reader.view.adapter.BaseMultiTypeAdapter;
import com.bravedor.reader.view.adapter.BaseViewHolder;

public class ShortStoryAdapter extends BaseMultiTypeAdapter<ShortStoryItem> {
    Activity activity;
    /**
     * Rounds to the nearest pixel: 60dp at density 3.0 gives 180.5, which truncates to 180.
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
    public ShortStoryAdapter(Context context) {
        super(context);
        // The context must be an Activity, since this cast throws otherwise, and both window
        // metrics and startActivity depend on it.
        this.activity = (Activity)context;
    }

    @Override
    protected void registerItemTypes() {
        // Type 5 has a layout, but convert binds nothing for it.
        addItemType(1, R.layout.shortstory_itemone);
        addItemType(2, R.layout.shortstory_itemtwo);
        addItemType(3, R.layout.shortstory_itemthree);
        addItemType(4,R.layout.shortstory_itemfour);
        addItemType(5,R.layout.shortstory_itemfive);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShortStoryItem item) {
        // Case 4 falls through to default, which only breaks, so it binds the full image and
        // nothing more. Types 5 and unknown types bind nothing.
        switch (item.getItemType()){
            case 1:
                    bindTextItem(helper,item);
                break;
            case 2:
                    bindRecommendCover(helper,item);
                break;
            case 3:
                    bindRecommendText(helper,item);
                break;
            case 4:
                    bindFullImage(helper,item);
            default:
                break;
        }
    }

    private void bindTextItem(BaseViewHolder helper,ShortStoryItem item){
        SBook book = item.getBook();
        helper.setText(R.id.tvauthor, book.author)
                .setText(R.id.tvtitle, book.booktitle);
        // wapIntro is shown here, not Introduction. An empty value hides tvinfo, and a non-empty
        // one shows it again on recycled rows.
        String info = book.wapIntro;
        if(AndroidUtils.isEmpty(info)) {
            helper.getView(R.id.tvinfo).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.tvinfo).setVisibility(View.VISIBLE);
            helper.setText(R.id.tvinfo, info);
        }
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Three covers per row after 60dp of margins: at 1080px and density 3.0 the width is (1080
        // - 180) / 3 = 300 and the height is 1.28 * 300 = 384.
        int width = (dm.widthPixels - dpToPx(context, 60)) / 3;
        double height = 1.28F * width;
        ImageView imageView = helper.getView(R.id.ivthumb);
        imageView.getLayoutParams().height = (int)height;
        imageView.getLayoutParams().width = width;
        // Uses the thumbnail URL from getThumbUrl, whereas the bookshelf uses getCoverUrl.
        loadCover(RequestCanceller.getThumbUrl(book.getCover()), imageView);
        helper.getView(R.id.item).setTag(book);
        helper.setOnClickListener(R.id.item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SBook book =(SBook)v.getTag();
                Navigator.openBookDetails(context, book.id, book.booktitle);
            }
        });
    }

    private void bindRecommendCover(BaseViewHolder helper,ShortStoryItem item){
        final SBook book = item.getBook();
        helper.setText(R.id.tvname, book.getBooktitle());
        // A null author hides the auth view. A non-null author sets the text and shows it again
        // on a recycled row.
        if(book.getAuthor()!= null){
            helper.setText(R.id.auth,book.getAuthor());
            helper.getView(R.id.auth).setVisibility(View.VISIBLE);
        }else{
            helper.getView(R.id.auth).setVisibility(View.GONE);
        }
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Uses the same size rule as bindTextItem, so both row types show covers of equal size.
        int width = (dm.widthPixels - dpToPx(context, 60)) / 3;
        double height = 1.28F * width;
        ImageView imageView = helper.getView(R.id.ivthumb);
        imageView.getLayoutParams().height = (int)height;
        imageView.getLayoutParams().width = width;
        loadCover(RequestCanceller.getThumbUrl(book.getCover()),imageView);
        helper.getView(R.id.recommend_rl).setTag(book);
        // Starts BookDetailsActivity directly with id and title extras instead of going through
        // Navigator.
        helper.setOnClickListener(R.id.recommend_rl, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SBook book = (SBook) v.getTag();
                Intent intent = new Intent(activity, BookDetailsActivity.class);
                intent.putExtra("EXTRA_BOOK_ID", book.getId());
                intent.putExtra("EXTRA_TITLE", book.getBooktitle());
                activity.startActivity(intent);
            }
        });
    }

    private void bindRecommendText(BaseViewHolder helper,ShortStoryItem item){
                // Type 3 rows carry only text, so only recommend_tv is bound.
                helper.setText(R.id.recommend_tv,item.getText());
    }

    private void bindFullImage(BaseViewHolder helper,ShortStoryItem item){
        final  SBook book = item.getBook();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The height keeps a width-to-height ratio of 1.8333: a 1080px width gives 589.1, cast to
        // 589. The width is left to the layout.
        double height =dm.widthPixels/1.8333;
        ImageView imageView = helper.getView(R.id.ivthumb);
        imageView.getLayoutParams().height = (int)height;
        // The banner URL is taken from readTxt and passed as it is, without getCoverUrl or
        // getThumbUrl.
        loadCover(book.readTxt, imageView);

        helper.getView(R.id.item).setTag(book);
        helper.setOnClickListener(R.id.item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SBook book =(SBook)v.getTag();
                Navigator.openBookDetails(context, book.id, book.booktitle);
            }
        });
    }

    /**
     * An empty URL shows the placeholder without loading. Otherwise the image is stretched to the
     * view's exact size using RGB_565 with memory and disk caching.
     */
    protected static void loadCover(String cover, ImageView iv) {
        if (AndroidUtils.isEmpty(cover)) {
            iv.setImageResource(R.drawable.empty_photo);
        } else {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageForEmptyUri(R.drawable.empty_photo).showImageOnLoading(R.drawable.empty_photo).cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheOnDisk(true).build();
            ImageLoaderUtils.displayImageWithOptions(cover, iv, options);
        }
    }
}
