/*
 * Splash screen that plays a one-shot GIF, asks for runtime permissions and then hands off to
 * XiaoShuoActivity. onCreate registers the permission callbacks before calling start, and the
 * paths that end the permission flow schedule openMainActivity on rootView 3000 ms later.
 * openMainActivity either parses a bravedor link through handleSchemeIntent or forwards the launch
 * extras, then finishes this activity.
 */
package com.bravedor.reader.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.tencent.stat.StatService;
import com.bravedor.reader.R;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.LogUtils;
import com.bravedor.reader.util.PermissionHelper;
import com.bravedor.reader.util.StatusBarUtil;
import com.bravedor.reader.util.BookShelfManager;
import com.yanzhenjie.permission.AndPermission;

import java.io.IOException;

import me.leolin.shortcutbadger.ShortcutBadger;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;
import pl.droidsonroids.gif.GifImageView;

public class WelcomeActivity extends AppCompatActivity{
    /**
     * Used only to post the delayed openMainActivity calls; onCreate assigns it before
     * permissionHelper.start, and the callbacks rely on that.
     */
    private View rootView;
    /**
     * Read from the isFirst key of the First preferences, defaulting to false; when it is true,
     * returning from settings with everything granted schedules nothing.
     */
    private boolean isFirstLaunch;
	private GifImageView splashGifView;
	/**
	 * Created in requestPermissions, which must run before start or onActivityResult can use it.
	 */
	private PermissionHelper permissionHelper;
	/**
	 * Turns a bravedor link into extras: bid, cid and title become EXTRA_BOOK_ID, EXTRA_CHAPTER_ID
	 * and EXTRA_TITLE. For example bid=12, cid=abc and title=T give book id 12, title T and no
	 * chapter id. With no data URI nothing is started.
	 */
	private void handleSchemeIntent(Intent intent){
		intent.getScheme();
		Uri uri = intent.getData();
		StringBuffer stringBuffer = new StringBuffer();
		Bundle bundle = null;
		if (uri != null) {
			String host = uri.getHost();
			String dataString = intent.getDataString();
			String path = uri.getPath();
			String queryString = uri.getQuery();
			String queryBookId;
			String queryTitle;
			String queryChapterId;
			stringBuffer.append("Host=" + host);
			stringBuffer.append("DataString=" + dataString);
			stringBuffer.append("Path=" + path);
			stringBuffer.append("Query=" + queryString);
			queryBookId = uri.getQueryParameter("bid");
			queryTitle = uri.getQueryParameter("title");
			stringBuffer.append("bid=" + queryBookId + " title=" + queryTitle);
			Log.i("VVVV", stringBuffer.toString());
			queryBookId = uri.getQueryParameter("bid");

			queryTitle = uri.getQueryParameter("title");

			queryChapterId = uri.getQueryParameter("cid");
			bundle = new Bundle();
			bundle.putString("EXTRA_TITLE", queryTitle);
			// bid and cid are stored as longs. Without a numeric bid no book opens (the title is
			// dropped); without a numeric cid the book opens with no chapter given.
			try {
				// A missing bid reaches parseLong as null, which also throws
				// NumberFormatException, so it is handled like a non-numeric one.
				bundle.putLong("EXTRA_BOOK_ID",
						Long.parseLong(queryBookId));
			} catch (NumberFormatException e) {
				bundle.remove("EXTRA_TITLE");
			}
			try {
				bundle.putLong("EXTRA_CHAPTER_ID",
						Long.parseLong(queryChapterId));
			} catch (NumberFormatException e) {
			}
			Intent mainIntent = new Intent(this, XiaoShuoActivity.class);

			mainIntent.putExtras(bundle);
			startActivity(mainIntent);
		}
	}

