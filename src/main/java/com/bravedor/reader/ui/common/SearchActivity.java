/*
 * Shows a SearchFragment inside the container activity, with a back button, a search title and a
 * transparent status bar whose colour comes from getStatusBarColor.
 */
package com.bravedor.reader.ui.common;

import com.bravedor.reader.R;
import com.bravedor.reader.app.ui.base.BaseContainerActivity;
import com.bravedor.reader.util.StatusBarUtil;

public class SearchActivity extends BaseContainerActivity {

	@Override
	protected boolean showBackButton() {
		return true;
	}
	@Override
	protected void initData() {
		StatusBarUtil.setStatusBarColor(this,false,R.color.action_text_color);
		setTitle("搜索");
		addFragment(new SearchFragment(), "搜索");
	}

	@Override
	protected int getStatusBarColor() {
		return R.color.toumingq;
	}

	@Override
	protected boolean isStatusBarTransparent() {
		return true;
	}

}
