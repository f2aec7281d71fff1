/*
 * Builds the charge requests. Each method joins ServerUrls.getBaseUrl() with a fixed api path and
 * sends it on the shared client from RequestCanceller. It returns the RequestHandle so the caller
 * can cancel the request. The instance keeps no state of its own, so each call depends only on the
 * base URL read at that moment and on the arguments given.
 */
package com.bravedor.reader.network;

import android.content.Context;

import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.net.RequestParams;
import com.bravedor.reader.util.ServerUrls;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * Charge calls: the payment cards and the WeChat / Alipay orders. The replies are handed raw to the
 * caller's handler.
 */
public class OrderHttpClient {

    private static OrderHttpClient instance;

    private OrderHttpClient() {
    }

    /**
     * Creates the one instance on first use. The method is synchronized so two threads cannot each
     * build their own.
     */
    public static synchronized OrderHttpClient getInstance(Context context) {
        if (instance == null) {
            instance = new OrderHttpClient();
        }
        return instance;
    }

    public RequestHandle getCards(ResponseHandlerInterface handler) {
        return RequestCanceller.getHttpClient().get(ServerUrls.getBaseUrl() + "api/getCards", handler);
    }

    /**
     * params: ptype, total_amount, ttks.
     */
    public RequestHandle createWxOrder(RequestParams params, ResponseHandlerInterface handler) {
        return RequestCanceller.getHttpClient().post(ServerUrls.getBaseUrl() + "api/createWxOrder", params, handler);
    }

    /**
     * params: ptype, total_amount.
     */
    public RequestHandle createAlipayOrder(RequestParams params, ResponseHandlerInterface handler) {
        return RequestCanceller.getHttpClient().post(ServerUrls.getBaseUrl() + "api/createAlipayOrder", params, handler);
    }
}
