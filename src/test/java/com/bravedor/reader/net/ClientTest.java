/*
 * Checks ApiClient and RequestManager against the test server through a recording callback.
 * hooks() starts a request with a fresh Hooks and waits until onFinish has been recorded, so it
 * returns the response and the list of hooks called up to that point. The first test checks that
 * the session id from a login is reused by later requests and that clearing it produces a new
 * guest session. The second cancels a request while its answer is held back and checks that no
 * response hook fires.
 */
package com.bravedor.reader.net;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import com.bravedor.reader.ServerTest;
import com.bravedor.reader.response.AppSwitchResponse;
import com.bravedor.reader.response.UserResponse;
import com.bravedor.reader.response.base.Response;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Function;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The client against stubs/server: the guest session and cancelling. */
@RunWith(RobolectricTestRunner.class)
public class ClientTest extends ServerTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void sessionIsKeptAndSent() {
        // Logging in sets the static session id that the client sends with later requests;
        // getUserInfo then returns the same account and leaves the id unchanged.
        hooks(UserResponse.class, h -> ApiClient.getInstance(app).login("reader01", "123456", h));
        String session = RequestParams.getSessionId();
        assertNotNull(session);
        Hooks<UserResponse> me = hooks(UserResponse.class, h -> ApiClient.getInstance(app).getUserInfo(h));
        assertEquals("reader01", me.response.getData().getAccount());
        assertEquals(session, RequestParams.getSessionId());

        // With no session, the server answers for a different user whose oType is 99, and the
        // client stores the new session id it was given.
        RequestParams.setSessionId(null);
        Hooks<UserResponse> other = hooks(UserResponse.class, h -> ApiClient.getInstance(app).getUserInfo(h));
        assertEquals(99, (int) other.response.getData().getoType());
        assertNotEquals(session, RequestParams.getSessionId());
    }

    @Test
    public void cancelledRequestCallsNothing() {
        // The latch holds the response in onPreProcessResponse until cancel has returned, so the
        // cancel lands before the answer is processed.
        CountDownLatch cancelling = new CountDownLatch(1);
        Hooks<AppSwitchResponse> cancelled = new Hooks<AppSwitchResponse>(AppSwitchResponse.class) {
            @Override
            public void onPreProcessResponse(ResponseHandlerInterface handler, HttpResponse response) {
                try { cancelling.await(); } catch (InterruptedException e) { throw new AssertionError(e); } // the answer waits for the cancel
            }
        };
        // RequestCanceller.cancel receives the handle of the pending request, and the latch is
        // released only after it returns.
        RequestCanceller.cancel(RequestManager.getInstance(app).getAppSwitch(cancelled), null);
        cancelling.countDown();
        // A second request that is not cancelled is waited for until it finishes, so the first
        // request's held answer has been released before its calls are inspected.
        hooks(AppSwitchResponse.class, h -> RequestManager.getInstance(app).getAppSwitch(h));
        // prepare and start may be recorded before the cancel lands; once they are removed, no
        // other hook may remain.
        cancelled.calls.removeAll(asList("prepare", "start"));
        assertEquals(new ArrayList<String>(), cancelled.calls);
    }

    /**
     * request must pass the given Hooks to the client and return its handle; the wait covers only
     * finish, so hooks recorded after it are not seen.
     */
    private static <T extends Response> Hooks<T> hooks(Class<T> type, Function<Hooks<T>, RequestHandle> request) {
        Hooks<T> hooks = new Hooks<>(type);
        request.apply(hooks);
        waitFor(() -> hooks.calls.contains("finish"));
        return hooks;
    }

    /** Writes down the hooks in the order the client calls them. */
    static class Hooks<T extends Response> extends ResponseCallback<T> {
        /**
         * Hook names in call order; the raw and HTTP overloads carry a tag in parentheses so they
         * can be told apart.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Set only by onResponse(T), the hook whose data sessionIsKeptAndSent reads.
         */
        T response;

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
        @Override public void onFailure(int s, Header[] h, String raw, Throwable e) { calls.add("failure(http)"); }
        @Override public void onFinish() { calls.add("finish"); }
    }
}
