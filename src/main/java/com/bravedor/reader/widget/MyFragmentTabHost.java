package com.bravedor.reader.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

/**
 * Tab bar for pages whose fragments are shown by a pager next to it: addTab takes the page's
 * fragment instance, and switching tabs only changes the current tab and tells the tab-change
 * listener, which moves the pager. The tab host never adds the fragments itself, so the pager's
 * adapter can. Missing tabs/tabcontent children are created by setup.
 */
public class MyFragmentTabHost extends TabHost {

    public MyFragmentTabHost(Context context) {
        super(context);
    }

    public MyFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param manager     manager of the pages' fragments (the pager adds them)
     * @param containerId the view that shows the pages
     */
    public void setup(Context context, FragmentManager manager, int containerId) {
        ensureHierarchy(context);
        super.setup();
    }

    /**
     * Adds a tab for a page. args, when not null, become the fragment's arguments, so they must
     * be given before the fragment is added anywhere.
     */
    public void addTab(TabSpec tabSpec, Fragment fragment, Bundle args) {
        tabSpec.setContent(new EmptyTabFactory(getContext()));
        if (args != null) {
            fragment.setArguments(args);
        }
        addTab(tabSpec);
    }

    private void ensureHierarchy(Context context) {
        if (findViewById(android.R.id.tabs) != null) {
            return;
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TabWidget tabWidget = new TabWidget(context);
        tabWidget.setId(android.R.id.tabs);
        tabWidget.setOrientation(TabWidget.HORIZONTAL);
        layout.addView(tabWidget, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, 0));

        FrameLayout tabContent = new FrameLayout(context);
        tabContent.setId(android.R.id.tabcontent);
        layout.addView(tabContent, new LinearLayout.LayoutParams(0, 0, 0));
    }

    /**
     * Tabs need content; the pages live in the pager, so each tab gets an empty view.
     */
    private static class EmptyTabFactory implements TabContentFactory {
        private final Context context;

        EmptyTabFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            return new View(context);
        }
    }
}
