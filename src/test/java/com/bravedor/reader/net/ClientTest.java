package com.bravedor.reader.net;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.bravedor.reader.ServerTest;
import com.bravedor.reader.model.BookChapter;
import com.bravedor.reader.response.AppSwitchResponse;
import com.bravedor.reader.response.BooksResponse;
import com.bravedor.reader.response.ChapterContentResponse;
import com.bravedor.reader.response.StringResponse;
import com.bravedor.reader.response.UserResponse;
import com.bravedor.reader.response.base.Response;
import com.bravedor.reader.util.StringCodec;
import com.loopj.android.http.RequestHandle;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The client against stubs/server: hook dispatch, the guest session, cancelling, and the purchase rule. */
@RunWith(RobolectricTestRunner.class)
public class ClientTest extends ServerTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void hooksFollowTheReply() {
        Hooks<AppSwitchResponse> ok = call(AppSwitchResponse.class, h -> RequestManager.getInstance(app).getAppSwitch(h));
        assertEquals(asList("prepare", "start", "success(raw)", "response(raw)", "response", "result",
                "success", "handleSuccess", "resultSuccess", "finish"), ok.calls);
        assertTrue(ok.response.getData().getAdSwitch_video());

        Hooks<UserResponse> refused = call(UserResponse.class, h -> ApiClient.getInstance(app).login("reader01", "bad", h));
        assertEquals(asList("prepare", "start", "success(raw)", "response(raw)", "response", "result",
                "failure", "error", "failed", "resultFailed", "finish"), refused.calls);
        assertEquals(3000, refused.response.getMessage().Code);

        Hooks<BooksResponse> none = call(BooksResponse.class, h -> RequestManager.getInstance(app).search(1, "无此书", 0, h));
        assertEquals(asList("prepare", "start", "success(raw)", "response(raw)", "response", "result",
                "emptyResult", "empty", "finish"), none.calls);

        System.setProperty("reader.server", server.getBaseUrl() + "gone/");
        try {
            Hooks<AppSwitchResponse> lost = call(AppSwitchResponse.class, h -> RequestManager.getInstance(app).getAppSwitch(h));
            assertEquals(asList("prepare", "start", "failure(http)", "finish"), lost.calls);
            assertEquals(404, lost.status);
        } finally {
            System.setProperty("reader.server", server.getBaseUrl());
        }
    }

    @Test
    public void sessionIsKeptAndSent() {
        call(UserResponse.class, h -> ApiClient.getInstance(app).login("reader01", "123456", h));
        String session = RequestParams.getSessionId();
        assertNotNull(session);
        Hooks<UserResponse> me = call(UserResponse.class, h -> ApiClient.getInstance(app).getUserInfo(h));
        assertEquals("reader01", me.response.getData().getAccount());
        assertEquals(session, RequestParams.getSessionId());

        RequestParams.setSessionId(null);
        Hooks<UserResponse> other = call(UserResponse.class, h -> ApiClient.getInstance(app).getUserInfo(h));
        assertEquals(99, (int) other.response.getData().getoType());
        assertNotEquals(session, RequestParams.getSessionId());
    }

    @Test
    public void cancelledRequestCallsNothing() {
        Hooks<AppSwitchResponse> cancelled = new Hooks<>(AppSwitchResponse.class);
        RequestCanceller.cancel(RequestManager.getInstance(app).getAppSwitch(cancelled), null);
        call(AppSwitchResponse.class, h -> RequestManager.getInstance(app).getAppSwitch(h));
        cancelled.calls.removeAll(asList("prepare", "start"));
        assertEquals(new ArrayList<String>(), cancelled.calls);
    }

    @Test
    public void vipTextIsSoldForBalanceOnly() {
        call(UserResponse.class, h -> ApiClient.getInstance(app).login("reader01", "123456", h));
        server.setBalance(server.findUid("reader01"), 0, 0);
        RequestManager client = RequestManager.getInstance(app);
        ChapterContentResponse locked = call(ChapterContentResponse.class,
                h -> client.getChapterContent(1001, 100104, 0, h)).response;
        assertEquals("", locked.getData().chapter.get(0).Contents);
        assertEquals(5, locked.getMessage().Code / 1000);
        assertFalse(call(StringResponse.class, h -> client.subscribeChapter(1001, "100104", false, h)).response.getResult());

        server.setBalance(server.findUid("reader01"), 30, 0);
        assertTrue(call(StringResponse.class, h -> client.subscribeChapter(1001, "100104", false, h)).response.getResult());
        ChapterContentResponse open = call(ChapterContentResponse.class,
                h -> client.getChapterContent(1001, 100104, 0, h)).response;
        BookChapter chapter = open.getData().chapter.get(0);
        assertTrue(StringCodec.xorBase64Decode(chapter.vipKey, chapter.Contents).startsWith("货运飞船“青鸟号”已经退役了十年。"));
        assertEquals(20, open.getData().vipMoney);
    }

    private static <T extends Response> Hooks<T> call(Class<T> type, Function<Hooks<T>, RequestHandle> request) {
        Hooks<T> hooks = new Hooks<>(type);
        request.apply(hooks);
        waitFor(() -> hooks.calls.contains("finish"));
        return hooks;
    }

    /** Writes down the hooks in the order the client calls them. */
    static class Hooks<T extends Response> extends ResponseCallback<T> {
        final List<String> calls = new ArrayList<>();
        T response;
        int status;

        Hooks(Class<T> type) {
            super(RuntimeEnvironment.getApplication(), type);
        }

        @Override public void onPrepare() { calls.add("prepare"); }
        @Override public void onStart() { calls.add("start"); }
        @Override public void onSuccess(int s, Header[] h, String raw, T r) { calls.add("success(raw)"); }
        @Override public void onResponse(int s, Header[] h, String raw, T r) { calls.add("response(raw)"); }
        @Override public void onResponse(T r) { response = r; calls.add("response"); }
        @Override public void onResult(T r) { calls.add("result"); }
        @Override public void onSuccess(T r) { calls.add("success"); }
        @Override public void handleSuccess(T r) { calls.add("handleSuccess"); }
        @Override public void onResultSuccess(T r) { calls.add("resultSuccess"); }
        @Override public void onEmptyResult(T r) { calls.add("emptyResult"); }
        @Override public void onEmpty(T r) { calls.add("empty"); }
        @Override public void onFailure(T r) { calls.add("failure"); }
        @Override public void onError(T r) { calls.add("error"); }
        @Override public void onFailed(T r) { calls.add("failed"); }
        @Override public void onResultFailed(T r) { calls.add("resultFailed"); }
        @Override public void onFailure(int s, Header[] h, String raw, Throwable e) { status = s; calls.add("failure(http)"); }
        @Override public void onFinish() { calls.add("finish"); }
    }
}
