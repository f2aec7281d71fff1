/*
 * Shows four record pages in a ViewPager tied to a TabLayout. initView finds both views. initData
 * then builds the page fragments once and hands them to RecordPagerAdapter, and setupWithViewPager
 * creates one tab per page, titled through getPageTitle. initData uses the views that initView
 * finds, so it has to run after it.
 */
package com.bravedor.reader.ui.account;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.bravedor.reader.R;
import com.bravedor.reader.app.ui.base.BaseActivity;
import com.bravedor.reader.app.ui.base.LoadingBaseFragment;

/**
 * The account records in four tabs: purchases, tips, my comments and gift coins. Each tab is titled
 * by its fragment's page name.
 */
public class MyAccountActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_myaccount;
    }

    @Override
    protected void initView() {
        tabLayout = findView(R.id.tabs);
        viewPager = findView(R.id.viewpager);
    }

    @Override
    protected void initData() {
        initToolbar();
        setTitleText("我的账户");
        // The array order fixes the tab order, positions 0 to 3, and the same array also gives the
        // tab count.
        final LoadingBaseFragment[] pages = {
                new OrderRecordFragment(),
                new DaShangRecordFragment(),
                new HuiFuRecordFragment(),
                new GiftRecordFragment()
        };
        // All pages stay alive, so switching tabs does not reload them.
        viewPager.setOffscreenPageLimit(pages.length - 1);
        // The pager and the adapter share this one array of fragments; they are created here and
        // not rebuilt when the tab changes.
        viewPager.setAdapter(new RecordPagerAdapter(getSupportFragmentManager(), pages));
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * getItem serves the prebuilt fragment for each position. FragmentPagerAdapter calls it only
     * when that position has no fragment attached yet.
     */
    private static class RecordPagerAdapter extends FragmentPagerAdapter {
        private final LoadingBaseFragment[] pages;

        RecordPagerAdapter(FragmentManager fm, LoadingBaseFragment[] pages) {
            super(fm);
            this.pages = pages;
        }

        @Override
        public Fragment getItem(int position) {
            return pages[position];
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each tab title comes from the fragment's own getPageName, so renaming a page also
            // renames its tab.
            return pages[position].getPageName();
        }
    }
}
