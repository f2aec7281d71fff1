/*
 * Drives account tasks end to end under Robolectric: each test opens real activities, types into
 * their fields and clicks their views through the Screens helpers. It then waits for the app's
 * calls to the test server and checks the saved user, the server's records, toasts and the next
 * started activity. Several tests also call ApiClient or RequestManager directly to set up server
 * state, such as a shelf entry, a balance, a bought chapter or a bound phone, that the screens
 * must later reflect. Screens.started() returns the latest requested screen and clears the rest,
 * so a test calls it before a click whose target it reads.
 */
package com.bravedor.reader.account;

import static com.bravedor.reader.account.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import com.bravedor.reader.R;
import com.bravedor.reader.ServerTest;
import com.bravedor.reader.StartTest;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.app.ui.ChangePasswordActivity;
import com.bravedor.reader.app.ui.FindPasswordActivity;
import com.bravedor.reader.cache.DiskCache;
import com.bravedor.reader.db.SBook;
import com.bravedor.reader.db.User;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.net.RequestManager;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.response.BooksResponse;
import com.bravedor.reader.response.ChapterContentResponse;
import com.bravedor.reader.response.OrderRecordResponse;
import com.bravedor.reader.response.SignResponse;
import com.bravedor.reader.response.StringResponse;
import com.bravedor.reader.response.YanZhengResponse;
import com.bravedor.reader.response.ZengBiResponse;
import com.bravedor.reader.ui.XiaoShuoActivity;
import com.bravedor.reader.ui.account.BandActivity;
import com.bravedor.reader.ui.account.BandPhoneActivity;
import com.bravedor.reader.ui.account.ChangePassActivity;
import com.bravedor.reader.ui.account.ChangePassWordActivity;
import com.bravedor.reader.ui.account.ChargeActivity;
import com.bravedor.reader.ui.account.LevelUpActivity;
import com.bravedor.reader.ui.account.LoginActivity;
import com.bravedor.reader.ui.account.MyAccountActivity;
import com.bravedor.reader.ui.base.SimpleBackActivity;
import com.bravedor.reader.ui.common.SelectSexActivity;
import com.bravedor.reader.ui.common.SettingActivity;
import com.bravedor.reader.ui.user.MineFragment;
import com.bravedor.reader.ui.help.KeFuActivity;
import com.bravedor.reader.ui.help.TouShuActivity;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.Navigator;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The account jobs as a user does them: the app's screens, its client and the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartTest.RealTabHost.class, StartTest.RealTabSpec.class})
public class AccountJobsTest extends ServerTest {

