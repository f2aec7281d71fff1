/*
 * Wraps the server's account, bookshelf, record, sign-in and message endpoints, one method each.
 * Every method picks GET or POST, builds its form from key/value pairs with params, and passes
 * both to send. send prepends the base URL and queues the request on the shared AsyncHttpClient of
 * RequestCanceller, which adds the stored session header to each request. Replies come back only
 * through the given callback, and the returned handle can be passed to RequestCanceller.cancel.
 */
package com.bravedor.reader.net;

import android.content.Context;

import com.bravedor.reader.response.ChargeRecordResponse;
import com.bravedor.reader.response.BooksResponse;
import com.bravedor.reader.response.DaShangResponce;
import com.bravedor.reader.response.DingYuesResponse;
import com.bravedor.reader.response.HuiFuResponse;
import com.bravedor.reader.response.OrderRecordResponse;
import com.bravedor.reader.response.RedeemResponse;
import com.bravedor.reader.response.SignInResponse;
import com.bravedor.reader.response.SignResponse;
import com.bravedor.reader.response.StringResponse;
import com.bravedor.reader.response.SystemMessageResponse;
import com.bravedor.reader.response.UserRedeemResponse;
import com.bravedor.reader.response.UserResponse;
import com.bravedor.reader.response.VideoCallbackResponse;
import com.bravedor.reader.response.YanZhengResponse;
import com.bravedor.reader.response.ZengBiResponse;
import com.bravedor.reader.util.ServerUrls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;

/**
 * Account, shelf, record and message calls of the server. Paths are relative to
 * ServerUrls.getBaseUrl(); every call takes its callback last and returns the request handle.
 */
public class ApiClient {

    /**
     * Created on the first getInstance call and then kept for the life of the process; it holds no
     * state, so one instance serves every caller.
     */
    private static ApiClient instance;

    private ApiClient() {
    }

    /**
     * synchronized so that two first calls on different threads cannot both create an instance;
     * the context argument does not affect the result.
     */
    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Sends a GET (or, with post, a form POST) to the server path and hands the reply to the callback.
     */
    static RequestHandle send(boolean post, String path, com.loopj.android.http.RequestParams params,
                              ResponseCallback<?> callback) {
        // The callback's onPrepare runs here, on the caller's thread and before the request is
        // queued, so it runs even for a request that later fails.
        callback.onPrepare();
        // Joined as plain text: a path like "api/login" has no leading slash, matching
        // getCoverUrl, which strips one before joining to the same base.
        String url = ServerUrls.getBaseUrl() + path;
        // Always the one client from RequestCanceller, so its interceptors add the X-Session-Id
        // header to this request and store any new id from the reply.
        AsyncHttpClient client = RequestCanceller.getHttpClient();
        // With post the params go as a form body; otherwise loopj appends them to the URL as the
        // query string.
        return post ? client.post(url, params, callback) : client.get(url, params, callback);
    }

    /**
     * Builds the parameters from key/value pairs; null values are left out.
     */
    static com.loopj.android.http.RequestParams params(Object... keysAndValues) {
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        // Walks pairs: even indexes are keys, cast to String, and odd ones are values. The test i
        // + 1 < length drops a trailing key that has no value; for ("a", 1, "b") only a=1 is kept.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            // Leaving out null values lets callers pass optional fields directly; params("code",
            // null) yields an empty form.
            if (keysAndValues[i + 1] != null) {
                // String.valueOf turns numbers and booleans into text, so a long id 42 goes as
                // "42" and true goes as "true".
                params.put((String) keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
            }
        }
        return params;
    }

    // ---------------------------------------------------------------- account

    public RequestHandle login(String account, String password, ResponseCallback<UserResponse> callback) {
        // POST keeps the password out of the URL query string.
        return send(true, "api/login", params("account", account, "password", password), callback);
    }

    public RequestHandle register(String account, String password, String confirmPassword,
                                  ResponseCallback<UserResponse> callback) {
        return send(true, "api/register", params("account", account, "password", password,
                "confirmPassword", confirmPassword), callback);
    }

    public RequestHandle getUserInfo(ResponseCallback<UserResponse> callback) {
        // Sends no parameters, so only the session header the shared client adds identifies the
        // caller.
        return send(false, "api/getUserInfo", null, callback);
    }

    public RequestHandle activate(ResponseCallback<UserResponse> callback) {
        return send(true, "api/activate", null, callback);
    }

    public RequestHandle changePassword(String oldPassword, String newPassword, String confirmPassword,
                                        ResponseCallback<UserResponse> callback) {
        return send(true, "api/changePassword", params("oldPassword", oldPassword, "newPassword", newPassword,
                "confirmPassword", confirmPassword), callback);
    }

    /**
     * type 1 = bind phone, 2 = recover password.
     */
    public RequestHandle sendVerifyCode(String phone, int type, ResponseCallback<YanZhengResponse> callback) {
        // type is sent as its decimal text, "1" or "2".
        return send(true, "api/sendVerifyCode", params("phone", phone, "type", type), callback);
    }

    public RequestHandle bindPhone(int yanZhengId, String phone, String code, ResponseCallback<SignResponse> callback) {
        return send(true, "api/bindPhone", params("yanZhengId", yanZhengId, "phone", phone, "code", code), callback);
    }

