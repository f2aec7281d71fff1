/*
 * Drives the daily sign-in through the real main screen and the test server: a guest session is
 * obtained, the sign-in entry on tab 2 opens the calendar page, and a click on its button signs in
 * once. The helper today() reads the server's calendar, so the expected reward and balance come
 * from the server, not from constants. The first test follows one reader through signing, a
 * refreshed account and a refused second attempt on the same day. The second test changes the
 * stored user's last sign date and checks that resuming the main screen shows both reminder dots
 * again and clears the sign flag.
 */
package com.bravedor.reader.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.bravedor.reader.R;
import com.bravedor.reader.ServerTest;
import com.bravedor.reader.StartTest;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.app.other.RefreshAccountService;
import com.bravedor.reader.db.User;
import com.bravedor.reader.model.SignEntity;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.net.RequestParams;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.response.SignInResponse;
import com.bravedor.reader.response.SignResponse;
import com.bravedor.reader.ui.XiaoShuoActivity;
import com.bravedor.reader.ui.base.SimpleBackActivity;
import com.bravedor.reader.util.TimeUtils;
import com.bravedor.reader.widget.RulesDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Daily sign-in from the 发现 tab: the month's days, today's reward, once a day, the dots. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartTest.RealTabHost.class, StartTest.RealTabSpec.class})
public class SignInTest extends ServerTest {

    @Test
    public void aNewReaderSignsInOnceADayForTodaysReward() {
        // Nothing is logged in before the main screen starts, so its guest check creates a new
        // guest with no coins and no streak, which the zero-value assertions on the calendar page
        // rely on.
        ActivityController<XiaoShuoActivity> controller = start(XiaoShuoActivity.class,
                new Intent(Host.app(), XiaoShuoActivity.class));
        XiaoShuoActivity main = controller.get();
        // the main screen's guest check fetches the server's guest account
        waitFor(() -> RequestParams.getSessionId() != null);
        // Advancing the main looper three seconds lets the main-thread work queued within that
        // time run before the test waits for the stored guest account's uid to become positive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> App.getUid() > 0);
        // The reward is read from the server before signing, so the later checks compare against
        // the server's own value for today.
        int reward = today().getReceiveMoney();
        // Tab index 2 holds the sign-in entry and the tishi dot, and idling lets the tab switch
        // settle before the dot is looked up.
        main.mFragmentTabhost.setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        View dot = main.findViewById(R.id.tishi);
        assertEquals(View.VISIBLE, dot.getVisibility());

        // Host.next returns the activity that the click started, and number_tv is filled only
        // after the calendar response arrives, which is why the test waits on its length.
        main.findViewById(R.id.qiandao_tv).performClick();
        SimpleBackActivity page = Host.next(SimpleBackActivity.class);
        Button sign = page.findViewById(R.id.sign_btn);
        waitFor(() -> text(page, R.id.number_tv).length() > 0);
        assertEquals("赠币 0", text(page, R.id.number_tv));
        assertEquals("已连续签到0天", text(page, R.id.sign_tv));
        assertTrue(sign.isClickable());

        sign.performClick();
        // the calendar is fetched again and shows today signed on the server
        waitFor(() -> text(page, R.id.sign_tv).equals("已连续签到1天"));
        // After signing, the button, the reward label, the gift total and the local User all carry
        // exactly the server's reward and today's date, and the discovery dot is hidden.
        assertEquals("已签到", sign.getText().toString());
        assertEquals(reward + "书币", text(page, R.id.sign_success));
        assertEquals("赠币 " + reward, text(page, R.id.number_tv));
        User user = App.getCurrentUser();
        assertEquals(reward, user.getDiamonds().intValue());
        assertTrue(user.getIsSign());
        assertEquals(TimeUtils.getCurrentDateChinese(), user.getLastSignTime());
        assertEquals(View.GONE, dot.getVisibility());

        // share_iv opens a RulesDialog, and the test checks that it is the latest dialog and that
        // it is showing.
        page.findViewById(R.id.share_iv).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RulesDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // the next start takes the user from the server (WelcomeActivity starts RefreshAccountService)
        ServiceController<RefreshAccountService> refresh = Robolectric.buildService(RefreshAccountService.class).create().startCommand(0, 1);
        // The service stops itself when its refresh is done, so waiting on isStoppedBySelf makes
        // sure the re-read user is in place before its last sign date is checked.
        waitFor(() -> shadowOf(refresh.get()).isStoppedBySelf());
        assertEquals(TimeUtils.getCurrentDateChinese(), App.getCurrentUser().getLastSignTime());
        // Pausing and resuming reruns the main screen's resume-time checks, and the tab's warn_dot
        // stays hidden because the refreshed user still carries today's date.
        controller.pause().resume();
        assertEquals(View.GONE, main.mFragmentTabhost.getTabWidget().getChildTabViewAt(2).findViewById(R.id.warn_dot).getVisibility());

        // the same day again: the page shows it done, and the server refuses a second sign-in
        main.findViewById(R.id.qiandao_tv).performClick();
        // A second page opened on the same day shows the signed state from the start and does not
        // accept clicks.
        SimpleBackActivity again = Host.next(SimpleBackActivity.class);
        waitFor(() -> text(again, R.id.sign_tv).equals("已连续签到1天"));
        assertEquals("已签到", text(again, R.id.sign_btn));
        assertFalse(again.findViewById(R.id.sign_btn).isClickable());
        AtomicReference<SignResponse> refused = new AtomicReference<>();
        // Calling the API directly goes around the disabled button; onResult is the hook that
        // receives the refused response, as the Success assertion below expects.
        ApiClient.getInstance(again).signIn(new ResponseCallback<SignResponse>(null, SignResponse.class) {
            @Override
            public void onResult(SignResponse response) {
                refused.set(response);
            }
        });
        waitFor(() -> refused.get() != null);
        assertFalse(refused.get().Success);
        // The refusal carries code 4000, and today's entry still holds a single reward, so the
        // second attempt credited nothing.
        assertEquals(4000, refused.get().Message.Code);
        assertEquals(reward, today().getDiamonds());
    }