    // Registers from the login screen with matching passwords. Clicking vregister first puts the
    // screen into the mode that btnregister acts on, and the screen finishing is the only sign
    // waited for before the app's uid is compared with the one the server gave the new name.
    @Test
    public void registerLogsInAndTheMePageShowsTheUser() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.vregister);
        type(login, R.id.etaccount, "newreader1");
        type(login, R.id.etpassword, "secret1");
        type(login, R.id.etcpassword, "secret1");
        click(login, R.id.btnregister);
        // Registration is asynchronous; waiting for the finish rather than a fixed time lets the
        // asserts run only after the app has stored the new user.
        waitFor(login::isFinishing);

        assertEquals(server.findUid("newreader1"), App.getUid());
        View me = mePage(start(XiaoShuoActivity.class));
        assertEquals(View.VISIBLE, me.findViewById(R.id.mUserLayout).getVisibility());
        assertEquals("newreader1", text(me, R.id.tvname));
        // A new account holds no coins, so the balance line reads 0 followed by the coin unit.
        assertEquals("0书币", text(me, R.id.shubitext123));
    }

    // Adds book 1001 to the guest's shelf, fails once with a wrong password, then logs in and
    // expects that book in the account's bookcase.
    @Test
    public void loginSavesTheUserAndTheGuestShelfMerges() {
        List<Long> shelf = new ArrayList<>();
        // Only onFinish is overridden, so the marker shows that the call came back; the bookcase
        // check at the end is what proves the book was added.
        ApiClient.getInstance(App.getApp()).addToBookshelf(1001L, new ResponseCallback<StringResponse>(null, StringResponse.class) {
            @Override
            public void onFinish() {
                shelf.add(0L);
            }
        });
        // The shelf request must be back before the login starts, or the add could race the login
        // and the guest-to-account merge would go untested.
        waitFor(() -> !shelf.isEmpty());
        LoginActivity login = start(LoginActivity.class);
        // The WeChat button must only answer with the install prompt toast and leave the screen
        // open.
        click(login, R.id.vweixin);
        assertEquals("请确认已安装微信", toast());

        type(login, R.id.etaccount, "reader01");
        type(login, R.id.etpassword, "654321");
        click(login, R.id.btnlogin);
        // The server refuses the wrong password: the screen shows the error toast and stays open,
        // so the same form is reused for the retry.
        waitFor(() -> "账号或密码错误".equals(toast()));
        assertFalse(login.isFinishing());
        type(login, R.id.etpassword, "123456");
        click(login, R.id.btnlogin);
        waitFor(login::isFinishing);

        assertEquals(server.findUid("reader01"), App.getUid());
        assertEquals("书友小林", App.getCurrentUser().getNickname());
        // A password login saves otype 0 both in the oType preferences and in DiskCache; the rules
        // test shows 99 for a guest.
        assertEquals("0", otype());
        assertEquals("0", DiskCache.getInstance(login).getAsString("otype"));
        // The list is reused, so it is cleared to let only ids from the bookcase response count.
        shelf.clear();
        ApiClient.getInstance(login).fetchBookcase(1, new ResponseCallback<BooksResponse>(null, BooksResponse.class) {
            @Override
            public void onSuccess(BooksResponse response) {
                for (SBook b : response.getData()) shelf.add(b.getId());
            }
        });
        // Book 1001 was added while still a guest, so finding it on the account's first bookcase
        // page shows the guest shelf merged at login.
        waitFor(() -> shelf.contains(1001L));
    }

    // A registered account holds 5 while a guest with 30 and 20 buys chapter 100104 and binds a
    // phone. Logging in from the bind screen must move the guest's phone, balance, bind reward,
    // purchase and records onto the account.
    @Test
    public void bindScreenLogsInThroughLoginFragmentAndTheAccountTakesOverTheGuest() {
        User account = register();
        server.setBalance(account.getUid(), 5, 0);
        newGuest();
        server.setBalance(guest().getUid(), 30, 20);
        RequestManager client = RequestManager.getInstance(App.getApp());
        // Buying the chapter as the guest leaves a purchase and an order record that must follow
        // the guest onto the account.
        assertTrue(call(StringResponse.class, cb -> client.subscribeChapter(1001L, "100104", false, cb)).getResult());
        ApiClient api = ApiClient.getInstance(App.getApp());
        // bindPhone needs both the id that sendVerifyCode returns and the code the server recorded
        // for the number.
        int codeId = call(YanZhengResponse.class, cb -> api.sendVerifyCode("13900000003", 1, cb)).getData().getId();
        String code = server.getVerifyCode("13900000003");
        assertTrue(call(SignResponse.class, cb -> api.bindPhone(codeId, "13900000003", code, cb)).getResult());

        BandActivity band = start(BandActivity.class);
        click(band, R.id.vqq);
        assertEquals("暂不支持QQ登录", toast());
        click(band, R.id.vweixin);
        assertEquals("请确认已安装微信", toast());
        type(band, R.id.etaccount, account.getAccount());
        type(band, R.id.etpassword, "123456");
        // btnlogin is clickable once both fields are filled; the rules test shows it is not
        // clickable with the account alone.
        assertTrue(band.findViewById(R.id.btnlogin).isClickable());
        click(band, R.id.btnlogin);
        waitFor(band::isFinishing);
        // longValue picks the long overload of assertEquals instead of comparing a boxed Long with
        // a long.
        assertEquals(account.getUid().longValue(), App.getUid());
        assertEquals("0", otype());
        User user = refreshUser();
        // 95 is the sum of both balance fields after the merge: the account's 5 plus the guest's
        // 30 and 20 plus the bind reward, less the chapter bought.
        assertEquals(95L, user.getVipMoney() + user.getDiamonds());
        assertEquals("13900000003", user.getTelphone());
        // The first gift record is the reward the guest earned by binding, so the account's gift
        // list must carry the guest's history.
        assertEquals("绑定手机奖励", call(ZengBiResponse.class, api::getZengBiList).getData().get(0).getRemark());
        // Message code 0 on the chapter content means the account can now read the chapter the
        // guest bought.
        assertEquals(0, call(ChapterContentResponse.class, cb -> client.getChapterContent(1001L, 100104L, 0, cb)).getMessage().Code);
        OrderRecordResponse records = call(OrderRecordResponse.class, cb -> api.getOrderRecords(1, cb));
        assertEquals(100104L, records.getData().get(0).cid);
    }

    // The current guest sends a code, tries a wrong code and then the real one; the reward lands
    // as 50 diamonds locally and on the server, and a later account is refused a code for the same
    // number.
    @Test
    public void bindPhoneSendsACodeAndTheRightOneBindsWithItsReward() {
        long uid = refreshUser().getUid(); // the guest account of a new start
        BandPhoneActivity bind = start(BandPhoneActivity.class);
        type(bind, R.id.phone_et, "19900000002");
        click(bind, R.id.yanzheng_btn);
        // The code is read from the server, as an SMS would bring it, once the server has stored
        // one for the number.
        waitFor(() -> server.getVerifyCode("19900000002") != null);
        String code = server.getVerifyCode("19900000002");
        // The wrong code is 000000 unless that was the code sent, then 111111; it is retyped on
        // each poll until band_btn becomes clickable.
        waitFor(() -> {
            type(bind, R.id.yanzheng_et, code.equals("000000") ? "111111" : "000000");
            return bind.findViewById(R.id.band_btn).isClickable();
        });
        click(bind, R.id.band_btn);
        // A refused bind shows nothing to wait for, so settle gives the request a second to come
        // back before the phone is checked as still empty.
        settle();
        assertEquals("", App.getLoginUser().getTelphone());

        type(bind, R.id.yanzheng_et, code);
        click(bind, R.id.band_btn);
        waitFor(() -> "19900000002".equals(App.getLoginUser().getTelphone()));
        assertEquals(uid, App.getUid());
        // The cast unboxes the diamonds value; the same 50 is then checked on the server through
        // refreshUser.
        assertEquals(50L, (long) App.getLoginUser().getDiamonds());
        assertEquals("绑定成功", toast());
        assertEquals(50L, (long) refreshUser().getDiamonds());

        // A new guest registering another account must get the server's already-bound message for
        // this number.
        newGuest();
        register();
        YanZhengResponse taken = call(YanZhengResponse.class, cb -> ApiClient.getInstance(App.getApp()).sendVerifyCode("19900000002", 1, cb));
        assertEquals("该手机号已绑定其他账号", taken.getMessage().Content);
    }

    // A wrong old password is refused with a toast and the screen stays; with the right one it
    // finishes, and afterwards only the new password logs in.
    @Test
    public void changePasswordNeedsTheOldOne() {
        register("changer1", "secret1");
        refreshUser();
        ChangePasswordActivity change = start(ChangePasswordActivity.class);
        type(change, R.id.etoldpassword, "secret9");
        type(change, R.id.etpassword, "newpass1");
        type(change, R.id.etcpassword, "newpass1");
        click(change, R.id.vconfirm);
        waitFor(() -> "原密码错误".equals(toast()));
        assertFalse(change.isFinishing());

        type(change, R.id.etoldpassword, "secret1");
        click(change, R.id.vconfirm);
        waitFor(change::isFinishing);
        // logsIn asks the server in a new session, so it checks the stored password rather than
        // the app's state.
        assertTrue(logsIn("changer1", "newpass1"));
        assertFalse(logsIn("changer1", "secret1"));
    }

    // The account first gets a bound phone through the client; then a guest uses forgot-password:
    // step one verifies the code, step two sets the new password and must carry a valid code in
    // its intent.
    @Test
    public void recoverPasswordByCodeThenTheNewOneLogsIn() {
        long uid = register("finder1", "secret1").getUid();
        // The callbacks are nested because bindPhone needs the id that sendVerifyCode returns;
        // results are collected so a false result does not end the wait.
        List<Boolean> bound = new ArrayList<>();
        ApiClient.getInstance(App.getApp()).sendVerifyCode("16700000003", 1, new ResponseCallback<YanZhengResponse>(null, YanZhengResponse.class) {
            @Override
            public void onSuccess(YanZhengResponse r) {
                ApiClient.getInstance(App.getApp()).bindPhone(r.getData().getId(), "16700000003", server.getVerifyCode("16700000003"),
                        new ResponseCallback<SignResponse>(null, SignResponse.class) {
                            @Override
                            public void onResult(SignResponse response) {
                                bound.add(response.getResult());
                            }
                        });
            }
        });
        waitFor(() -> bound.contains(true));
        // Switches back to a guest so the recovery runs without the account logged in.
        newGuest();

        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.vforgot);
        // started(Class) checks that the forgot link asked for ChangePassWordActivity, and that
        // intent is used to build the screen.
        ChangePassWordActivity step1 = start(ChangePassWordActivity.class, started(ChangePassWordActivity.class)).get();
        type(step1, R.id.phone_et, "16700000003");
        click(step1, R.id.yanzheng_btn);
        waitFor(() -> server.getVerifyCode("16700000003") != null);
        String code = server.getVerifyCode("16700000003");
        waitFor(() -> {
            type(step1, R.id.yanzheng_et, code);
            return step1.findViewById(R.id.band_btn).isClickable();
        });
        click(step1, R.id.band_btn);
        // A one-element array lets the polling lambda keep the intent it found.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = started()) != null);
        assertEquals(ChangePassActivity.class.getName(), next[0].getComponent().getClassName());
        // A copy of the step-two intent whose code extra is replaced with a wrong code must be
        // refused with the code error; the original intent is used next.
        ChangePassActivity refused = start(ChangePassActivity.class, new Intent(next[0]).putExtra("code", code.equals("000000") ? "111111" : "000000")).get();
        type(refused, R.id.etpassword, "found12");
        type(refused, R.id.etcpassword, "found12");
        click(refused, R.id.vconfirm);
        waitFor(() -> "验证码错误".equals(toast()));
        ChangePassActivity step2 = start(ChangePassActivity.class, next[0]).get();
        type(step2, R.id.etpassword, "found12");
        type(step2, R.id.etcpassword, "found12");
        click(step2, R.id.vconfirm);
        waitFor(step2::isFinishing);

        // Recovery logs in the account whose password it reset and opens the main screen.
        assertEquals(uid, App.getUid());
        assertEquals(XiaoShuoActivity.class.getName(), startedName());
        assertEquals(uid, refreshUser().getUid().longValue());
        assertTrue(logsIn("finder1", "found12"));
    }

    // Walks FindPasswordActivity: next shows the code field and confirm closes the screen; no
    // server state is checked.
    @Test
    public void findPasswordStepsFromTheBindScreen() {
        BandActivity band = start(BandActivity.class);
        click(band, R.id.vforgot);
        FindPasswordActivity find = start(FindPasswordActivity.class, started(FindPasswordActivity.class)).get();
        click(find, R.id.vnext);
        assertTrue(find.findViewById(R.id.etcode).isShown());
        click(find, R.id.vconfirm);
        assertTrue(find.isFinishing());
    }

    // The account's balance of 30 and 20 shows as 50 coins with the level-0 vip badge, and each
    // entry on the page must start its own screen.
    @Test
    public void mePageShowsBalanceAndLevelAndOpensEachEntry() {
        long uid = register("mine01", "secret1").getUid();
        server.setBalance(uid, 30, 20);
        newGuest();
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.etaccount, "mine01");
        type(login, R.id.etpassword, "secret1");
        click(login, R.id.btnlogin);
        waitFor(login::isFinishing);

        XiaoShuoActivity main = start(XiaoShuoActivity.class);
        View me = mePage(main);
        assertEquals("mine01", text(me, R.id.tvname));
        assertEquals("50书币", text(me, R.id.shubitext123));
        assertEquals(R.drawable.vip_0, shadowOf(((ImageView) me.findViewById(R.id.ivvip)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, me.findViewById(R.id.band_btn).getVisibility());
        // Clears intents left from the login so each click below is matched only against the
        // screen it starts.
        started();
        // Each pair is a view id on the page and the activity its click must start; startedName
        // reads and clears, so each check sees only its own click.
        Object[][] entries = {
                {R.id.vchargerecord, SimpleBackActivity.class}, {R.id.vautobuy, SimpleBackActivity.class},
                {R.id.vchangepassword, ChangePasswordActivity.class}, {R.id.chongzhi11, ChargeActivity.class},
                {R.id.vweixin55662, LevelUpActivity.class}, {R.id.set_tv, KeFuActivity.class},
                {R.id.mycount_tv, MyAccountActivity.class}, {R.id.toushu_tv, TouShuActivity.class},
                {R.id.system_tv, SimpleBackActivity.class}, {R.id.tvsettings, SettingActivity.class},
                {R.id.user_xufei, ChargeActivity.class}};
        for (Object[] e : entries) {
            me.findViewById((Integer) e[0]).performClick();
            assertEquals(((Class<?>) e[1]).getName(), startedName());
        }

        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The page must take a canceled result without data and not fail.
            if (f instanceof MineFragment) f.onActivityResult(1, Activity.RESULT_CANCELED, null); // no photo was asked for
        }

        LevelUpActivity level = start(LevelUpActivity.class);
        // 普 is the level mark for a user at vip 0, against 游 for a guest in the rules test.
        assertEquals("普", text(level.getWindow().getDecorView(), R.id.shengfen_iv));
        click(level, R.id.chongzhi);
        assertEquals(ChargeActivity.class.getName(), startedName());
    }

    // Choosing the girl option on first start saves the choice and finishes both screens, and a
    // reopened main screen does not ask again.
    @Test
    public void readingPreferenceIsKeptAndTheMainScreenReopens() {
        XiaoShuoActivity main = start(XiaoShuoActivity.class);
        SelectSexActivity sex = start(SelectSexActivity.class, started(SelectSexActivity.class)).get();
        click(sex, R.id.girlLayout);

        assertTrue(Navigator.hasSelectedSex(main));
        // isBoy defaults to true, so false here proves that a value was written.
        assertFalse(AndroidUtils.getBooleanPref(main, "isBoy", true));
        assertTrue(main.isFinishing());
        assertTrue(sex.isFinishing());
        // The main screen started after the choice is opened, and what it starts must not be the
        // selection screen.
        start(XiaoShuoActivity.class, started(XiaoShuoActivity.class));
        assertNotEquals(SelectSexActivity.class.getName(), startedName());
    }

    // Exit from settings while logged in opens the login screen, unlike a guest, who gets the bind
    // screen; logging in as another user replaces the uid locally and after a refresh.
    @Test
    public void switchAccountOpensTheLoginAndTheNextAccountTakesOver() {
        register("switch1", "secret1");
        refreshUser();
        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.setting_exit1);
        LoginActivity login = start(LoginActivity.class, started(LoginActivity.class)).get();
        type(login, R.id.etaccount, "reader01");
        type(login, R.id.etpassword, "123456");
        click(login, R.id.btnlogin);
        waitFor(login::isFinishing);
        assertEquals(server.findUid("reader01"), App.getUid());
        assertEquals(server.findUid("reader01"), refreshUser().getUid().longValue());
    }
}
