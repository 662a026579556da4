/*
 * Stand-in for QuickSDK's LogoutNotifier (not rebuilt here).
 */
package com.quicksdk.notifier;

public interface LogoutNotifier {

    void onSuccess();

    void onFailed(String message, String flag);
}
