/*
 * Stand-in for Alipay's payment task (com.alipay.sdk.app.PayTask), which is not served. No payment
 * is ever made here: pay() answers at once with an unpaid result (resultStatus 6001, the payer left
 * the payment), never "9000". Only a test's own call to setPayResult may change the answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /**
     * The answer when nothing else is set: not paid, empty memo and result.
     */
    private static final String UNPAID = "resultStatus={6001};memo={};result={}";

    private static String payResult = UNPAID;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Takes the signed order string and returns the result string of the form
     * resultStatus={..};memo={..};result={..}. Callers run it off the UI thread.
     */
    public String pay(String orderInfo) {
        return payResult;
    }

    /**
     * For tests only: the result string the next pay() calls return; null restores the unpaid
     * answer.
     */
    public static void setPayResult(String result) {
        payResult = result == null ? UNPAID : result;
    }
}
