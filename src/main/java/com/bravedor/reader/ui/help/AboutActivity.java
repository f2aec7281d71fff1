/*
 * Shows the app version in the About screen and, after the logo is tapped seven times, reveals a
 * hidden block with the server base URL, channel name and ID, device UDID and user id.
 * BaseActivity drives setup: initView binds the views and installs the tap counter, then initData
 * fills the toolbar title and the version text.
 */
package com.bravedor.reader.ui.help;

import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravedor.reader.R;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.app.ui.base.BaseActivity;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.Navigator;
import com.bravedor.reader.util.OpenUdid;
import com.bravedor.reader.util.ServerUrls;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {
    private TextView versionView;
    private TextView appInfoView;
    private ImageView logoView;
    /**
     * Counts logo taps and is reset to zero each time the hidden info is shown, so every seventh
     * tap shows it again.
     */
    private int logoClickCount = 0;

    /**
     * 显示版本、渠道与设备信息
     */
    private void showAppInfo() {
        String banben = "正式版: " + ServerUrls.getBaseUrl();
        String qudao = "渠道名: " + Navigator.getChannel(this) + ", ID: " + Navigator.getChannelId(this);
        appInfoView.setText(banben + "\n" + qudao + "\nUDID:" + OpenUdid.getOpenUdid() + "\nuid:" + App.getUid());
    }

    @Override
    protected boolean showBackButton() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView() {
        versionView = findViewById(R.id.tvversion);
        logoView = findViewById(R.id.about_imageView);
        appInfoView = findViewById(R.id.dev_app_info);
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoClickCount++;
                // Exact equality with 7 means taps 1 to 6 do nothing, tap 7 shows the info and
                // resets, and taps 8 to 14 repeat the same cycle.
                if (logoClickCount == 7) {
                    showAppInfo();
                    logoClickCount = 0;
                }
            }
        });
    }

    @Override
    protected void initData() {
        initToolbar();
        setTitleText("关于");
        String strVersion = getString(R.string.version_name_);
        final PackageInfo pkInfo = AndroidUtils.getPackageInfo(this);
        // If the package info cannot be read, only the label resource is shown, with no version
        // number after it.
        if (pkInfo != null) strVersion = strVersion + pkInfo.versionName;
        versionView.setText(strVersion);
    }
}
