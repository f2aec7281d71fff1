/*
 * Binds a multi-type bookshelf list with five row types. Shelf books get an expandable action row,
 * recommended books get covers sized for a three-column grid, and a header gets a button, while
 * two types are bound to layouts only. Clicks on shelf rows go through one shared listener that
 * dispatches by view id and reads its data from view tags set in bindShelfBook. Deleting a book
 * sends a server request. On success it removes the book from this adapter, the BookActionListener
 * and BookShelfManager, then adjusts the list based on the remaining item count.
 */
package com.bravedor.reader.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravedor.reader.R;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.storage.memory.BookMemoryCache;
import com.bravedor.reader.db.SBook;
import com.bravedor.reader.listener.BookActionListener;
import com.bravedor.reader.response.StringResponse;
import com.bravedor.reader.response.base.Response;
import com.bravedor.reader.ui.base.SimpleBackActivity;
import com.bravedor.reader.ui.common.ReadingFragment;
import com.bravedor.reader.ui.reader.BookDetailsActivity;
import com.bravedor.reader.ui.reader.ReaderActivity;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.BookShelfManager;
import com.bravedor.reader.util.ImageLoaderUtils;
import com.bravedor.reader.util.Navigator;
import com.bravedor.reader.util.TimeUtils;
import com.bravedor.reader.view.adapter.BaseMultiTypeAdapter;
import com.bravedor.reader.view.adapter.BaseViewHolder;

public class BookshelfAdapter extends BaseMultiTypeAdapter<BookItem> {

    /**
     * Hold the expandable layout and adapter position of the most recently bound shelf row; each
     * bindShelfBook call overwrites them.
     */
    private LinearLayout expandLayout;
    private int expandPosition;
    /**
     * Handle of the latest delete request; each new delete replaces it.
     */
    private com.loopj.android.http.RequestHandle requestHandle;
    Activity activity;
    BookActionListener listener;

