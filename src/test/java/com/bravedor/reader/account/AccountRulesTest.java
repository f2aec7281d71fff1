/*
 * Checks the rules the account screens keep around the server: form validation that sends nothing,
 * how the saved otype switches the me page entries and the login prefill, and how a guest differs
 * from a logged-in user at start, in password change and on exit. A guest comes from opening
 * XiaoShuoActivity and waiting for a session and then a user. The last test moves the LOGIN_TIME
 * preference back an hour to reach the start's refresh of an older login.
 */
package com.bravedor.reader.account;

import static com.bravedor.reader.account.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import com.bravedor.reader.R;
import com.bravedor.reader.ServerTest;
import com.bravedor.reader.StartTest;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.app.ui.ChangePasswordActivity;
import com.bravedor.reader.cache.DiskCache;
import com.bravedor.reader.db.User;
import com.bravedor.reader.net.RequestParams;
import com.bravedor.reader.ui.WelcomeActivity;
import com.bravedor.reader.ui.XiaoShuoActivity;
import com.bravedor.reader.ui.account.BandActivity;
import com.bravedor.reader.ui.account.BandPhoneActivity;
import com.bravedor.reader.ui.account.LevelUpActivity;
import com.bravedor.reader.ui.account.LoginActivity;
import com.bravedor.reader.ui.common.SettingActivity;
import com.bravedor.reader.util.AndroidUtils;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the account jobs rest on: what the forms refuse, what otype decides, and a guest against a user. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartTest.RealTabHost.class, StartTest.RealTabSpec.class})
public class AccountRulesTest extends ServerTest {

