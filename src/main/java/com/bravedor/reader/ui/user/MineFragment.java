/*
 * Shows the signed-in user's profile page: avatar, nickname, coin and point totals, VIP badge, and
 * a set of account actions whose visibility depends on a stored otype value. getLayoutId,
 * initViews and initData override EmptyBaseFragment. initViews finds every view, and initData then
 * attaches one shared click listener, a context menu and an AccountReceiver to those views, so
 * initViews must run first. bindUserInfo reads App.getCurrentUser() and fills every view. It runs
 * on each onResume and when the receiver reports an account change with a positive uid. Showing a
 * hidden fragment only starts BookShelfManager's refresh service.
 */
package com.bravedor.reader.ui.user;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestHandle;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.bravedor.reader.R;
import com.bravedor.reader.app.other.AccountReceiver;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.app.ui.ChangePasswordActivity;
import com.bravedor.reader.app.ui.base.EmptyBaseFragment;
import com.bravedor.reader.db.User;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.storage.BookDatabase;
import com.bravedor.reader.ui.account.AutoDingYueFragment;
import com.bravedor.reader.ui.account.BandActivity;
import com.bravedor.reader.ui.account.ChargeActivity;
import com.bravedor.reader.ui.account.ChargeRecordFragment;
import com.bravedor.reader.ui.account.LevelUpActivity;
import com.bravedor.reader.ui.account.MyAccountActivity;
import com.bravedor.reader.ui.base.SimpleBackActivity;
import com.bravedor.reader.ui.common.SettingActivity;
import com.bravedor.reader.ui.help.KeFuActivity;
import com.bravedor.reader.ui.help.SystemMessageFragment;
import com.bravedor.reader.ui.help.TouShuActivity;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.BookShelfManager;
import com.bravedor.reader.util.ImageLoaderUtils;
import com.bravedor.reader.util.LogUtils;
import com.bravedor.reader.widget.PhotoChooserDialog;

import java.util.List;

public class MineFragment extends EmptyBaseFragment {

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    private ImageView avatarView;

    private ImageView vipImage;

    LinearLayout pointsLayout, bookLayout, vipLayout;//当前积分，书币，当前会员有效期

    private RelativeLayout changeInfoLayout;
    private View chargeRecordRow;
    private View changePasswordRow;
    private View autoBuyRow;
    private RelativeLayout chargeLayout;
    private TextView systemHelpText;
    private TextView kefuText;
    private TextView accountText;
    private TextView nameText;
    private TextView bookCoinText, expirationText;
    TextView pointsText, vipText, settingsText;
    private LinearLayout loadingLayout;
    private ScrollView scrollView;
    private TextView complaintText;
    private Button rechargeButton, bandButton;
    private ImageView guestBadge;

    /**
     * Created lazily on the first avatar tap and then reused, both for later taps and for
     * forwarding activity results.
     */
    private PhotoChooserDialog avatarDialog;
    private RelativeLayout levelUpLayout;
    private User user;
    private RequestHandle statsHolder;
    SharedPreferences otypePrefs;
    /**
     * Created by registerAccountReceiver from initData, after the views it updates have been
     * found.
     */
    AccountReceiver accountReceiver;

    /**
     * The callback first runs the base handling, then rebinds the views only when App.getUid() is
     * positive, matching bindUserInfo's own uid check. Any exception from the rebind is caught and
     * ignored, so a late account change does not propagate an error out of the receiver.
     */
    private void registerAccountReceiver() {
        accountReceiver = new AccountReceiver(getContext()) {
            @Override
            public void onAccountChanged(boolean userLogin) {
                super.onAccountChanged(userLogin);
                try {
                    if (App.getUid() > 0) {
                        bindUserInfo();
                    }
                } catch (Exception e) {
                }
            }
        };
    }

    /**
     * Only starts the refresh service; unlike onResume, it does not rebind the views itself.
     */
    private void refreshUserInfo() {
        startRefreshService();
    }


