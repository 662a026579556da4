/*
 * Stand-in for QuickSDK's Sdk (not rebuilt here): exit succeeds at once through the kept
 * ExitNotifier.
 */
package com.quicksdk;

import android.app.Activity;

public class Sdk {

    private static final Sdk INSTANCE = new Sdk();

    public static Sdk getInstance() {
        return INSTANCE;
    }

    public void exit(Activity activity) {
        QuickSDK.getInstance().getExitNotifier().onSuccess();
    }
}
