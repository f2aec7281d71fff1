/*
 * Builds a tappable grid of book categories and style labels from one network response, and opens
 * a filtered book list when a button is tapped. initView finds the container; initData then sets
 * up the toolbar, inflater and requester and calls loadBookTypes, which cancels any earlier
 * request before starting a new one. On a successful result the callback appends a heading and
 * rows of four buttons for the categories, then a second heading and rows for the labels. Every
 * button carries an "id,title" tag that the shared click listener splits and passes on in a
 * Bundle.
 */
package com.bravedor.reader.ui.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestHandle;
import com.bravedor.reader.R;
import com.bravedor.reader.app.ui.base.BaseActivity;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.net.RequestManager;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.model.BookType;
import com.bravedor.reader.model.Category;
import com.bravedor.reader.model.Labels;
import com.bravedor.reader.response.BookTypeResponse;
import com.bravedor.reader.ui.base.SimpleBackActivity;

import java.util.ArrayList;

import org.apache.http.Header;

public class BookTypeActivity extends BaseActivity{
    /**
     * Vertical parent that receives the headings and button rows in the order they are added;
     * nothing here removes earlier children, so each successful response appends its views after
     * whatever is already shown.
     */
    private LinearLayout container;
    private RequestManager requester;
    /**
     * Handle of the in-flight book-type request, kept so the next load can cancel it before
     * starting another.
     */
    private RequestHandle request;
    private LayoutInflater inflater;

