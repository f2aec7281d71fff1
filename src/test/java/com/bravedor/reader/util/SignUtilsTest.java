package com.bravedor.reader.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bravedor.reader.model.Result;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A payment result counts as signed only when its RSA signature matches the given public key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignUtilsTest {

    private static final KeyPair KEYS;

    static {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            KEYS = generator.generateKeyPair();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static String sign(String content) throws Exception {
        Signature signature = Signature.getInstance("SHA1WithRSA");
        signature.initSign(KEYS.getPrivate());
        signature.update(content.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    private static final String PUBLIC_KEY = Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded());

    @Test
    public void matchingSignatureVerifies() throws Exception {
        String content = "partner=\"2088\"&out_trade_no=\"123\"&total_fee=\"6.00\"&success=\"true\"";
        assertTrue(SignUtils.verify(content, sign(content), PUBLIC_KEY));
    }

    @Test
    public void changedContentOrBrokenSignatureFails() throws Exception {
        String content = "out_trade_no=\"123\"&total_fee=\"6.00\"";
        String sign = sign(content);
        assertFalse(SignUtils.verify("out_trade_no=\"123\"&total_fee=\"600.00\"", sign, PUBLIC_KEY));
        assertFalse(SignUtils.verify(content, "not-base64!", PUBLIC_KEY));
        assertFalse(SignUtils.verify(content, sign, "bm90IGEga2V5"));
    }

    @Test
    public void resultSignedWithAnotherKeyIsNotAccepted() throws Exception {
        String content = "partner=\"2088\"&out_trade_no=\"123\"&success=\"true\"";
        String raw = "resultStatus={9000};memo={};result={" + content + "&sign_type=\"RSA\"&sign=\"" + sign(content) + "\"}";
        Result result = new Result(raw);
        result.parseResult();

        assertEquals("9000", result.statusCode);
        assertEquals("123", result.out_trade_no);
        assertFalse(result.isSignOk);
    }
}