    private void showAvatarDialog() {
        if (avatarDialog == null) {
            // The activity field comes from EmptyBaseFragment. The dialog is built once and then
            // shown again on every later tap.
            avatarDialog = new PhotoChooserDialog(activity);
            avatarDialog.setFragment(this);
        }
        avatarDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to the avatar dialog, which is only created once showAvatarDialog
        // has run; before that there is no photo to take.
        if (avatarDialog != null) {
            avatarDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // refresh user info when shown again
        LogUtils.logInfo("User fragment is hidden" + hidden);
        if (!hidden) {
            refreshUserInfo();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_child_user;
    }

    /**
     * Fills every profile view from App.getCurrentUser(). It returns early when there is no user
     * or the uid is 0 or less, which leaves the loading layout shown and the scroll view
     * untouched.
     */
    public void bindUserInfo() {
        user = App.getCurrentUser();
        if (user == null || user.getUid() <= 0) {
            return;
        }
        // A missing diamonds count triggers a refresh, but binding carries on with the values
        // already loaded.
        if (user.getDiamonds() == null) {
            BookShelfManager.getInstance(activity).startRefreshService();
        }
        // With showImageForEmptyUri set, an empty avatar URI falls back to img_comment_avatar. A
        // null avatar skips loading entirely and leaves the view as it was.
        if (user != null && user.getAvatar() != null) {
            DisplayImageOptions options = new DisplayImageOptions
                    .Builder()
                    .showImageForEmptyUri(R.drawable.img_comment_avatar)
                    .build();
            ImageLoaderUtils.displayDefaultImageWithOptions(user.getAvatar(), avatarView, options);
        }
        String nickname = user.getNickname();
        // A nickname containing the guest marker string shows guestBadge; a null nickname hides
        // it.
        if (user != null && nickname != null && nickname.contains("游客账号")) {
            guestBadge.setVisibility(View.VISIBLE);
        } else {
            guestBadge.setVisibility(View.GONE);
        }
        // update name and book coin textView
        nameText.setText(nickname);
        long coinTotal;
        // With both values present, the sum gets the unit suffix: for example, vipMoney 30 and
        // diamonds 20 give "50书币". With only one present, the bare number is shown, and with
        // neither, the fixed zero label is shown.
        if (user.getVipMoney() != null && user.getDiamonds() != null) {
            coinTotal = user.getVipMoney() + user.getDiamonds();
            bookCoinText.setText(coinTotal + "书币");
        } else if (user.getVipMoney() != null) {
            bookCoinText.setText(user.getVipMoney() + "");
        } else if (user.getDiamonds() != null) {
            bookCoinText.setText(user.getDiamonds() + "");
        } else {
            bookCoinText.setText("0 书币");
        }
        if (user.getIntegration() != null) {
            // The int cast truncates toward zero, so for example 12.9 shows as 12 followed by the
            // points suffix.
            pointsText.setText(String.valueOf((int) user.getIntegration().doubleValue()) + "积分");
        } else {
            pointsText.setText("0 积分");
        }

        user.getAccount();
        // the stored otype decides which account actions are shown
        String otype = getActivity().getSharedPreferences("oType", Context.MODE_PRIVATE).getString("otype", "99");
        // There are three outcomes. An empty otype, or "0" with a non-guest nickname, shows
        // change-password and recharge. "99" (the default when the key is absent) or any guest
        // nickname shows chargeLayout and the bind button. Any other value shows only recharge.
        // For example, otype "0" with a guest nickname fails the first test and lands in the
        // second branch.
        if (otype == null || "".equals(otype) || ("0".equals(otype) && nickname != null && !nickname.contains("游客账号"))) {
            changePasswordRow.setVisibility(View.VISIBLE);
            rechargeButton.setVisibility(View.VISIBLE);
            chargeLayout.setVisibility(View.GONE);
            bandButton.setVisibility(View.GONE);
        } else {
            changePasswordRow.setVisibility(View.GONE);

            if ("99".equals(otype) || (nickname != null && nickname.contains("游客账号"))) {
                chargeLayout.setVisibility(View.VISIBLE);
                bandButton.setVisibility(View.VISIBLE);
                rechargeButton.setVisibility(View.GONE);
            } else {
                chargeLayout.setVisibility(View.GONE);
                bandButton.setVisibility(View.GONE);
                rechargeButton.setVisibility(View.VISIBLE);
            }
        }

        List shelfBooks = BookDatabase.getInstance(activity).getBookShelf(user.getUid());
        String countString = "";
        if (!AndroidUtils.isListEmpty(shelfBooks)) {
            countString += shelfBooks.size();
        }

        // update user vip status
        int vipState = R.drawable.vip_0;
        Integer vipStatus = user.getUservip();
        if (vipStatus != null) {
            vipLayout.setVisibility(View.GONE);
            if (vipStatus == 1) {
                vipState = R.drawable.vip_1;
            } else if (vipStatus == 2) {
                vipState = R.drawable.vip_2;
            } else if (vipStatus == 0) {
                // non vip, nothing to do
            } else if (vipStatus == 3) {
                vipState = R.drawable.vip_3;
                vipLayout.setVisibility(View.VISIBLE);
                if (user.getExpirationTime() != null && !"".equals(user.getExpirationTime())) {
                    expirationText.setText("( " + user.getExpirationTime() + " 到期 " + " )");
                }
            }
        }
        vipImage.setImageResource(vipState);
        // The content replaces the loading layout only after a bind gets this far.
        loadingLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
    }

    public void startRefreshService() {
        BookShelfManager.getInstance(activity).startRefreshService();
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item id 1 is the copy-nickname entry added in onCreateContextMenu. Nothing is copied
        // before bindUserInfo has set user.
        if (item.getItemId() == 1) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (user != null) {
                clipboard.setText(user.getNickname());
                Toast.makeText(activity, "复制成功", Toast.LENGTH_SHORT).show();
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void initViews(View view) {
        // Every lookup is used later without a null check, by initData and bindUserInfo, so each
        // id must exist in fragment_child_user.
        scrollView = findView(R.id.mUserLayout);
        loadingLayout = findView(R.id.mRegisterProgressBar);

        avatarView = findView(R.id.ivavatar);
        vipImage = findView(R.id.ivvip);

        chargeRecordRow = findView(R.id.vchargerecord);
        autoBuyRow = findView(R.id.vautobuy);
        changePasswordRow = findView(R.id.vchangepassword);
        nameText = findView(R.id.tvname);
        bookCoinText = findView(R.id.shubitext123);
        rechargeButton = findView(R.id.chongzhi11);//充值
        levelUpLayout = findView(R.id.vweixin55662);//升级
        bandButton = findView(R.id.band_btn);//手机登陆绑定
        kefuText = findView(R.id.set_tv);
        chargeLayout = findView(R.id.charge_rl);//帐号充值
        accountText = findView(R.id.mycount_tv);
        changeInfoLayout = findView(R.id.changeinfo_rl);
        expirationText = findView(R.id.huiyuandaoqi);
        guestBadge = findView(R.id.ivyou);
        complaintText = findView(R.id.toushu_tv);
        systemHelpText = findView(R.id.system_tv);

        pointsLayout = findView(R.id.user_jifen_layout);//当前积分
        bookLayout = findView(R.id.user_shub_layout);//当前书币

        vipLayout = findView(R.id.user_xufei_layout);
        pointsText = findView(R.id.user_jifen);//当前积分
        vipText = findView(R.id.user_xufei);
        settingsText = findView(R.id.tvsettings);
    }

    /**
     * A single listener shared by every clickable view, dispatching by view id. changeinfo_rl has
     * no case here and falls to default; it is reached through its long-press context menu
     * instead.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.vchargerecord:
                    SimpleBackActivity.start(getContext(), ChargeRecordFragment.class);
                    break;
                case R.id.vautobuy://autoBuyRow
                    SimpleBackActivity.start(getContext(), AutoDingYueFragment.class);
                    break;
                case R.id.vchangepassword:
                    openActivity(ChangePasswordActivity.class);
                    break;
                case R.id.user_jifen_layout://积分

                    break;

                case R.id.user_shub_layout://书币

                    break;

                case R.id.chongzhi11://充值
                    openActivity(ChargeActivity.class);
                    break;
                case R.id.user_xufei://续费vipText
                    openActivity(ChargeActivity.class);
                    break;
                case R.id.vweixin55662://升级levelUpLayout
                    openActivity(LevelUpActivity.class);
                    break;
                case R.id.band_btn://手机登陆绑定
                    // Opens BandActivity with EXTRA_BOOLEAN set to false, unlike the plain
                    // openActivity calls used elsewhere.
                    Intent band = new Intent(activity, BandActivity.class);
                    band.putExtra("EXTRA_BOOLEAN", false);
                    activity.startActivity(band);
                    break;
                case R.id.set_tv://客服中心
                    Intent kefu = new Intent(activity, KeFuActivity.class);
                    activity.startActivity(kefu);
                    break;
                case R.id.charge_rl://账号充值
                    openActivity(ChargeActivity.class);
                    break;
                case R.id.mycount_tv:
                    openActivity(MyAccountActivity.class);
                    break;
                case R.id.ivavatar://点击更换头像
                    showAvatarDialog();
                    break;
                case R.id.toushu_tv://投诉
                    openActivity(TouShuActivity.class);
                    break;
                case R.id.system_tv://系统消息
                    SimpleBackActivity.start(getContext(), SystemMessageFragment.class);
                    break;
                case R.id.tvsettings://设置
                    Intent settings = new Intent(activity, SettingActivity.class);
                    activity.startActivity(settings);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        otypePrefs = getActivity().getSharedPreferences("otype", Context.MODE_PRIVATE);

        chargeRecordRow.setOnClickListener(clickListener);
        autoBuyRow.setOnClickListener(clickListener);
        changePasswordRow.setOnClickListener(clickListener);
        rechargeButton.setOnClickListener(clickListener);
        levelUpLayout.setOnClickListener(clickListener);
        bandButton.setOnClickListener(clickListener);
        kefuText.setOnClickListener(clickListener);
        chargeLayout.setOnClickListener(clickListener);
        accountText.setOnClickListener(clickListener);
        changeInfoLayout.setOnClickListener(clickListener);
        avatarView.setOnClickListener(clickListener);
        complaintText.setOnClickListener(clickListener);
        systemHelpText.setOnClickListener(clickListener);
        pointsLayout.setOnClickListener(clickListener);//当前积分
        bookLayout.setOnClickListener(clickListener);//书币
        vipText.setOnClickListener(clickListener);//续费
        settingsText.setOnClickListener(clickListener);//设置

        // Long-pressing changeInfoLayout opens the menu built in onCreateContextMenu.
        registerForContextMenu(changeInfoLayout);
        registerAccountReceiver();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The id 1 here must match the check in onContextItemSelected, or the copy action never
        // fires.
        menu.add(Menu.NONE, 1, Menu.NONE, "复制昵称");
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds on every resume so values changed while another screen was open appear on
        // return.
        bindUserInfo();
    }

    @Override
    public void onDestroy() {
        RequestCanceller.cancel(statsHolder);
        super.onDestroy();
    }

}