    // Each form is submitted with bad input and must show a field error or toast; after settle the
    // server has no new account and no code and no one is logged in, so no refused form sent a
    // request.
    @Test
    public void formsRefuseBadInputAndSendNothing() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btnlogin);
        assertEquals("请输入账号", error(login, R.id.etaccount));
        // The account has eight characters with its spaces but only five without, so the too-short
        // error shows that the spaces are not counted.
        type(login, R.id.etaccount, "  abc12 ");
        click(login, R.id.btnlogin);
        assertEquals("账号至少6位", error(login, R.id.etaccount));
        type(login, R.id.etaccount, "reader01");
        // 12345 has five characters, one below the password minimum.
        type(login, R.id.etpassword, "12345");
        click(login, R.id.btnlogin);
        assertEquals("密码至少6位", error(login, R.id.etpassword));

        click(login, R.id.vregister);
        type(login, R.id.etaccount, "newbie1");
        type(login, R.id.etpassword, "secret1");
        click(login, R.id.btnregister);
        // With no confirm entry, the confirm field is the one that reports the missing password.
        assertEquals("请输入密码", error(login, R.id.etcpassword));
        type(login, R.id.etcpassword, "secret2");
        click(login, R.id.btnregister);
        assertEquals("两次输入的密码不一致", error(login, R.id.etcpassword));

        ChangePasswordActivity change = start(ChangePasswordActivity.class);
        type(change, R.id.etoldpassword, "secret1");
        type(change, R.id.etpassword, "secret1");
        click(change, R.id.vconfirm);
        // A new password equal to the old one is refused on the new-password field.
        assertEquals("新密码不能与原密码相同", error(change, R.id.etpassword));

        BandPhoneActivity phone = start(BandPhoneActivity.class);
        type(phone, R.id.phone_et, "12812345678");
        click(phone, R.id.yanzheng_btn);
        // The screen rejects this eleven-digit number itself, so no code is sent and band_btn
        // stays disabled.
        assertEquals("请输入正确的手机号", toast());
        assertFalse(phone.findViewById(R.id.band_btn).isClickable());

        BandActivity band = start(BandActivity.class);
        type(band, R.id.etaccount, "reader01");
        // The bind screen's login button stays disabled while the password is empty.
        assertFalse(band.findViewById(R.id.btnlogin).isClickable());

        // The refusals give nothing to wait for, so settle lets any request that did go out finish
        // before the server is checked.
        settle();
        assertEquals(0, server.findUid("newbie1"));
        assertNull(server.getVerifyCode("12812345678"));
        assertFalse(login.isFinishing() || change.isFinishing() || band.isFinishing());
        assertEquals(0, App.getUid());
    }

    // A guest sees the bind and charge entries but not change-password; after a password login
    // otype is 0, those swap, and the login form prefills the last account name while a guest's
    // stays empty.
    @Test
    public void otypeDecidesWhatTheMePageOffersAndTheLoginPrefill() {
        User guest = refreshUser();
        View me = mePage(start(XiaoShuoActivity.class));
        assertEquals(guest.getNickname(), text(me, R.id.tvname));
        for (int id : new int[] {R.id.ivyou, R.id.band_btn, R.id.charge_rl}) {
            assertEquals(View.VISIBLE, me.findViewById(id).getVisibility());
        }
        for (int id : new int[] {R.id.vchangepassword, R.id.chongzhi11}) {
            assertEquals(View.GONE, me.findViewById(id).getVisibility());
        }
        started();
        me.findViewById(R.id.band_btn).performClick();
        assertEquals(BandActivity.class.getName(), startedName());
        assertEquals("", text(start(LoginActivity.class).getWindow().getDecorView(), R.id.etaccount));

        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.etaccount, "reader01");
        type(login, R.id.etpassword, "123456");
        click(login, R.id.btnlogin);
        waitFor(login::isFinishing);
        assertEquals("0", otype());
        assertEquals("reader01", text(start(LoginActivity.class).getWindow().getDecorView(), R.id.etaccount));
        me = mePage(start(XiaoShuoActivity.class));
        for (int id : new int[] {R.id.ivyou, R.id.band_btn, R.id.charge_rl}) {
            assertEquals(View.GONE, me.findViewById(id).getVisibility());
        }
        for (int id : new int[] {R.id.vchangepassword, R.id.chongzhi11}) {
            assertEquals(View.VISIBLE, me.findViewById(id).getVisibility());
        }
    }

    @Test
    public void aGuestIsAnAccountOfItsOwnUntilItLogsIn() {
        XiaoShuoActivity main = start(XiaoShuoActivity.class);
        waitFor(() -> RequestParams.getSessionId() != null);
        // idleFor advances the main looper's clock by three seconds so that delayed posts which
        // fetch the user get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> App.getUid() > 0);
        assertTrue(App.getCurrentUser().getNickname().startsWith("游客账号"));
        // A guest is marked by otype 99, saved both in preferences and in DiskCache.
        assertEquals("99", otype());
        assertEquals("99", DiskCache.getInstance(main).getAsString("otype"));
        assertEquals("游", text(start(LevelUpActivity.class).getWindow().getDecorView(), R.id.shengfen_iv));

        ChangePasswordActivity change = start(ChangePasswordActivity.class);
        type(change, R.id.etoldpassword, "secret1");
        type(change, R.id.etpassword, "secret2");
        type(change, R.id.etcpassword, "secret2");
        click(change, R.id.vconfirm);
        // A guest's password change is refused with the login prompt, and the screen stays open.
        waitFor(() -> "请先登录".equals(toast()));
        assertFalse(change.isFinishing());

        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.setting_exit1);
        // Exit as a guest opens the bind screen instead of the login screen.
        assertEquals(BandActivity.class.getName(), startedName());
        assertTrue(settings.isFinishing());
    }

    // With LOGIN_TIME an hour old, a guest is kept and its LOGIN_TIME moves forward, while a user
    // whose session was replaced is sent to the welcome screen and returns as a new guest.
    @Test
    public void anHourLaterAGuestStaysAndAUserWhoseSessionIsGoneStartsAgainAsAGuest() {
        User guest = refreshUser();
        // 3600 * 1000 is one hour in milliseconds; the extra 1000 subtracted below puts LOGIN_TIME
        // one second past the hour.
        long hourAgo = System.currentTimeMillis() - 3600 * 1000;
        AndroidUtils.putLongPref(App.getApp(), "LOGIN_TIME", hourAgo - 1000);
        XiaoShuoActivity main = start(XiaoShuoActivity.class);
        // Either outcome ends the wait: a newer LOGIN_TIME means the guest was refreshed,
        // finishing means the app restarted; the next line tells them apart.
        waitFor(() -> AndroidUtils.getLongPrefDefault(main, "LOGIN_TIME") > hourAgo || main.isFinishing());
        assertFalse(main.isFinishing());
        assertEquals(guest.getUid(), App.getCurrentUser().getUid());

        long uid = register("leaver1", "secret1").getUid();
        refreshUser();
        AndroidUtils.putLongPref(App.getApp(), "LOGIN_TIME", hourAgo - 1000);
        // The saved session is swapped for the string gone, so the start's refresh cannot carry on
        // the user's session.
        RequestParams.setSessionId("gone");
        XiaoShuoActivity again = start(XiaoShuoActivity.class);
        waitFor(again::isFinishing);
        assertEquals(WelcomeActivity.class.getName(), startedName());
        User next = refreshUser();
        assertTrue(next.getUid() != uid && next.getNickname().startsWith("游客账号"));
    }
}
