/*
 * Settings screen whose rows all go to one onClick that dispatches on view id: update check, cache
 * clearing, feedback page, about page, the setting_sex row and logout. initData shows the current
 * cache size. Clearing runs ClearCacheTask on a new thread while the progress bar replaces the
 * size text, and cacheHandler swaps them back when it receives message 1.
 */
package com.bravedor.reader.ui.common;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravedor.reader.R;
import com.bravedor.reader.app.ui.base.BaseActivity;
import com.bravedor.reader.cache.DiskCache;
import com.bravedor.reader.ui.account.BandActivity;
import com.bravedor.reader.ui.help.AboutActivity;
import com.bravedor.reader.ui.help.WeiXinActivity;
import com.bravedor.reader.ui.reader.overrecomm.OverRecommActivity;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.CacheUtil;
import com.bravedor.reader.util.Navigator;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout cacheRow;
	private TextView cacheSizeView;
	private Button logoutButton;
	private TextView checkUpdateView;
	private TextView feedbackView;
	private TextView aboutView;
	private ProgressBar progressBar;

	@Override
	protected boolean showBackButton() {
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.setting_activity1;
	}

	@Override
	protected void initView() {
		checkUpdateView = findView(R.id.setting_textview1);
		feedbackView = findView(R.id.setting_textview2);
		aboutView = findView(R.id.setting_textview3);
		cacheRow = findView(R.id.setting_textview4);
		cacheSizeView = findView(R.id.count);
		progressBar = findView(R.id.progress);
		findViewById(R.id.setting_sex).setOnClickListener(this);
		checkUpdateView.setOnClickListener(this);
		feedbackView.setOnClickListener(this);
		aboutView.setOnClickListener(this);
		cacheRow.setOnClickListener(this);
		logoutButton = findView(R.id.setting_exit1);
		logoutButton.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		initToolbar();
		setTitleText("设置");
		// The progress bar stays hidden until a cache clear starts. If reading the size fails, the
		// error is only logged and the size text keeps its layout value.
		progressBar.setVisibility(View.GONE);
		try {
			cacheSizeView.setText(CacheUtil.getCacheSize(activity));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created on the thread that builds the activity, so handleMessage runs there and may touch
	 * the views; the background task reaches the UI only through this handler.
	 */
	Handler cacheHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 is the only one handled; any other what value is ignored.
			if (msg.what == 1) {
				progressBar.setVisibility(View.GONE);
				cacheSizeView.setVisibility(View.VISIBLE);
				try {
					cacheSizeView.setText(CacheUtil.getCacheSize(activity));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	};

	// Clears the cache in the background and refreshes the shown size once it reads zero
	class ClearCacheTask implements Runnable {
		@Override
		public void run() {
			try {
				CacheUtil.clearCache(SettingActivity.this);
				// Waits three seconds before re-reading the size. If the size does not start with
				// "0", no message is sent and the progress bar stays shown; an exception anywhere
				// in the task is swallowed with the same result.
				Thread.sleep(3000);
				String size = CacheUtil.getCacheSize(SettingActivity.this);
				if (size.startsWith("0")) {
					cacheHandler.sendEmptyMessage(1);
				}
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.setting_textview1) {
			checkUpdate();
		} else if (v.getId() == R.id.setting_textview4) {
			// The views switch right after the thread starts; only message 1 from the task
			// switches them back.
			new Thread(new ClearCacheTask()).start();
			progressBar.setVisibility(View.VISIBLE);
			cacheSizeView.setVisibility(View.GONE);
		}else if(v.getId() == R.id.setting_sex){
			Intent intent = new Intent(this, OverRecommActivity.class);
			// Starts OverRecommActivity with a fixed book id and closes settings.
			intent.putExtra("EXTRA_BOOK_ID", 5422L);
			startActivity(intent);
			finish();
		}
		else if (v.getId() == R.id.setting_textview2) {
			// Feedback opens WeiXinActivity, with the app name string as the title and the website
			// string resource as the url.
			String appName = getResources().getString(R.string.app_name);
			String url = getResources().getString(R.string.website);
			Intent intent = new Intent(activity, WeiXinActivity.class);
			intent.putExtra("title", appName);
			intent.putExtra("url", url);
			activity.startActivity(intent);
		} else if (v.getId() == R.id.setting_textview3) {
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.setting_exit1) {
			DiskCache cache = DiskCache.getInstance(this);
			// The logout path depends on the cached "otype" value. "99" opens BandActivity with
			// EXTRA_BOOLEAN false and closes settings; any other value, or none, opens the login
			// screen.
			String type = cache.getAsString("otype");
			if (type != null && "99".equals(type)) {
				Intent intent = new Intent(activity, BandActivity.class);
				intent.putExtra("EXTRA_BOOLEAN", false);
				activity.startActivity(intent);
				finish();
			}else{
				Navigator.openLogin(this);
			}
		}
	}

	private void checkUpdate() {
		// Without a connection only a toast is shown; otherwise a progress text appears before
		// Navigator runs the check with false.
		if (!AndroidUtils.isNetworkConnected(this)) {
			AndroidUtils.showToast(this, R.string.network_unavailable);
			return;
		}
		AndroidUtils.showText(this, "正在检查更新...");
		Navigator.checkUpdate(this, false);
	}
}
