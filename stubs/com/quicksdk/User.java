/*
 * Stand-in for QuickSDK's User (not rebuilt here): login signs in this run's guest at once with a
 * fresh token, and a role report is logged.
 */
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

public class User {

    private static final User INSTANCE = new User();

    private final String guestId = "guest-" + UUID.randomUUID();

    public static User getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity) {
        UserInfo userInfo = new UserInfo(guestId, UUID.randomUUID().toString());
        QuickSDK.getInstance().getLoginNotifier().onSuccess(userInfo);
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreate) {
        Log.i("QuickSDK", "role " + roleInfo + " create=" + isCreate);
    }
}
