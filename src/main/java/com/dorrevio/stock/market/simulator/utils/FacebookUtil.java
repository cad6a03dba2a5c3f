package com.dorrevio.stock.market.simulator.utils;

import android.app.Activity;

import com.dorrevio.stock.market.simulator.listeners.FacebookLoginListener;
import com.facebook.Session;
import com.facebook.SessionState;

/**
 * Facebook sign-in through the SDK's Session API. An open session hands its token on at once;
 * otherwise a session is opened, with the login UI when needed.
 */
public class FacebookUtil {

    public static void handleFacebookLogin(Activity activity, final FacebookLoginListener listener) {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            listener.onLoginSuccess(session.getAccessToken());
            return;
        }
        Session.openActiveSession(activity, true, new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                if (session.isOpened()) {
                    listener.onLoginSuccess(session.getAccessToken());
                }
            }
        });
    }
}