    /**
     * Rounds to the nearest pixel: at density 2.0, 60dp gives 120 + 0.5 = 120.5, which truncates
     * to 120.
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
    public BookshelfAdapter(Context context,BookActionListener listener) {
        super(context);
        // The context must be an Activity, otherwise this cast throws ClassCastException. The
        // activity is used for startActivity, window metrics and toasts.
        this.activity=(Activity)context;
        this.listener = listener;
    }

    private void deleteBook(final BookItem item) {
        try {
            BookShelfManager.getInstance(context);
            // A delete is sent only when the device is online and Navigator reports a login;
            // otherwise the method returns without any message.
            if (AndroidUtils.isNetworkConnected(context)) {
                if (Navigator.isLoggedIn()) {
                    ResponseCallback callback = new ResponseCallback(context, StringResponse.class) {
                        public void onData(StringResponse response) {
                            super.onResponse(response);
                            // A false result leaves the list unchanged and shows the server
                            // message's Content as a toast.
                            if (response.getResult()) {
                                // The row is removed from this adapter first, so the item counts
                                // checked below already exclude it.
                                BookshelfAdapter.this.removeItem(item);
                                listener.removeItem(item);
                                BookShelfManager.getInstance(context).removeBook(item.book.id);
                                // view type 2 is the recommend row
                                if(BookshelfAdapter.this.getItemViewType(getItemCount()-2)!=2){
                                    // When the next-to-last row is not a recommend row, a count of
                                    // exactly 6 after removal triggers listener.onRefresh.
                                    // updateTishiVisibility then receives the count minus one.
                                    if(BookshelfAdapter.this.getItemCount()==6){
                                        listener.onRefresh();
                                    }
                                    listener.updateTishiVisibility(getItemCount() - 1);
                                }else{
                                    Log.i("VVVV","getItemCount "+getItemCount());
                                    // When the next-to-last row is a recommend row and exactly 8
                                    // items remain, a type 4 header item wrapping an empty SBook
                                    // is inserted at position 0.
                                    if(getItemCount() ==8){
                                        Log.i("VVVV","getItemCount"+ getItemCount());
                                        addItem(new BookItem(4,new SBook()),0);
                                    }

                                }
                            } else {
                                Toast.makeText(activity, response.getMessage().Content
                                        , Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }

                        @Override
                        public void onResponse(Response response) {
                            onData((StringResponse) response);
                        }

                    };
                    // The callback's onResponse casts the response to StringResponse and forwards
                    // it to onData.
                    requestHandle = ApiClient.getInstance(context).deleteBook(item.book.id, callback);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * One listener is shared by the four views wired in bindShelfBook. Each case relies on the tag
     * bindShelfBook set: the toggle button carries its row's LinearLayout and the other views
     * carry the BookItem. Any other id returns without action.
     */
    private View.OnClickListener shelfClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.expandable_toggle_button:
                    LinearLayout expandableLayout = (LinearLayout) v.getTag();
                    // The toggle acts on the layout from the clicked view's own tag, not on the
                    // expandLayout field, so it affects the row that was clicked.
                    if (expandableLayout.getVisibility() == View.VISIBLE) {
                        expandableLayout.setVisibility(View.GONE);
                    } else {
                        expandableLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.item:
                    BookItem item = (BookItem) v.getTag();
                    // The book is placed in BookMemoryCache before ReaderActivity starts with the
                    // id and title extras.
                    BookMemoryCache.putBook(item.book);
                    Intent intent = new Intent(activity, ReaderActivity.class);
                    intent.putExtra("EXTRA_BOOK_ID", item.book.getId());
                    intent.putExtra("EXTRA_TITLE", item.book.getBooktitle());
                    activity.startActivity(intent);
                    break;
                case R.id.vdetail:
                    BookItem dItem = (BookItem) v.getTag();
                    Navigator.openBookDetails(context, dItem.book.id, dItem.book.booktitle);
                    break;
                case R.id.vdelete:
                    BookItem delItem = (BookItem) v.getTag();
                    long bookId = delItem.getBook().getId();
                    deleteBook(delItem);
                    break;

                default:
                    return;
            }
        }
    };

    @Override
    protected void registerItemTypes() {
        // These type ids must match the BookItem item types handled in convert: 1 is a shelf book,
        // 2 a recommend row, 4 the header, and 3 and 5 are layout-only.
        addItemType(1, R.layout.item_bookshelf);
        addItemType(2, R.layout.bookshelf_recommend_item);
        addItemType(3,R.layout.bookshelf_commend_layout);
        addItemType(4,R.layout.bookshelf_headitem);
        addItemType(5,R.layout.bookshelf_expandable);
    }

    private void setItemListeners(BaseViewHolder helper) {
        helper.setOnClickListener(R.id.empty_bt, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleBackActivity.start(context, ReadingFragment.class);
            }
        });
    }
    @Override
    protected void convert(BaseViewHolder helper,BookItem item) {
       // Types 3 and 5 bind nothing, and an unregistered type also matches nothing here.
       switch (item.getItemType()){
            case 5:
                break;
            case 4:
                // The header's empty_bt opens ReadingFragment inside SimpleBackActivity.
                setItemListeners(helper);
                break;
            case 1:
                bindShelfBook(helper,item.getBook(),item);
                break;
            case 2:
                 bindRecommend(helper,item.getBook());
                break;
            case 3:
                break;
        }
    }

    private void bindRecommend(final BaseViewHolder helper ,final SBook book){
            // Length is shown in units of ten thousand by integer division, so 123456 shows 12 and
            // any length under 10000 shows 0.
            helper
                    .setText(R.id.tvname,book.getBooktitle())
                      .setText(R.id.auth,book.getAuthor())
                      .setText(R.id.number,book.getBooklength()/10000+"万字");
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Each cover takes a third of the screen after 60dp of margins. At 1080px and density
            // 2.0 that is (1080 - 120) / 3 = 320 wide, and the height is 1.28 * 320 = 409.6, cast
            // to 409.
            int width = (dm.widthPixels - dpToPx(context, 60)) / 3;
            double height = 1.28F * width;
            ImageView imageView =helper.getView(R.id.ivthumb);
            // Only the height is set here; the width comes from the layout.
            imageView.getLayoutParams().height=(int)height;
            loadCover(RequestCanceller.getCoverUrl(book.getCover()),imageView);
            helper.setOnClickListener(R.id.recommend_rl, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, BookDetailsActivity.class);
                    intent.putExtra("EXTRA_BOOK_ID", book.getId());
                    intent.putExtra("EXTRA_TITLE", book.getBooktitle());
                    activity.startActivity(intent);
                }
            });
    }
    private void bindShelfBook(BaseViewHolder helper,SBook book,BookItem item){
        // Combines the relative time of the last read with the bookcase entry's title. This
        // expects book.getBookcase() to be set.
        String timeStr = TimeUtils.formatRelativeTime( TimeUtils.parseTimeToMillis(book.getReadDate()))+"读至   "+book.getBookcase().getTitle();
        helper
                .setText(R.id.tvtitle, book.getBooktitle())
                .setText(R.id.tvauthor, book.getAuthor()+" 著")
                .setText(R.id.tvtime, "更新 "+book.getLastUpdateTitle())
                .setText(R.id.tvinfo, timeStr);

        ImageView imageView = helper.getView(R.id.ivthumb);
        loadCover(RequestCanceller.getCoverUrl(book.getCover()), imageView);
        helper.setOnClickListener(R.id.expandable_toggle_button,shelfClickListener)
                .setOnClickListener(R.id.item,shelfClickListener)
                .setOnClickListener(R.id.vdetail,shelfClickListener)
                .setOnClickListener(R.id.vdelete,shelfClickListener);
        // The action row is collapsed on every bind so a recycled row never keeps another book's
        // expanded state.
        expandLayout = helper.getView(R.id.expandable);
        expandPosition = helper.getAdapterPosition();
        expandLayout.setVisibility(View.GONE);
        // shelfClickListener reads this row's own layout from the toggle's tag.
        helper.getView(R.id.expandable_toggle_button).setTag(expandLayout);
        helper.getView(R.id.vdelete).setTag(item);
        helper.getView(R.id.vdetail).setTag(item);
        helper.getView(R.id.item).setTag( item );
    }

    /**
     * An empty URL shows the placeholder without loading. Otherwise EXACTLY_STRETCHED scales the
     * decoded image to fill the view, using RGB_565 with memory and disk caching.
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