    /**
     * Shared by the category and label buttons. A tag such as "12,Fantasy" splits into tags[0] =
     * "12", put as "id", and tags[1] = "Fantasy", put as "title". SimpleBackActivity then hands
     * that Bundle to a BookListFragment.
     */
    View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            String tag = (String)v.getTag();
            // Only index 1 is read as the title, so any text after a second comma in the tag is
            // not passed on.
            String[] tags = tag.split(",");
            String title = tags[1];
            String tag_id = tags[0];
            bundle.putString("title",title);
            bundle.putString("id",tag_id);
            SimpleBackActivity.start(BookTypeActivity.this,BookListFragment.class,bundle);
        }
    };

    @Override
    protected boolean showBackButton() {
        return true;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.booktype_activity;
    }

    @Override
    protected void initView() {
        // The response callback adds every generated view here, so this lookup has to have
        // happened before a response arrives.
        container = findView(R.id.booktype_line123);

    }

    @Override
    protected void initData() {
        initToolbar();
        setTitleText("分类");
        inflater = this.getLayoutInflater();
        requester = RequestManager.getInstance(activity);
        // Loading starts as soon as the requester and inflater it relies on have been set up
        // above.
        this.loadBookTypes();
    }
    private void loadBookTypes() {
        // Without a connection nothing is requested and the container stays empty; nothing here
        // retries later.
        if(!networkAvailable()){
            return;
        }
        // Cancels a previous request that is still running, so an older in-flight response does
        // not also append rows.
        RequestCanceller.cancel(request);
        request = requester.getBookType(new ResponseCallback<BookTypeResponse>(activity,BookTypeResponse.class) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, BookTypeResponse bookTypeResponse) {
                // Parent handling runs first. Rows are built only when the response parsed and
                // reports a true result; otherwise the screen stays as it was.
                super.onSuccess(statusCode, headers, responseString, bookTypeResponse);
                if(bookTypeResponse != null && bookTypeResponse.getResult()){
                    // Heading for the category section; the labels section below reuses the same
                    // heading layout and text view id.
                    View categoryHeading = inflater.inflate(R.layout.booktype_item2,null);
                    TextView catText = categoryHeading.findViewById(R.id.booktype_item_text11);
                    catText.setText("类别");
                    container.addView(categoryHeading);
                    ArrayList<Category> categories = bookTypeResponse.getData().getCategory();
                    int categoryCount = categories.size();
                    // Rounds up so a partial last row still gets built. For example, 10 categories
                    // give ceil(2.5) = 3 rows, while an empty list gives 0 rows, leaving only the
                    // heading.
                    int categoryRows = (int)Math.ceil(categoryCount/4.0);
                    for(int row=0;row<categoryRows;row++){
                        LinearLayout itemLine = (LinearLayout) inflater.inflate(R.layout.booktype_item,null);
                        Button bt1 = itemLine.findViewById(R.id.booktype_item_bt1);
                        Button bt2 = itemLine.findViewById(R.id.booktype_item_bt2);
                        Button bt3 = itemLine.findViewById(R.id.booktype_item_bt3);
                        Button bt4 = itemLine.findViewById(R.id.booktype_item_bt4);
                        // Slots in row r map to list indices 4r to 4r+3. With 10 categories, row 2
                        // fills indices 8 and 9 and hides the buttons for 10 and 11.
                        int idx1 = 4*row+0;
                        if(idx1<categories.size()){
                            bt1.setVisibility(View.VISIBLE);
                            bt1.setText(categories.get(idx1).getTitle());
                            bt1.setTag(categories.get(idx1).getId()+","+categories.get(idx1).getTitle());
                            bt1.setOnClickListener(categoryClickListener);
                        }else{
                            // INVISIBLE rather than GONE keeps the empty slot's space, so the
                            // shown buttons keep the positions they would have in a full row.
                            bt1.setVisibility(View.INVISIBLE);
                        }
                        idx1 = 4*row+1;
                        if(idx1<categories.size()){
                            bt2.setVisibility(View.VISIBLE);
                            bt2.setText(categories.get(idx1).getTitle());
                            bt2.setTag(categories.get(idx1).getId()+","+categories.get(idx1).getTitle());
                            bt2.setOnClickListener(categoryClickListener);
                        }else{
                            bt2.setVisibility(View.INVISIBLE);
                        }
                        idx1 = 4*row+2;
                        if(idx1<categories.size()){
                            bt3.setVisibility(View.VISIBLE);
                            bt3.setText(categories.get(idx1).getTitle());
                            bt3.setTag(categories.get(idx1).getId()+","+categories.get(idx1).getTitle());
                            bt3.setOnClickListener(categoryClickListener);
                        }else{
                            bt3.setVisibility(View.INVISIBLE);
                        }
                        idx1 = 4*row+3;
                        if(idx1<categories.size()){
                            bt4.setVisibility(View.VISIBLE);
                            bt4.setText(categories.get(idx1).getTitle());
                            bt4.setTag(categories.get(idx1).getId()+","+categories.get(idx1).getTitle());
                            bt4.setOnClickListener(categoryClickListener);
                        }else{
                            bt4.setVisibility(View.INVISIBLE);
                        }
                        container.addView(itemLine);
                    }

                    // The second section follows the same four-per-row scheme, this time over the
                    // labels list.
                    View labelHeading = inflater.inflate(R.layout.booktype_item2,null);
                    TextView catText2 = labelHeading.findViewById(R.id.booktype_item_text11);
                    catText2.setText("风格");
                    container.addView(labelHeading);
                    ArrayList<Labels> labels = bookTypeResponse.getData().getLabels();
                    int labelCount = labels.size();
                    // Label rows are counted the same way: 5 labels give ceil(1.25) = 2 rows, and
                    // the second row has one visible button.
                    int labelRows = (int)Math.ceil(labelCount/4.0);
                    for(int labelRow=0;labelRow<labelRows;labelRow++){
                        LinearLayout itemLine2 = (LinearLayout) inflater.inflate(R.layout.booktype_item,null);
                        Button bt21 = itemLine2.findViewById(R.id.booktype_item_bt1);
                        Button bt22 = itemLine2.findViewById(R.id.booktype_item_bt2);
                        Button bt23 = itemLine2.findViewById(R.id.booktype_item_bt3);
                        Button bt24 = itemLine2.findViewById(R.id.booktype_item_bt4);
                        int idx2 = 4*labelRow+0;
                        if(idx2<labels.size()){
                            bt21.setVisibility(View.VISIBLE);
                            bt21.setText(labels.get(idx2).getTitle());
                            bt21.setTag(labels.get(idx2).getId()+","+labels.get(idx2).getTitle());
                            // Label buttons reuse the category listener, so tapping a label opens
                            // the same list screen with the label's id and title.
                            bt21.setOnClickListener(categoryClickListener);
                        }else{
                            bt21.setVisibility(View.INVISIBLE);
                        }
                        idx2 = 4*labelRow+1;
                        if(idx2<labels.size()){
                            bt22.setVisibility(View.VISIBLE);
                            bt22.setText(labels.get(idx2).getTitle());
                            bt22.setTag(labels.get(idx2).getId()+","+labels.get(idx2).getTitle());
                            bt22.setOnClickListener(categoryClickListener);
                        }else{
                            bt22.setVisibility(View.INVISIBLE);
                        }
                        idx2 = 4*labelRow+2;
                        if(idx2<labels.size()){
                            bt23.setVisibility(View.VISIBLE);
                            bt23.setText(labels.get(idx2).getTitle());
                            bt23.setTag(labels.get(idx2).getId()+","+labels.get(idx2).getTitle());
                            bt23.setOnClickListener(categoryClickListener);
                        }else{
                            bt23.setVisibility(View.INVISIBLE);
                        }
                        idx2 = 4*labelRow+3;
                        if(idx2<labels.size()){
                            bt24.setVisibility(View.VISIBLE);
                            bt24.setText(labels.get(idx2).getTitle());
                            bt24.setTag(labels.get(idx2).getId()+","+labels.get(idx2).getTitle());
                            bt24.setOnClickListener(categoryClickListener);
                        }else{
                            bt24.setVisibility(View.INVISIBLE);
                        }
                        container.addView(itemLine2);
                    }
                }
            }

            // This and the remaining overrides only delegate to ResponseCallback. Failure, start
            // and finish go through its default handling, and nothing in them changes this screen.
            @Override
            public void onSuccess(BookTypeResponse bookTypeResponse) {
                super.onSuccess(bookTypeResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });



    }
}
