/*
 * Stand-in for QuickSDK's ExitNotifier (not rebuilt here).
 */
package com.quicksdk.notifier;

public interface ExitNotifier {

    void onSuccess();

    void onFailed(String message, String flag);
}
