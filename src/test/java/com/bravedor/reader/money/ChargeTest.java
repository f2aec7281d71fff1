/*
 * Drives the charge screen under Robolectric from the "me" tab to the server. fromMe opens the
 * screen the way the tab's row does, pay picks a pay way and confirms, and chargeRecords reads the
 * newest order back from the server, so each test can compare the screen with what the server
 * stored. The steps depend on order: the cards must have loaded (five radio children) before a pay
 * way is clicked, and an order exists only after confirm is clicked. guest() or serverAnswers set
 * up each test's account or server state before the screen opens.
 */
package com.bravedor.reader.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;

import com.alipay.sdk.app.PayTask;
import android.support.v4.app.FragmentActivity;
import com.bravedor.reader.R;
import com.bravedor.reader.ServerTest;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.app.other.RefreshAccountService;
import com.bravedor.reader.model.ChargeRecord;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.response.ChargeRecordResponse;
import com.bravedor.reader.storage.data.CacheStore;
import com.bravedor.reader.ui.account.ChargeActivity;
import com.bravedor.reader.ui.user.MineFragment;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Charging coins: the cards come from the server, the order is made there, the payment stand-ins answer. */
@RunWith(RobolectricTestRunner.class)
public class ChargeTest extends ServerTest {

    /** Taps a row of the "me" tab and gives the screen it opens. */
    static Intent fromMe(int row) {
        // A bare FragmentActivity is enough to host MineFragment, and commitNow attaches it at
        // once, so its rows exist when findViewById runs.
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MineFragment.newInstance()).commitNow();
        main.findViewById(row).performClick();
        // The click only records the intent the fragment starts, so the intent is handed back for
        // the caller to start the screen itself.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens the charge screen from "me", waits for the cards, picks the pay way, ticks the agreement and pays. */
    static ChargeActivity pay(int payWay) {
        ChargeActivity charge = start(ChargeActivity.class, fromMe(R.id.charge_rl)).get();
        RadioGroup amounts = charge.findViewById(R.id.rgdenomination);
        // Five children means the cards have arrived and been inflated, so the clicks below do not
        // run before the cards are in place.
        waitFor(() -> amounts.getChildCount() == 5);
        // Idling lets main-thread work already queued finish before the next click, and the same
        // holds for the second idle.
        shadowOf(Looper.getMainLooper()).idle();
        charge.findViewById(payWay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The agreement box is ticked before confirm is clicked, so the confirm click is made with
        // it checked.
        charge.findViewById(R.id.check_cb).performClick();
        charge.findViewById(R.id.vconfirm).performClick();
        return charge;
    }

    /**
     * Fetches the first page of the account's charge records through the app's own client, and the
     * tests read element 0 as the order that pay just made.
     */
    static List<ChargeRecord> chargeRecords() {
        return call(ChargeRecordResponse.class,
                cb -> ApiClient.getInstance(App.getApp()).fetchChargeRecords(1, 1, cb)).getData();
    }

    @Test
    public void alipayOrderIsMadeAndPayTaskLeavesItUnpaid() {
        guest();
        ChargeActivity charge = pay(R.id.zhifubao_rb);

        // With no pay result set, PayTask does not report a success here, so the screen shows its
        // failure toast and stays open with a balance of 0.
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(CacheStore.getInstance(charge).readString("CARDS").contains("支付宝"));
        assertEquals("您的余额： 0书币", text(charge, R.id.tvvipmoney));
        List<ChargeRecord> orders = chargeRecords();
        assertEquals(1, orders.size());
        assertEquals("支付宝", orders.get(0).pType);
        // The order is stored with its way and an amount of 30 though it is unpaid, and 30 is the
        // card picked by default because pay clicks no amount.
        assertEquals(30, orders.get(0).payAmount);
        assertFalse(orders.get(0).isSuccess);
        assertFalse(charge.isFinishing());
    }

    @Test
    public void cardsThatFailToLoadOfferARetry() {
        // The first card request fails, so the empty view's retry button appears, and only then
        // does the server answer again, so the five cards come from the retry click.
        serverAnswers(false);
        ChargeActivity charge = start(ChargeActivity.class, fromMe(R.id.charge_rl)).get();
        View retry = charge.findViewById(R.id.empty_button);
        waitFor(retry::isShown);
        serverAnswers(true);
        retry.performClick();
        waitFor(() -> ((RadioGroup) charge.findViewById(R.id.rgdenomination)).getChildCount() == 5);
    }

    @Test
    public void wechatOrderIsMadeAndMeetsWechatNotInstalled() {
        guest();
        pay(R.id.weixin);

        // WeChat is not installed in the test, so the screen warns and sends no request
        // (getLastReq stays null), yet the order was still made on the server.
        waitFor(() -> "请确认已安装微信".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(WXAPIFactory.getLastReq());
        List<ChargeRecord> orders = chargeRecords();
        assertEquals("微信支付", orders.get(0).pType);
        assertFalse(orders.get(0).isSuccess);
    }

    @Test
    public void paidAnswerWaitsForTheOrderAndRefreshesButServerCreditsNothing() {
        guest();
        // A resultStatus of 9000 makes PayTask report a paid order, so the screen goes on to
        // confirm it.
        PayTask.setPayResult("resultStatus={9000};memo={};result={}");
        ChargeActivity charge = pay(R.id.zhifubao_rb);

        // The confirming dialog shows that the paid branch ran, and the five-second idle lets the
        // screen's delayed finish run.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && "正在确认订单...".equals(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(charge.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(charge).getResultCode());

        // the refresh asks the server for the balance: still nothing, as no payment reached it
        App.getCurrentUser().setVipMoney(-1L);
        // Only starts of RefreshAccountService are kept. The second one, made after the payment,
        // is replayed by hand, because Robolectric records started services but does not run them.
        // The balance was set to -1 just before, so a later 0 can only have been written by this
        // run.
        List<Intent> refreshes = shadowOf(App.getApp()).getAllStartedServices().stream()
                .filter(i -> i.getComponent().getClassName().equals(RefreshAccountService.class.getName()))
                .collect(Collectors.toList());
        assertEquals(2, refreshes.size()); // on opening the screen and after the payment
        Intent refresh = refreshes.get(1);
        ServiceController<RefreshAccountService> service = Robolectric.buildService(RefreshAccountService.class, refresh);
        service.create().startCommand(0, 1);
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        // The -1 becoming 0 shows that the service fetched the balance and stored it, and the
        // order stays unpaid because no payment reached the server.
        assertEquals(0L, (long) App.getCurrentUser().getVipMoney());
        assertFalse(chargeRecords().get(0).isSuccess);
    }
}
