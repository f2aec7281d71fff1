/*
 * Runs the app's main tabbed screen, where four fragments are shown in a ViewPager and kept in
 * step with a fragment tab host whose tab ids are the tab titles. onCreate sets up the layout, the
 * event bus, the tabs and the pager, and may run activate when the shelf manager reports an
 * expired login. It then opens a tab from the "item" extra or the reader from EXTRA_TITLE, fetches
 * the ad switches, starts the upgrade service and finally starts session polling. Polling and
 * activation both end in App.saveUser, and onResume shows a warn dot on the third tab unless the
 * user has signed today. onDestroy cancels the request held in the field, clears all handler
 * callbacks and unregisters from the event bus and the exit receiver.
 */
package com.bravedor.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestHandle;
import com.bravedor.reader.R;
import com.bravedor.reader.app.other.AccountReceiver;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.app.other.AppExitReceiver;
import com.bravedor.reader.cache.DiskCache;
import com.bravedor.reader.db.User;
import com.bravedor.reader.download.UpgradeDialogHelper;
import com.bravedor.reader.model.UpgradeInfo;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.net.RequestManager;
import com.bravedor.reader.net.RequestParams;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.response.AppSwitchResponse;
import com.bravedor.reader.response.UserResponse;
import com.bravedor.reader.route.RouteRequest;
import com.bravedor.reader.ui.booklibrary.ChoiceFragment;
import com.bravedor.reader.ui.bookshelf.BookShelfFragment;
import com.bravedor.reader.ui.discover.DiscoverFragment;
import com.bravedor.reader.ui.user.MineFragment;
import com.bravedor.reader.ui.reader.ReaderActivity;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.BookShelfManager;
import com.bravedor.reader.util.LogUtils;
import com.bravedor.reader.util.Navigator;
import com.bravedor.reader.util.PopupHelper;
import com.bravedor.reader.util.StatusBarUtil;
import com.bravedor.reader.util.TimeUtils;
import com.bravedor.reader.widget.MyFragmentTabHost;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class XiaoShuoActivity extends AppCompatActivity {

    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private long lastBackPressTime;

    /**
     * Holds the latest call made by activate or requestUserInfo. Each call replaces the one before
     * it, and onDestroy cancels only the call held here.
     */
    private RequestHandle request;
    /**
     * These titles also serve as tab ids: onTabChanged compares tabId with them to find the
     * selected index. Their order must therefore match tabIcons and the fragments list.
     */
    private final String[] tabTitles = {"精选", "书架", "发现", "我"};
    private final int[] tabIcons = {R.drawable.tab_first_btn, R.drawable.tab_second_btn,
            R.drawable.tab_three_btn, R.drawable.tab_four_btn};
    public MyFragmentTabHost mFragmentTabhost;
    private ViewPager viewPager;
    /**
     * Filled once by addFragments. Index i is both the fragment for tab i in the tab host and page
     * i in the pager.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    private SharedPreferences prefs;
    private User user;
    /**
     * Copied from the user's isSign in onResume, but only when that value is non-null; a null
     * leaves the previous value in place.
     */
    boolean isSigned = false;
    private String sessionId;
    /**
     * Created with the activity, so it posts to the main thread. It runs the polling runnable, and
     * onDestroy clears all of its callbacks.
     */
    private final Handler handler = new Handler();
    private ResponseCallback<UserResponse> userCallback;
    private AppExitReceiver exitReceiver;

    /**
     * Opens the reader for the given book.
     *
     * @param bookId  book id.
     * @param chapter chapter id, -1 for none.
     * @param title   book title.
     */
    private void startReader(long bookId, long chapter, String title) {
        // These extra keys are the same ones onCreate reads from its own launch intent, so a title
        // passed to this screen is handed on to the reader. A chapter of -1 means none.
        Bundle bundle = new Bundle();
        bundle.putLong("EXTRA_BOOK_ID", bookId);
        bundle.putLong("EXTRA_CHAPTER_ID", chapter);
        bundle.putString("EXTRA_TITLE", title);
        Intent intent = new Intent(this, ReaderActivity.class);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    /**
     * The holder stored as the view's tag is the one onTabChanged and setTabWarnDot read back.
     * Index i picks both the icon and the title, so it must lie in 0..3.
     */
    private View createTabView(int i) {
        View v = LayoutInflater.from(this).inflate(R.layout.tab_item_xiaoshuo, null);
        TabViewHolder holder = new TabViewHolder();
        holder.icon = v.findViewById(R.id.tab_imageview);
        holder.title = v.findViewById(R.id.tab_textview);
        holder.warnDot = v.findViewById(R.id.warn_dot);
        holder.icon.setBackgroundResource(tabIcons[i]);
        holder.title.setText(tabTitles[i]);
        v.setTag(holder);
        return v;
    }

    class TabViewHolder {
        ImageView icon;
        TextView title;
        //warn_dot
        ImageView warnDot;
    }

    /**
     * 获取广告开关
     */
    private void requestAppSwitch() {
        // A null response is ignored. Both flags are written only while no "adSwitch_wechat"
        // preference exists, so the first successful response fixes them and later responses leave
        // them unchanged.
        RequestManager.getInstance(this).getAppSwitch(new ResponseCallback<AppSwitchResponse>(this, AppSwitchResponse.class) {
            @Override
            public void onSuccess(AppSwitchResponse response) {
                if (response != null) {
                    if (!AndroidUtils.hasPref(App.getApp(), "adSwitch_wechat")) {
                        AndroidUtils.putBooleanPref(App.getApp(), "adSwitch_video", response.getData().getAdSwitch_video());
                        AndroidUtils.putBooleanPref(App.getApp(), "adSwitch_wechat", response.getData().getAdSwitch_wechat());
                    }
                }
            }
        });
    }

    /**
     * 用于记录当前访问后台的SessionId
     */
    private void startLoginPolling() {
        final RequestParams params = new RequestParams();
        // First check after 3 s, then every 2 s while the user is a guest without a session.
        // Polling stops for good when the network is unavailable, when a uid is set, once a
        // session id appears, or when this screen is destroyed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //游客状态下每2秒轮询一次，直到取得session
                if (!networkAvailable()) {
                    return;
                }
                if (App.getUid() > 0) {
                    return;
                }
                // Reads the session id from RequestParams. Once it appears, requestUserInfo
                // fetches the user and removeCallbacks drops any pending copy of this runnable.
                sessionId = RequestParams.getSessionId();
                if (sessionId != null) {
                    requestUserInfo();
                    handler.removeCallbacks(this);
                    return;
                } else {
                    // Shown on every pass that finds no session, which means every 2 s until one
                    // appears.
                    new PopupHelper(XiaoShuoActivity.this).show();
                }
                handler.postDelayed(this, 2000);
            }
        }, 3000);
    }

    /**
     * The order must match tabTitles, because tab i and page i both take fragments.get(i).
     */
    private void addFragments() {
        fragments.add(ChoiceFragment.newInstance());
        fragments.add(BookShelfFragment.newInstance());
        fragments.add(DiscoverFragment.newInstance());
        fragments.add(MineFragment.newInstance());
    }

    private void initTabs() {
        addFragments();
        mFragmentTabhost = findViewById(android.R.id.tabhost);
        // The tab host uses R.id.pager as its content container, which is the same view that
        // onCreate uses as viewPager.
        mFragmentTabhost.setup(this, getSupportFragmentManager(), R.id.pager);
        mFragmentTabhost.getTabWidget().setDividerDrawable(R.color.toumingq);
        mFragmentTabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Marks the title whose tabTitles entry equals tabId and clears the others. For
                // example, tapping 发现 gives i = 2, so the pager moves to page 2. The currentItem
                // check skips the pager call when the change came from a swipe that already moved
                // it there.
                for (int i = 0; i < mFragmentTabhost.getTabWidget().getTabCount(); i++) {
                    TabViewHolder holder = (TabViewHolder) mFragmentTabhost.getTabWidget().getChildTabViewAt(i).getTag();
                    if (tabId.equals(tabTitles[i])) {
                        holder.title.setSelected(true);
                        holder.title.setSelected(true);
                        if (viewPager.getCurrentItem() != i) {
                            viewPager.setCurrentItem(i);
                        }
                    } else {
                        holder.title.setSelected(false);
                        holder.title.setSelected(false);
                    }
                }
            }
        });
        // Each spec is keyed by its title and uses the indicator view built by createTabView(i).
        for (int i = 0; i < tabTitles.length; i++) {
            TabHost.TabSpec tabSpec = mFragmentTabhost.newTabSpec(tabTitles[i]).setIndicator(createTabView(i));
            mFragmentTabhost.addTab(tabSpec, fragments.get(i), null);
            mFragmentTabhost.setTag(i);
        }
    }

    /**
     * When offline it returns after the network toast. A failure is ignored. On success with data,
     * otype is written to DiskCache and to the "oType" prefs, and then the user is saved and an
     * account-changed broadcast is sent. prefs is assigned in onCreate before polling starts.
     */
    private void requestUserInfo() {
        if (!networkAvailable()) {
            return;
        }
        //准备异步回调
        userCallback = new ResponseCallback<UserResponse>(this, UserResponse.class) {
            @Override
            public void onFailure(UserResponse response) {
            }

            @Override
            public void onSuccess(UserResponse response) {
                super.onSuccess(response);
                if (response.getData() != null) {
                    User user = response.getData();
                    DiskCache.getInstance(XiaoShuoActivity.this).putAsString("otype", user.getoType() + "");
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("otype", user.getoType() + "");
                    editor.apply();
                    App.saveUser(user);
                    AccountReceiver.sendAccountChanged(XiaoShuoActivity.this, true);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        };

        //发起异步
        request = ApiClient.getInstance(this).getUserInfo(userCallback);
    }

    /**
     * Returns whether the device is connected, and shows a toast only when a prompt was requested
     * and the device is offline.
     */
    protected boolean checkNetwork(boolean promptForEnabling) {
        final boolean enabled = AndroidUtils.isNetworkConnected(this);
        if (promptForEnabling && !enabled) {
            Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        }
        return enabled;
    }


    /**
     * 激活
     */
    public void activate() {
        // Skipped when offline or when the current uid is 0. On failure the screen finishes, the
        // session id is reset and Navigator restarts the app. On success the returned user is
        // saved.
        if (!networkAvailable()) {
            return;
        }
        if (App.getCurrentUser().getUid() == 0) {
            return;
        }
        //准备异步回调
        request = ApiClient.getInstance(this).activate(new ResponseCallback<UserResponse>(this, UserResponse.class) {
            @Override
            public void onFailure(UserResponse response) {
                super.onFailure(response);
                XiaoShuoActivity.this.finish();
                RequestParams.setSessionId("");

                Navigator.restart(XiaoShuoActivity.this);
            }

            @Override
            public void onSuccess(UserResponse response) {
                super.onSuccess(response);
                if (response.getData() != null) {
                    App.saveUser(response.getData());
                }
            }
        });
    }

    /**
     * Always asks for the prompt, so every offline check shows a toast. That includes each polling
     * pass, which then stops.
     */
    public boolean networkAvailable() {
        return checkNetwork(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActionEvent(RouteRequest event) {
        // NEW_UPGRADE shows an upgrade dialog for the UpgradeInfo passed in EXTRA_DATA.
        // SEX_CHANGED relaunches this screen with its current intent, so the tabs and fragments
        // are built again.
        switch (event.getAction()) {
            case "NEW_UPGRADE": {
                UpgradeInfo info = (UpgradeInfo) event.getIntent().getSerializableExtra("EXTRA_DATA");
                UpgradeDialogHelper.create(this, info).show();
                break;
            }
            case "SEX_CHANGED":
                Intent intent = getIntent();
                finish();
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        onStateNotSaved();
        // A second press within 2000 ms exits. Example: a press at t = 10000 shows the hint and
        // records the time. A press at 11500 (a gap of 1500) finishes and exits, while a press at
        // 12500 (a gap of 2500) shows the hint again and restarts the window.
        long pressTime = System.currentTimeMillis();
        if (pressTime - lastBackPressTime > 2000) {
            Toast.makeText(this, R.string.double_press_back_exit_hint, Toast.LENGTH_SHORT).show();
            lastBackPressTime = pressTime;
        } else {
            finish();
            System.exit(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBar(getWindow(), this, false, 0);
        // The "oType" prefs file that requestUserInfo writes to.
        prefs = getSharedPreferences("oType", Context.MODE_PRIVATE);
        // Closes with the other screens when the app is left (a refused forced update).
        exitReceiver = new AppExitReceiver(this) {
            @Override
            public void onAppExit() {
                finish();
            }
        };
        // Any exception during setup is only logged. startLoginPolling runs after this block in
        // either case.
        try {
            setContentView(R.layout.activity_xiaoshuo);
            EventBus.getDefault().register(this);
            // Activation runs only on a fresh launch, not when the activity is recreated from
            // saved state.
            if (savedInstanceState == null) {
                //当前的登陆已过期
                if (BookShelfManager.getInstance(this).isLoginExpired()) {
                    activate();
                }
            }
            Navigator.init(this, false);
            viewPager = findViewById(R.id.pager);
            // A limit of 7 is above the 4 pages, so every fragment stays alive when it is off
            // screen.
            viewPager.setOffscreenPageLimit(7);
            initTabs();
            // The adapter serves the same list that the tab host was given, so page and tab
            // positions line up.
            viewPager.setAdapter(new android.support.v4.app.FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public android.support.v4.app.Fragment getItem(int position) {
                    return fragments.get(position);
                }

                @Override
                public int getCount() {
                    return fragments.size();
                }

            });
            viewPager.setOnPageChangeListener(new PageChangeListener());
            // Opening the tab from "item" does not stop the reader launch below; one intent can do
            // both.
            showItem(getIntent());
            //Intent中带有书名时进入阅读器
            Bundle bundle = getIntent().getExtras();
            // The reader opens only when EXTRA_TITLE is present and non-empty. The book id
            // defaults to 0 and the chapter to -1.
            if (bundle != null) {
                if (bundle.getString("EXTRA_TITLE") != null) {
                    if (!"".equals(bundle.getString("EXTRA_TITLE"))) {
                        startReader(bundle.getLong("EXTRA_BOOK_ID"),
                                bundle.getLong("EXTRA_CHAPTER_ID", -1),
                                bundle.getString("EXTRA_TITLE"));
                    }
                }
            }

            //获取App开关
            requestAppSwitch();

            //检查更新
            Navigator.startUpgradeService(this, false);

        } catch (Exception e) {

            LogUtils.logDebug(e.getMessage());
        }
        startLoginPolling();
    }

    @Override
    protected void onDestroy() {
        if (request != null) {
            RequestCanceller.cancel(request);
        }
        // A null token removes every runnable and message posted to the handler, including the
        // polling runnable.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        exitReceiver.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Storing the new intent means later getIntent calls, such as the SEX_CHANGED relaunch,
        // use the latest one.
        setIntent(intent);
        showItem(intent);
    }

    /**
     * Shows the tab that the "item" extra names, 1-based (1 精选, 2 书架, 4 我).
     */
    private void showItem(Intent intent) {
        // The value is 1-based and parsed with Integer.parseInt, so it must be numeric. For
        // example, "3" selects page 2.
        String item = intent.getStringExtra("item");
        if (item != null) {
            viewPager.setCurrentItem(Integer.parseInt(item) - 1);
        }
    }

  @Override
    protected void onResume() {
      super.onResume();
        // If the last sign date differs from today's date string from TimeUtils, the sign flag is
        // reset and the user is saved again.
        user = App.getCurrentUser();
        //用户最后签到时间不是当日，isSign重置为false
        if (user.getLastSignTime() != null) {
            if (!user.getLastSignTime().equals(TimeUtils.getCurrentDateChinese())) {
                user.setIsSign(false);
                App.saveUser(user);
            }
        }
        if (user.getIsSign() != null) {
            isSigned = user.getIsSign();
        }
        // Index 2 is the 发现 tab; its dot stays visible until the user has signed today.
        if (user != null && isSigned) {
            setTabWarnDot(2, false);
        } else {
            setTabWarnDot(2, true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the selected tab in step with pages changed by swiping.
            mFragmentTabhost.setCurrentTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * index must be a valid tab index (0–3); the holder comes from the tag set in createTabView.
     */
    public void setTabWarnDot(int index, boolean visible) {
        // Reads back the holder stored as the tab view's tag by createTabView and toggles only its
        // dot.
        TabViewHolder holder = (TabViewHolder) mFragmentTabhost.getTabWidget().getChildTabViewAt(index).getTag();
        holder.warnDot.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