	/**
	 * Only registers callbacks; nothing is asked for until start runs at the end of onCreate.
	 */
	private void requestPermissions() {
		permissionHelper = new PermissionHelper(this, PermissionHelper.PERMISSIONS);
		permissionHelper.setOnGranted(permissions -> {
			if (permissionHelper.isAllGranted()) {
				rootView.postDelayed(this::openMainActivity, 3000);
			}
		});
		permissionHelper.setOnDenied(permissions -> {
			// For permissions denied for good, the single dialog button moves on with a warning
			// toast; otherwise one button asks again and the other moves on with the toast.
			if(AndPermission.hasAlwaysDeniedPermission(WelcomeActivity.this,permissions)){
				permissionHelper.showPermissionDialog(this,permissions,(dialog, which) -> {
					rootView.postDelayed(this::openMainActivity, 3000);
					Toast.makeText(WelcomeActivity.this,"一些权限没有给予,应用可能无法正运行",Toast.LENGTH_SHORT).show();
				});
			}else {
				permissionHelper.showPermissionDialog(this,permissions,
					(dialog, which) -> {
						permissionHelper.setRequesting(false);
						permissionHelper.start();
					},
					(dialog, which) -> {
						rootView.postDelayed(this::openMainActivity, 3000);
						Toast.makeText(WelcomeActivity.this,"一些权限没有给予,应用可能无法正运行",Toast.LENGTH_SHORT).show();
					}
				);
			}
		});
	}

    /**
     * A null launch intent returns early and leaves this screen open.
     */
    private void openMainActivity() {

        Intent intent = getIntent();
        if (intent == null) return;
        String scheme = intent.getScheme();
		// Links with the bravedor scheme are parsed; any other launch forwards its extras
		// unchanged.
		if(!TextUtils.isEmpty(scheme) && "bravedor".equals(scheme)){
			handleSchemeIntent(intent);
		}else {
			Bundle bundle = intent.getExtras();
			Intent mainIntent = new Intent(this,XiaoShuoActivity.class);
			if (bundle != null){
				mainIntent.putExtras(bundle);
			}
			startActivity(mainIntent);
		}
        // Runs on both branches, even when a bravedor link without data started nothing.
        finish();
    }

    public void finish() {
        super.finish();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // For REQUEST_CODE_SETTING, open after 3000 ms if everything is granted and isFirstLaunch is
        // false; otherwise ask again.
        if (requestCode == PermissionHelper.REQUEST_CODE_SETTING) {
            if (permissionHelper.isAllGranted()) {
                if (!this.isFirstLaunch) {
                    this.rootView.postDelayed(this::openMainActivity,3000);
                }
            } else {
                this.permissionHelper.setRequesting(false);
                this.permissionHelper.start();
            }
        }
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    /**
     * Back presses do nothing, so the back key cannot close the splash.
     */
    public void onBackPressed() {
    }

    /**
     * requestPermissions must come first to create permissionHelper, and start must come last,
     * after rootView is found.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_welcome);
        this.requestPermissions();
        try {
            // Resets jcount to 0 and clears the launcher badge; any failure is ignored so startup
            // continues.
            AndroidUtils.putIntPref(this, "jcount", 0);
            ShortcutBadger.removeCount(this);
        } catch (Exception e) {
        }
        SharedPreferences sharedPreferences = getSharedPreferences("First", MODE_PRIVATE);
        StatusBarUtil.setStatusBar(getWindow(), this, true, 0);
        rootView = findViewById(R.id.rootcontent);
        splashGifView = findViewById(R.id.qidong_iv);
        try {
            GifDrawable drawable = new GifDrawableBuilder().from(getResources(), R.drawable.qingdong).build();
            drawable.setLoopCount(1);
            splashGifView.setImageDrawable(drawable);
        } catch (IOException e) {
        }
        this.isFirstLaunch = sharedPreferences.getBoolean("isFirst", false);
        BookShelfManager.getInstance(WelcomeActivity.this).startRefreshService();
        try {

            StatService.trackCustomEvent(this, "onCreate","");
        } catch (Exception e) {
            LogUtils.logDebug("MTA start fail");
        }
        permissionHelper.start();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
    }
}
