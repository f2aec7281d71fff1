/*
 * Drives ReaderActivity over VIP chapters served by the test server, using the ReaderScreen
 * helpers to open a chapter, read the shown view's texts and tap. Balances are either set on the
 * server or earned by signing in. The tests then follow the subscription panel for a guest, buying
 * one chapter with auto-buy taking the next, picking several chapters in DingyueMoreActivity, and
 * the charge and video-reward buttons when coins run short. Expected balances come from the panel
 * prices, 10 for chapter 100104 and 22 for it together with 100105, and from the server's sign-in
 * reward.
 */
package com.bravedor.reader.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import com.bravedor.reader.R;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.app.other.RefreshAccountService;
import com.bravedor.reader.db.User;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.response.SignResponse;
import com.bravedor.reader.response.UserResponse;
import com.bravedor.reader.ui.account.ChargeActivity;
import com.bravedor.reader.ui.account.LoginActivity;
import com.bravedor.reader.ui.reader.DingyueMoreActivity;
import com.bravedor.reader.ui.reader.ReaderActivity;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.widget.LoadingDialog;
import com.bravedor.reader.widget.ReadRewardDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** VIP chapters: the purchase panel, buying one, auto-buy, buying several; and the rewards met in the reader. */
@RunWith(RobolectricTestRunner.class)
public class BuyingTest extends ReaderScreen {

    @Test
    public void aGuestIsSentToLogInAndComesBackToThePanel() {
        // Chapter 100104 of book 1001 is a VIP chapter, so a guest sees the login panel instead of
        // the text.
        ActivityController<ReaderActivity> reader = openAt(1001L, 100104L);
        ReaderActivity a = reader.get();
        waitFor(() -> texts(shownView(a)).contains("阅读本章节需要登录"));
        click(shownView(a), "立即登录");
        // Polling getUserInfo until isSign is true makes sure the opening sign-in has finished
        // before the registration below.
        waitFor(() -> call(UserResponse.class, cb -> ApiClient.getInstance(app).getUserInfo(cb)).getData().getIsSign()); // the guest's, on opening
        // nanoTime modulo 10^9 gives an account name unlikely to collide with earlier runs against
        // the same server.
        String account = "g" + System.nanoTime() % 1000000000L;
        call(UserResponse.class, cb -> ApiClient.getInstance(app).register(account, "123456", "123456", cb)); // takes the guest's coins
        // The login screen starts from the intent the panel's button launched, and on success it
        // starts the reader again; newIntent delivers that intent to the open reader, which then
        // shows the price and the chapter's length.
        LoginActivity login = start(LoginActivity.class, shadowOf(a).getNextStartedActivity()).get();
        ((EditText) login.findViewById(R.id.etaccount)).setText(account);
        ((EditText) login.findViewById(R.id.etpassword)).setText("123456");
        login.findViewById(R.id.btnlogin).performClick();
        waitFor(login::isFinishing);
        reader.newIntent(shadowOf(login).getNextStartedActivity());
        waitFor(() -> texts(shownView(a)).contains("订阅本章需要支付：10书币"));
        assertTrue(texts(shownView(a)).contains("本章：60字"));
    }

    @Test
    public void aGuestReadsAFreeBookForNothingAndBuysWithItsSignInCoins() {
        User guest = call(UserResponse.class, cb -> ApiClient.getInstance(app).getUserInfo(cb)).getData();
        // The reward comes from the server's answer, and the expected balance after one purchase
        // is that reward minus 10.
        int reward = call(SignResponse.class, cb -> ApiClient.getInstance(app).signIn(cb)).getData().getReceiveMoney();
        // The local user is marked signed to match the server.
        guest.setIsSign(true);
        App.saveUser(guest);
        ReaderActivity free = openAt(1004L, 100403L).get(); // VIP, in a book free this period
        // The free-period chapter opens straight to its text with no panel, and the final balance
        // subtracts only the one purchase.
        waitFor(() -> shown(free) != null);
        assertTrue(text(shown(free)).startsWith("为了看狮子座流星雨，两个人在天台守到凌晨。"));
        free.finish();

        ReaderActivity a = openAt(1001L, 100104L).get();
        waitFor(() -> texts(shownView(a)).contains("订阅本章需要支付：10书币"));
        click(shownView(a), "立即订阅");
        waitFor(() -> shown(a) != null);
        assertTrue(text(shown(a)).startsWith("货运飞船“青鸟号”已经退役了十年。"));
        assertEquals(reward - 10, balance());
    }

