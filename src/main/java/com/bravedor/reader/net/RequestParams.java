package com.bravedor.reader.net;

import com.bravedor.reader.app.other.App;
import com.bravedor.reader.util.AndroidUtils;

/**
 * Request parameters, plus the session id the server hands out. The id is kept in the default
 * preferences under "SESSION_ID" so a logged-in session survives a restart, and it is sent with
 * every request as the "X-Session-Id" header.
 */
public class RequestParams extends com.loopj.android.http.RequestParams {

    private static final String KEY_SESSION_ID = "SESSION_ID";

    private static volatile String sessionId;
    private static volatile boolean sessionLoaded;

    /**
     * Null until the server has assigned a session (or after it was cleared with "").
     */
    public static String getSessionId() {
        if (!sessionLoaded && App.getApp() != null) {
            sessionId = AndroidUtils.getStringPref(App.getApp(), KEY_SESSION_ID, null);
            sessionLoaded = true;
        }
        return AndroidUtils.isEmpty(sessionId) ? null : sessionId;
    }

    public static void setSessionId(String id) {
        sessionId = id;
        sessionLoaded = true;
        if (App.getApp() != null) {
            AndroidUtils.putStringPref(App.getApp(), KEY_SESSION_ID, id);
        }
    }
}
