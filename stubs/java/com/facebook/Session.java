package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's Session (sign-in), which can't be reached here. Opening a
 * session signs in at once with a new access token, kept for as long as the process lives; the
 * game server's stand-in makes a player per token. Only the members the app calls.
 */
public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session sActiveSession;

    private final String mAccessToken = "fb-" + UUID.randomUUID();
    private SessionState mState = SessionState.OPENED;

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        if (sActiveSession == null) {
            sActiveSession = new Session();
        }
        callback.call(sActiveSession, sActiveSession.mState, null);
        return sActiveSession;
    }

    public boolean isOpened() {
        return mState == SessionState.OPENED;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    /**
     * No login screen runs in the stand-in, so no result is ever its own.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
