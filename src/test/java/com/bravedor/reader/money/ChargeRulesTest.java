package com.bravedor.reader.money;

import static com.bravedor.reader.money.ChargeTest.chargeRecords;
import static com.bravedor.reader.money.ChargeTest.pay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.RadioGroup;

import com.alipay.sdk.app.PayTask;
import com.bravedor.reader.R;
import com.bravedor.reader.ServerTest;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.db.User;
import com.bravedor.reader.model.Result;
import com.bravedor.reader.ui.account.ChargeActivity;
import com.bravedor.reader.ui.account.LoginActivity;
import com.bravedor.reader.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** What a charge rests on: who may pay, the agreement, the answers of the payment apps, the signed result. */
@RunWith(RobolectricTestRunner.class)
public class ChargeRulesTest extends ServerTest {

    @Test
    public void withoutAnAccountTheLoginOpensAndNoPaymentStarts() {
        User guest = new User();
        // A user with uid 0 stands for someone not logged in.
        guest.setUid(0L);
        App.saveUser(guest);
        ChargeActivity charge = pay(R.id.zhifubao_rb);

        Intent next = shadowOf(charge).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // A second of idling with no toast shows that no payment was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutTheAgreementNoOrderIsMade() {
        register("rules1");
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        // Confirm is pressed only after the five amounts have loaded, so the one thing missing is
        // the agreement.
        waitFor(() -> ((RadioGroup) charge.findViewById(R.id.rgdenomination)).getChildCount() == 5);
        charge.findViewById(R.id.vconfirm).performClick();

        assertEquals("请勾选用户支付协议", ShadowToast.getTextOfLatestToast());
        assertTrue(chargeRecords().isEmpty());
    }

    @Test
    public void wechatGetsTheServersOrderAndOnlyItsPaidAnswerEndsInTheWait() {
        register("rules2");
        WXAPIFactory.setWXAppInstalled(true);
        ChargeActivity charge = pay(R.id.weixin);
        waitFor(() -> WXAPIFactory.getLastReq() != null);
        PayReq req = (PayReq) WXAPIFactory.getLastReq();
        // The WeChat request must carry the order number the server recorded, prefixed with "wx",
        // and the app's id.
        assertEquals("wx" + chargeRecords().get(0).orderNumber, req.prepayId);
        assertEquals(WXEntryActivity.APP_ID, req.appId);

        // An intent that only carries success-looking extras closes the entry page but must not be
        // taken as paid.
        Intent crafted = new Intent(charge, WXEntryActivity.class).putExtra("errCode", 0).putExtra("type", 5);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, crafted).create().get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(charge.isFinishing());

        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        // A real success answer is queued for the next time the entry page is created.
        WXAPIFactory.setNextResp(paid);
        Robolectric.buildActivity(WXEntryActivity.class, new Intent(charge, WXEntryActivity.class)).create();
        shadowOf(Looper.getMainLooper()).idle();
        // The charge page does not close at once after a paid answer; it closes only after a
        // delay, within the five seconds idled below.
        assertFalse(charge.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(charge.isFinishing());
    }

    @Test
    public void aPendingAlipayAnswerOnlyTellsTheUser() {
        register("rules3");
        // Status 8000 is the pending answer: the user is told, and the page must stay open.
        PayTask.setPayResult("resultStatus={8000};memo={};result={}");
        ChargeActivity charge = pay(R.id.zhifubao_rb);

        waitFor(() -> "支付结果确认中".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(charge.isFinishing());
    }

    @Test
    public void anUnsignedNonRsaOrForeignKeyResultIsNotSigned() throws Exception {
        // A result with status 9000 but no signature is still parsed, yet must not be taken as
        // signed.
        Result unsigned = new Result("resultStatus={9000};memo={};result={partner=\"2088\"&out_trade_no=\"7\"&success=\"true\"}");
        unsigned.parseResult();
        assertEquals("9000", unsigned.statusCode);
        assertEquals("7", unsigned.out_trade_no);
        assertFalse(unsigned.isSignOk);

        // A signature of a type other than RSA is refused.
        Result md5 = new Result("resultStatus={9000};memo={};result={partner=\"2088\"&out_trade_no=\"7\"&sign_type=\"MD5\"&sign=\"abc\"}");
        md5.parseResult();
        assertFalse(md5.isSignOk);

        // signed with a key of its own, not the one the app knows
        KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
        keys.initialize(1024);
        Signature signature = Signature.getInstance("SHA1WithRSA");
        signature.initSign(keys.generateKeyPair().getPrivate());
        String content = "partner=\"2088\"&out_trade_no=\"7\"&success=\"true\"";
        signature.update(content.getBytes(StandardCharsets.UTF_8));
        Result other = new Result("resultStatus={9000};memo={};result={" + content + "&sign_type=\"RSA\"&sign=\""
                + Base64.getEncoder().encodeToString(signature.sign()) + "\"}");
        other.parseResult();
        // The order number is still read even though the signature check fails.
        assertEquals("7", other.out_trade_no);
        assertFalse(other.isSignOk);
    }
}
