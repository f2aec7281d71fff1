/*
 * Shows the end-of-book recommendations for the book whose id comes in the intent extra
 * "EXTRA_BOOK_ID". initData sends one request for the recommendation list, and on success fills
 * the pager with one fragment per item. Only then does it hook the outer scroll view so that
 * scrolling can switch pager paging on or off. The request handle is kept so that onDestroy can
 * cancel a reply that is still pending.
 */
package com.bravedor.reader.ui.reader.overrecomm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.widget.LinearLayout;

import com.loopj.android.http.RequestHandle;
import com.bravedor.reader.R;
import com.bravedor.reader.app.ui.base.BaseActivity;
import com.bravedor.reader.model.EndCommend;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.net.RequestManager;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.response.EndCommendResponse;
import com.bravedor.reader.response.base.Response;
import com.bravedor.reader.widget.ORViewPager;

import java.util.List;

import org.apache.http.Header;

public class OverRecommActivity extends BaseActivity {

    private ORViewPager viewPager;
    private NestedScrollView scrollView;
    private LinearLayout overLayout;
    private long bookId;
    private RequestHandle requestHandle;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_overrecomm;
    }

    @Override
    protected void initView() {
        viewPager = findViewById(R.id.or_viewpager);
        scrollView = findViewById(R.id.mParentScrollView);
        overLayout = findViewById(R.id.mOverLayout);
    }

    @Override
    protected void initData() {
        // A missing extra yields 0, which is still sent as the book id in the request below.
        bookId = getIntent().getLongExtra("EXTRA_BOOK_ID", 0L);

        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageMargin(12);

        Log.d("devlog", "initialize: ");
        // The returned handle is stored before any reply can arrive, so onDestroy can always
        // cancel it.
        requestHandle = RequestManager.getInstance(this).getEndCommend(bookId, new ResponseCallback(this, EndCommendResponse.class){

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

            }

            // Not an override: onSuccess casts the generic response and forwards it here. The
            // adapter and the scroll listener are therefore installed only after data exists.
            public void handleResponse(EndCommendResponse endCommendResponse) {
                super.onSuccess(endCommendResponse);

                viewPager.setAdapter(new OverRecommPagerAdapter(endCommendResponse.getData(),getSupportFragmentManager()));
                // paging is only enabled while the pager area is still in view
                scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> viewPager.setPagingEnabled(scrollY <= overLayout.getHeight(),scrollView.getMeasuredHeight()));
            }

            @Override
            public void onSuccess(Response response) {
                // The cast relies on the callback having been built with EndCommendResponse.class.
                handleResponse((EndCommendResponse) response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
        overLayout.post(() -> {

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handle is null only if the request call returned none, so cancelling is skipped in
        // that case.
        if (requestHandle != null) {
            RequestCanceller.cancel(requestHandle);
        }
    }

    /**
     * Turns each EndCommend in the list into its own page. The adapter keeps the list it was given
     * rather than a copy.
     */
    class OverRecommPagerAdapter extends FragmentStatePagerAdapter {

        List<EndCommend> endCommends;

        public OverRecommPagerAdapter(List<EndCommend> endCommends, FragmentManager fm) {
            super(fm);
            this.endCommends = endCommends;
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is made on each call and receives its data only through the arguments
            // bundle. OverRecommFragment reads the book back under the same "EXTRA_BOOK" key.
            OverRecommFragment fragment = new OverRecommFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("EXTRA_BOOK", endCommends.get(position));
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // An empty list gives zero pages.
            return endCommends.size();
        }
    }
}
