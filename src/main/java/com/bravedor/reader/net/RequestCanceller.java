package com.bravedor.reader.net;

import android.content.Context;

import com.bravedor.reader.util.ServerUrls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Owns the one AsyncHttpClient of the app, cancels its requests and builds image URLs.
 */
public class RequestCanceller {

    static final String SESSION_HEADER = "X-Session-Id";

    private static AsyncHttpClient httpClient;

    public static synchronized AsyncHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new AsyncHttpClient() {
                // Each request keeps its own connection in a context of its own; reads fall through to the
                // shared one (the cookie store).
                @Override
                protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
                        HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
                    return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
                            responseHandler, context);
                }
            };
            DefaultHttpClient client = (DefaultHttpClient) httpClient.getHttpClient();
            // The session id goes out with every request and is taken from every reply.
            client.addRequestInterceptor(new HttpRequestInterceptor() {
                @Override
                public void process(HttpRequest request, HttpContext context) {
                    String sessionId = RequestParams.getSessionId();
                    if (sessionId != null) {
                        request.setHeader(SESSION_HEADER, sessionId);
                    }
                }
            });
            client.addResponseInterceptor(new HttpResponseInterceptor() {
                @Override
                public void process(HttpResponse response, HttpContext context) {
                    Header header = response.getFirstHeader(SESSION_HEADER);
                    if (header != null && header.getValue() != null && !header.getValue().isEmpty()
                            && !header.getValue().equals(RequestParams.getSessionId())) {
                        RequestParams.setSessionId(header.getValue());
                    }
                }
            });
        }
        return httpClient;
    }

    /**
     * Cancels the given requests; null handles are skipped.
     */
    public static void cancel(RequestHandle... handles) {
        if (handles == null) {
            return;
        }
        for (RequestHandle handle : handles) {
            if (handle != null && !handle.isFinished() && !handle.isCancelled()) {
                handle.cancel(true);
            }
        }
    }

    /**
     * Covers are paths relative to the server; full URLs are kept as they are.
     */
    public static String getCoverUrl(String cover) {
        if (cover == null || cover.startsWith("http://") || cover.startsWith("https://")) {
            return cover;
        }
        return ServerUrls.getBaseUrl() + (cover.startsWith("/") ? cover.substring(1) : cover);
    }

    public static String getImageUrl(String cover) {
        return getCoverUrl(cover);
    }

    public static String buildImageUrl(String cover) {
        return getCoverUrl(cover);
    }

    /**
     * The server keeps one size of each cover, so the thumbnail is the cover itself.
     */
    public static String getThumbUrl(String cover) {
        return getCoverUrl(cover);
    }
}
