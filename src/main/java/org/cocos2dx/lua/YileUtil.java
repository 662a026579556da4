/*
 * Device and app helpers behind LuaJavaBridge and PlatformSDK. Calls from Lua arrive on the GL
 * thread, so whatever touches the screen is posted to the UI thread.
 */
package org.cocos2dx.lua;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.widget.Toast;

import java.io.File;
import java.util.UUID;

/**
 * Static helpers only, each given the Context it needs. The ones that touch a toast or dialog post
 * to the main looper, so callers on the GL thread return at once and the effect comes later.
 */
public class YileUtil {

    /** getNetState's answers. */
    public static final int NET_NONE = 0, NET_WIFI = 1, NET_MOBILE = 2;

    /**
     * The one busy dialog that show and hide share. It is read and written only inside runnables
     * run on the main looper, so those steps never overlap.
     */
    private static ProgressDialog progressDialog;

    private static void runOnUiThread(Runnable runnable) {
        // A new Handler bound to the main looper on each call. The runnable runs after the caller
        // returns, so nothing appears until that looper runs (the tests idle it by hand).
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void openURL(Context context, String url) {
        // No new-task flag is added, unlike restartApp and installApk, so this start relies on
        // context being an Activity.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** A delay over 2 seconds gives a long toast, any other a short one. */
    public static void showToast(final Context context, final String msg, final int delay) {
        runOnUiThread(() -> Toast.makeText(context, msg, delay > 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show());
    }

    /** A random id made on the first call and kept, so it stays the same across restarts. */
    public static String getUUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String uuid = preferences.getString("uuid", null);
        // A missing id is null, not an empty string. apply() saves in the background, but the
        // value is in memory at once, so a second call in the same process returns the same id.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public static String getSystemName() {
        return "Android";
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is installed, so this is not expected to happen; the checked
            // exception is wrapped so getVersion and getVersionCode need no try block.
            throw new IllegalStateException(e);
        }
    }

    public static String getVersion(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    public static int getNetState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one not yet connected (e.g. still connecting), counts as NET_NONE.
        if (info == null || !info.isConnected()) {
            return NET_NONE;
        }
        // Any connected type other than Wi-Fi, such as ethernet, is reported as NET_MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NET_WIFI : NET_MOBILE;
    }

    public static void showActivityIndicator(final Context context, final String msg) {
        runOnUiThread(() -> {
            // Made once and reused while it is up, so a second show only changes the message. It
            // can't be cancelled, so only hideActivityIndicator removes it.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setCancelable(false);
            }
            progressDialog.setMessage(msg);
            progressDialog.show();
        });
    }

    public static void hideActivityIndicator(Context context) {
        runOnUiThread(() -> {
            if (progressDialog != null) {
                progressDialog.dismiss();
                // Cleared so the next show builds a new dialog on the context given then; a hide
                // with no dialog up does nothing.
                progressDialog = null;
            }
        });
    }

    /** Starts the launch activity in a new task and ends this process, so every static starts afresh. */
    public static void restartApp(Context context) {
        // A package with no launcher activity gives null here, and the next line then throws
        // NullPointerException.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // NEW_TASK lets any context start it; CLEAR_TASK drops the old task's activities so the
        // launch activity is alone.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        Process.killProcess(Process.myPid());
    }

    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean existSDCard() {
        // Only the MEDIA_MOUNTED state counts; a read-only mount gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getSDCardPath() {
        // Does not check the mount state, so callers test existSDCard first.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** A string the Lua scripts saved with the engine's UserDefault, else def. */
    public static String getStringForKey(Context context, String key, String def) {
        return context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getString(key, def);
    }
}