    @Test
    public void withEnoughCoinsBuyingShowsTheTextAndAutoBuyTakesTheNext() {
        // The server gives the new user 100 coins and 0 gift coins, and the panel shows these as
        // the balance.
        server.setBalance(register().getUid(), 100, 0);
        ReaderActivity a = openAt(1001L, 100104L).get();
        waitFor(() -> texts(shownView(a)).contains("订阅本章需要支付：10书币"));
        assertTrue(texts(shownView(a)).contains("您的余额： 100书币"));
        waitFor(() -> App.getCurrentUser().getIsSign()); // the day's sign-in, on opening
        // before is read after the opening sign-in, so the reward is already counted and only
        // chapter prices are subtracted.
        long before = balance();
        click(shownView(a), "立即订阅"); // auto-buy is ticked
        waitFor(() -> shown(a) != null);
        assertEquals("货运飞船“青鸟号”已经退役了十年。陆沉用三个月的工资换来了它的钥匙，又用三个晚上修好了它的引擎。出发那天，没有人来送行。", text(shown(a)));
        assertEquals(before - 10, balance());
        waitFor(() -> "reader_demo_wx".equals(AndroidUtils.getStringPrefDefault(app, "wechatID"))); // the redeem info

        // A tap near the right edge turns the page; with auto-buy ticked, chapter 100105 is bought
        // without a panel, taking 22 coins in all.
        tap(a, 0.9f);
        waitFor(() -> shown(a) != null && shown(a).cid == 100105L);
        assertTrue(text(shown(a)).startsWith("第一次跃迁比想象中安静。"));
        assertEquals(before - 22, balance());
    }

    @Test
    public void severalChaptersAreBoughtAtOnceWithJustEnoughCoins() {
        User user = register();
        server.setBalance(user.getUid(), 100, 0);
        ActivityController<ReaderActivity> reader = openAt(1001L, 100104L);
        ReaderActivity a = reader.get();
        waitFor(() -> texts(shownView(a)).contains("立即订阅"));
        waitFor(() -> App.getCurrentUser().getIsSign());
        // Splitting 22 into 22 − gift paid coins plus gift coins leaves exactly the two chapters'
        // price; for example, a gift of 5 gives 17 + 5.
        long gift = App.getCurrentUser().getDiamonds();
        server.setBalance(user.getUid(), 22 - gift, gift); // just what the two chapters cost
        // The refresh service reloads the account, so the local user has the new split before the
        // more-chapters screen reads it.
        Robolectric.buildService(RefreshAccountService.class).create().startCommand(0, 1);
        waitFor(() -> App.getCurrentUser().getVipMoney() == 22 - gift);
        shownView(a).findViewById(R.id.tvmore).performClick();
        DingyueMoreActivity more = start(DingyueMoreActivity.class, shadowOf(a).getNextStartedActivity()).get();
        assertTrue(more.getSupportActionBar().isShowing());
        ListView list = more.findViewById(R.id.listview);
        // Six rows are expected; after frames(more), rows 3 and 4 are clicked, and the summary
        // must show 22 coins.
        waitFor(() -> list.getAdapter().getCount() == 6);
        frames(more);
        list.performItemClick(list.getChildAt(3), 3, 3);
        list.performItemClick(list.getChildAt(4), 4, 4);
        assertTrue(texts(more.getWindow().getDecorView()).contains("订阅所选章节需要支付：22书币"));
        more.findViewById(R.id.vconfirm).performClick();
        waitFor(more::isFinishing);
        reader.newIntent(shadowOf(more).getNextStartedActivity()); // the reader is single-task
        // Back in the reader, chapter 100104 is shown and turning the page reaches 100105 without
        // a panel, leaving a balance of 0.
        waitFor(() -> shown(a) != null && shown(a).cid == 100104L);
        tap(a, 0.9f);
        waitFor(() -> shown(a) != null && shown(a).cid == 100105L);
        assertEquals(0, balance());
    }

    @Test
    public void tooFewCoinsSendToChargeAndTheVideoRewardMeetsNoAd() {
        AndroidUtils.putBooleanPref(app, "adSwitch_video", true); // the server's switches, as the app's start keeps them
        AndroidUtils.putBooleanPref(app, "adSwitch_wechat", false);
        register();
        // After its sign-in, a new account cannot afford book 1003's chapter 100303, so the panel
        // asks for a charge.
        ReaderActivity a = openAt(1003L, 100303L).get();
        waitFor(() -> texts(shownView(a)).contains("您的余额不足，请充值"));
        waitFor(() -> App.getCurrentUser().getIsSign());
        // The sign-in reward dialog must be among the shown dialogs, with text naming the current
        // gift total.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ReadRewardDialog && d.isShowing()
                && texts(d.getWindow().getDecorView()).contains("签到成功，奖励" + App.getCurrentUser().getDiamonds() + "书币")));
        long before = balance();
        click(shownView(a), "立即充值");
        assertEquals(ChargeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // With the video switch on, the reward button shows a loading dialog; after idling the
        // dialog is gone and the balance is unchanged, so nothing was credited.
        click(shownView(a), "看视频奖励书币");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog);
        idle();
        assertFalse(loading.isShowing());
        assertEquals(before, balance());
    }
}
