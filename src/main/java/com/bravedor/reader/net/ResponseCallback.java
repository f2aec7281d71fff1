package com.bravedor.reader.net;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.bravedor.reader.response.base.Response;
import com.bravedor.reader.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import java.util.Collection;

/**
 * Callback of every server call. The body is parsed with Gson into the Response class the callback
 * was built for, and the hooks run in this order:
 * onPrepare (before the request is sent), onStart, then for an HTTP 2xx reply
 * onSuccess(int, Header[], String, T), onResponse(int, Header[], String, T), onResponse(T), onResult(T), and
 * - when Success is true: onEmptyResult(T), onEmpty(T) if data is an empty list, otherwise onSuccess(T),
 *   handleSuccess(T), onResultSuccess(T);
 * - when Success is false: onFailure(T), onError(T), onFailed(T), onResultFailed(T).
 * A transport error, an HTTP error status or a body that is not an envelope goes to
 * onFailure(int, Header[], byte[], Throwable), which hands it on to onFailure(int, Header[], String, Throwable).
 * onFinish comes last. Only onFailure(T) does something by default: it shows the server's message.
 */
public class ResponseCallback<T extends Response> extends TextHttpResponseHandler {

    private static final Gson GSON = new Gson();

    private final Context callbackContext;
    private final Class<T> responseClass;

    public ResponseCallback(Context context, Class<T> responseClass) {
        this.callbackContext = context;
        this.responseClass = responseClass;
    }

    /**
     * Called by the client right before the request is sent.
     */
    public void onPrepare() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        T response;
        try {
            response = GSON.fromJson(responseString, responseClass);
        } catch (JsonParseException e) {
            onFailure(statusCode, headers, responseString == null ? null : responseString.getBytes(), e);
            return;
        }
        if (response == null) {
            onFailure(statusCode, headers, (byte[]) null, new JsonParseException("empty body"));
            return;
        }
        onSuccess(statusCode, headers, responseString, response);
        onResponse(statusCode, headers, responseString, response);
        onResponse(response);
        onResult(response);
        if (response.getResult()) {
            Object data = response.getData();
            if (data instanceof Collection && ((Collection) data).isEmpty()) {
                onEmptyResult(response);
                onEmpty(response);
            } else {
                onSuccess(response);
                handleSuccess(response);
                onResultSuccess(response);
            }
        } else {
            onFailure(response);
            onError(response);
            onFailed(response);
            onResultFailed(response);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        LogUtils.logWarning("request failed: " + statusCode + " " + throwable);
    }

    /** HTTP 2xx with the raw body and the parsed envelope. */
    public void onSuccess(int statusCode, Header[] headers, String responseString, T response) {
    }

    /** Same moment as onSuccess(int, Header[], String, T). */
    public void onResponse(int statusCode, Header[] headers, String responseString, T response) {
    }

    /** Every parsed envelope, whatever its Success. */
    public void onResponse(T response) {
    }

    /** Every parsed envelope, whatever its Success. */
    public void onResult(T response) {
    }

    /** Success is true and data is not an empty list. */
    public void onSuccess(T response) {
    }

    public void handleSuccess(T response) {
    }

    public void onResultSuccess(T response) {
    }

    /** Success is true and data is an empty list. */
    public void onEmptyResult(T response) {
    }

    public void onEmpty(T response) {
    }

    /** Success is false: shows the server's message. */
    public void onFailure(T response) {
        com.bravedor.reader.response.base.Message message = response.getMessage();
        if (callbackContext != null && message != null && !TextUtils.isEmpty(message.Content)) {
            Toast.makeText(callbackContext, message.Content, Toast.LENGTH_SHORT).show();
        }
    }

    public void onError(T response) {
    }

    public void onFailed(T response) {
    }

    public void onResultFailed(T response) {
    }
}