    @Test
    public void theDotsComeBackOnANewDay() {
        // The newly registered user is marked signed today and saved before the main screen
        // starts, so both dots start hidden.
        register("signer2");
        User user = App.getCurrentUser();
        user.setIsSign(true);
        user.setLastSignTime(TimeUtils.getCurrentDateChinese());
        App.saveUser(user);
        ActivityController<XiaoShuoActivity> controller = start(XiaoShuoActivity.class,
                new Intent(Host.app(), XiaoShuoActivity.class));
        XiaoShuoActivity main = controller.get();
        View tabDot = main.mFragmentTabhost.getTabWidget().getChildTabViewAt(2).findViewById(R.id.warn_dot);
        assertEquals(View.GONE, tabDot.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tishi).getVisibility());

        // signed on an earlier day: back on the main screen the sign flag is dropped
        user.setLastSignTime("2000年01月01日");
        // Resuming makes the main screen compare the stored past date with today; the mismatch
        // shows both dots and clears getIsSign on the stored user.
        App.saveUser(user);
        controller.pause().resume();
        assertEquals(View.VISIBLE, tabDot.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tishi).getVisibility());
        assertFalse(App.getCurrentUser().getIsSign());
    }

    /** Today's entry of the server's sign-in calendar for the current reader. */
    private static SignEntity today() {
        // The callback runs asynchronously, so the entry comes back through an AtomicReference
        // while waitFor polls; if several entries are flagged isIsToday the last one wins, and if
        // none is flagged nothing is ever set.
        AtomicReference<SignEntity> today = new AtomicReference<>();
        ApiClient.getInstance(App.getApp()).getSignInList(new ResponseCallback<SignInResponse>(null, SignInResponse.class) {
            @Override
            public void onSuccess(SignInResponse response) {
                for (SignEntity day : response.getData()) {
                    if (day.isIsToday()) today.set(day);
                }
            }
        });
        waitFor(() -> today.get() != null);
        return today.get();
    }
}