    public RequestHandle checkVerifyCode(String phone, String code, long userId,
                                         ResponseCallback<StringResponse> callback) {
        // Primitive arguments such as userId can never be null, so params always sends them; only
        // the String fields can drop out.
        return send(true, "api/checkVerifyCode", params("phone", phone, "code", code, "userId", userId), callback);
    }

    public RequestHandle resetPassword(String tel, String code, String newPassword, long userId,
                                       ResponseCallback<UserResponse> callback) {
        return send(true, "api/resetPassword", params("tel", tel, "code", code, "newPassword", newPassword,
                "userId", userId), callback);
    }

    // ---------------------------------------------------------------- shelf

    public RequestHandle fetchBookcase(int page, ResponseCallback<BooksResponse> callback) {
        return send(false, "api/fetchBookcase", params("page", page), callback);
    }

    public RequestHandle addToBookshelf(long bookId, ResponseCallback<StringResponse> callback) {
        // The book id goes under the key "bid", as in the other shelf calls here.
        return send(true, "api/addToBookshelf", params("bid", bookId), callback);
    }

    public RequestHandle removeFromBookshelf(long bookId, ResponseCallback<StringResponse> callback) {
        return send(true, "api/removeFromBookshelf", params("bid", bookId), callback);
    }

    public RequestHandle deleteBook(long bookId, ResponseCallback<StringResponse> callback) {
        return send(true, "api/deleteBook", params("bid", bookId), callback);
    }

    public RequestHandle addBookCase(long bid, long cid, ResponseCallback<StringResponse> callback) {
        // bid and cid are both sent as decimal text; addBookCase and updateBookCase send the same
        // form and differ only in path.
        return send(true, "api/addBookCase", params("bid", bid, "cid", cid), callback);
    }

    public RequestHandle updateBookCase(long bid, long cid, ResponseCallback<StringResponse> callback) {
        return send(true, "api/updateBookCase", params("bid", bid, "cid", cid), callback);
    }

    // ---------------------------------------------------------------- subscriptions and records

    public RequestHandle fetchDingYues(ResponseCallback<DingYuesResponse> callback) {
        return send(false, "api/fetchDingYues", null, callback);
    }

    public RequestHandle removeDingYue(long bid, ResponseCallback<DingYuesResponse> callback) {
        return send(true, "api/removeDingYue", params("bid", bid), callback);
    }

    public RequestHandle fetchChargeRecords(int page, int type, ResponseCallback<ChargeRecordResponse> callback) {
        return send(false, "api/fetchChargeRecords", params("page", page, "type", type), callback);
    }

    public RequestHandle fetchDaShangRecords(int page, ResponseCallback<DaShangResponce> callback) {
        return send(false, "api/fetchDaShangRecords", params("page", page), callback);
    }

    public RequestHandle fetchHuiFuRecords(int page, ResponseCallback<HuiFuResponse> callback) {
        return send(false, "api/fetchHuiFuRecords", params("page", page), callback);
    }

    public RequestHandle getOrderRecords(int page, ResponseCallback<OrderRecordResponse> callback) {
        return send(false, "api/getOrderRecords", params("page", page), callback);
    }

    public RequestHandle getZengBiList(ResponseCallback<ZengBiResponse> callback) {
        return send(false, "api/getZengBiList", null, callback);
    }

    // ---------------------------------------------------------------- sign-in and rewards

    public RequestHandle signIn(ResponseCallback<SignResponse> callback) {
        return send(true, "api/signIn", null, callback);
    }

    /**
     * The reader's sign-in; the same call as signIn.
     */
    public RequestHandle sign(ResponseCallback<SignResponse> callback) {
        // Delegates instead of repeating the path, so both names always reach api/signIn with the
        // same POST.
        return signIn(callback);
    }

    public RequestHandle getSignInList(ResponseCallback<SignInResponse> callback) {
        return send(false, "api/getSignInList", null, callback);
    }

    public RequestHandle getRedeemInfo(ResponseCallback<RedeemResponse> callback) {
        return send(false, "api/getRedeemInfo", null, callback);
    }

    /**
     * Redeems a code from the WeChat account (widget.ExchangeDialog).
     */
    public RequestHandle redeemCode(String code, ResponseCallback<UserRedeemResponse> callback) {
        // A null code is dropped by params, so the POST then carries an empty form.
        return send(true, "api/redeemCode", params("code", code), callback);
    }

    public RequestHandle submitVideoCallback(ResponseCallback<VideoCallbackResponse> callback) {
        return send(true, "api/submitVideoCallback", null, callback);
    }

    // ---------------------------------------------------------------- messages

    public RequestHandle getSystemMessages(int page, ResponseCallback<SystemMessageResponse> callback) {
        return send(false, "api/getSystemMessages", params("page", page), callback);
    }

    public RequestHandle submitComplaint(String bookTitle, String content, ResponseCallback<StringResponse> callback) {
        // bookTitle and content go as separate fields; either one drops out of the form if it is
        // null.
        return send(true, "api/submitComplaint", params("bookTitle", bookTitle, "content", content), callback);
    }

    /**
     * Feedback on the app.
     */
    public RequestHandle sendFeedback(String content, ResponseCallback<StringResponse> callback) {
        return send(true, "api/sendFeedback", params("content", content), callback);
    }
}

