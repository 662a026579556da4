/*
 * Drives LuaJavaBridge the way the Lua scripts do, each test on a freshly built AppActivity in a
 * sandbox of its own, and checks the outcome through Robolectric shadows. What reaches Lua is read
 * back from the "Lua" log tag, what reaches the QuickSDK stubs from "QuickSDK", and errors from
 * "Legend". Work that the bridge posts to the UI thread only happens when idle() runs the main
 * looper, so call() and listen() idle after each bridge call. Tests that read Lua messages call
 * listen() first, since with no handler registered nothing is sent to Lua.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.util.DisplayMetrics;

import com.quicksdk.QuickSDK;
import com.quicksdk.entity.UserInfo;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The jobs of the Lua scripts, called as the scripts call them, once AppActivity is up. */
@RunWith(AppProcessRunner.class)
public class LuaJavaBridgeTest {

    /**
     * Expected base of the login URL. It is sent last in onInit, and the login paths checkQuickSDK
     * and playerAuth are appended to it.
     */
    private static final String LOGIN_URL = "http://127.0.0.1:8080/";
    /**
     * JSON members without braces, spliced into submitExtendData commands by reportRole. roleId,
     * roleName, roleLevel and zoneName show up in the SDK role report; roleId and accountId show
     * up, with zoneId, in a later order's extras.
     */
    private static final String ROLE = "\"roleId\":\"1001\",\"roleName\":\"neo\",\"roleLevel\":\"9\","
            + "\"zoneName\":\"S5\",\"roleGender\":\"1\",\"roleJob\":\"2\",\"roleVip\":\"0\",\"accountId\":\"abc\"";

    private AppActivity activity;

    @Before
    public void start() {
        // setup() runs create, start and resume, so AppActivity.instance and the engine context
        // are set before any bridge call.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private static void idle() {
        // Runs every runnable queued on the main looper, including those YileUtil posts; before
        // this, toasts and dialogs are not shown.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void call(String json) {
        LuaJavaBridge.callPlatformFunc(json);
        idle();
    }

    private static void listen() {
        // Registers handler 7; every message then logged for Lua starts with "7 <- ".
        LuaJavaBridge.setPlatfromListener(7);
        idle();
    }

    /** The messages of a log tag: "Lua" for what the handler received, "QuickSDK" for what reached the SDK. */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // Logs build up over the whole test, so callers either take the last entry or compare
        // counts before and after.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static String last(String tag) {
        List<String> messages = logs(tag);
        // With no entry for the tag this throws IndexOutOfBoundsException, which fails the test
        // rather than giving null.
        return messages.get(messages.size() - 1);
    }

    private static void reportRole(String subType, String zoneId) {
        // Builds e.g. {"func":"submitExtendData","subType":"2","zoneId":"5","roleId":"1001",...}.
        // Values are not escaped, so subType and zoneId must hold no quote.
        call("{\"func\":\"submitExtendData\",\"subType\":\"" + subType + "\",\"zoneId\":\"" + zoneId + "\"," + ROLE + "}");
    }

    private static JSONObject loginJson(String message, String url) throws Exception {
        // An onLoginZk message is "7 <- onLoginZk|{json}|url"; splitting on the literal pipe gives
        // three parts, so the JSON must contain no pipe or the indexes shift.
        String[] parts = message.split("\\|");
        assertEquals("7 <- onLoginZk", parts[0]);
        assertEquals(url, parts[2]);
        return new JSONObject(parts[1]);
    }

    @Test
    public void startSetsTheActivityBeforeLuaCallsIn() {
        assertSame(activity, AppActivity.instance);
        assertSame(activity, Cocos2dxActivity.getContext());
        // The platform id comes from the string resource, "5", when the manifest gives no
        // platform_id meta-data.
        assertEquals("5", LuaJavaBridge.getConfigString("platform_id"));
    }

    @Test
    public void initSendsDeviceDataAndSetsTheNotifiers() {
        listen();
        // onInit fields, joined by '|': platform name, platform id, package, OS release,
        // manufacturer, device UUID, model and login URL.
        assertEquals("7 <- onInit|quicksdk|5|com.mili.legend|" + Build.VERSION.RELEASE + "|" + Build.MANUFACTURER
                + "|" + YileUtil.getUUID(activity) + "|" + Build.MODEL + "|" + LOGIN_URL, last("Lua"));
        QuickSDK sdk = QuickSDK.getInstance();
        assertNotNull(sdk.getExitNotifier());
        assertNotNull(sdk.getLoginNotifier());
        assertNotNull(sdk.getLogoutNotifier());
        assertNotNull(sdk.getSwitchAccountNotifier());
    }

    @Test
    public void sdkLoginSendsTheSdkAccount() throws Exception {
        listen();
        call("{\"func\":\"login\"}");
        // SDK login goes to checkQuickSDK. The stub User signs in a random guest with a random
        // token, so only non-emptiness can be checked.
        JSONObject json = loginJson(last("Lua"), LOGIN_URL + "checkQuickSDK");
        assertFalse(json.getString("accountId").isEmpty());
        assertFalse(json.getString("token").isEmpty());
    }

    @Test
    public void testLoginSendsAccountPasswordAndSavedVersions() throws Exception {
        listen();
        call("{\"func\":\"testlogin\",\"account\":\"neo\",\"password\":\"pw\"}");
        JSONObject json = loginJson(last("Lua"), LOGIN_URL + "playerAuth");
        assertEquals("neo", json.getString("accountId"));
        assertEquals("pw", json.getString("token"));
        assertEquals(YileUtil.getUUID(activity), json.getString("deviceId"));
        assertEquals("com.mili.legend", json.getString("sku"));
        // "0" when the engine preferences hold no serverVersion or anncVersion.
        assertEquals("0", json.getString("serverVersion"));
        assertEquals("0", json.getString("anncVersion"));
        assertEquals(1, json.getInt("versionCode"));
        assertEquals("1.0.0", json.getString("version"));

        // commit() writes at once, so the next login sends "12"; the value is therefore read at
        // each login, not held from start-up.
        activity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit().putString("serverVersion", "12").commit();
        call("{\"func\":\"testlogin\",\"account\":\"neo\",\"password\":\"pw\"}");
        assertEquals("12", loginJson(last("Lua"), LOGIN_URL + "playerAuth").getString("serverVersion"));
    }

    /** A build whose platform id resource is 9999 and whose real id is the manifest's meta-data. */
    public static class MetaDataIdActivity extends AppActivity {
        @Override
        public Resources getResources() {
            Resources res = super.getResources();
            return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                @Override
                public String getString(int id) {
                    // Only the platform_id string is replaced; every other id goes to the real
                    // resources, so the activity still starts.
                    return id == com.mili.legend.R.string.platform_id ? "9999" : super.getString(id);
                }
            };
        }
    }

    @Test
    public void sdkLoginSendsTheMetaDataPlatformId() throws Exception {
        Bundle metaData = new Bundle();
        metaData.putString("platform_id", "42");
        // The meta-data is set before the second activity is built. The expected id 42, not the
        // resource's 9999, shows that meta-data wins over the resource.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
        // Its onCreate replaces AppActivity.instance, so the bridge calls that follow use this
        // activity.
        Robolectric.buildActivity(MetaDataIdActivity.class).setup();
        listen();
        assertTrue(last("Lua"), last("Lua").startsWith("7 <- onInit|quicksdk|42|"));
        call("{\"func\":\"login\"}");
        // The same platform id is sent as "dist" in the login JSON.
        assertEquals("42", loginJson(last("Lua"), LOGIN_URL + "checkQuickSDK").getString("dist"));
    }

    @Test
    public void reloginChangesAccount() {
        listen();
        call("{\"func\":\"relogin\"}");
        assertEquals("7 <- onChangeAccount|true", last("Lua"));
    }

    @Test
    public void sdkLogoutAndSwitchChangeAccount() {
        listen();
        // Counting from here leaves out the onInit message that listen() sent.
        int before = logs("Lua").size();
        // The stub has no menu to raise logout or account switch, so the notifiers that init
        // registered are called by hand. Each should send one onChangeAccount|true.
        QuickSDK.getInstance().getLogoutNotifier().onSuccess();
        QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(new UserInfo("u2", "t2"));
        idle();
        List<String> messages = logs("Lua");
        assertEquals(List.of("7 <- onChangeAccount|true", "7 <- onChangeAccount|true"), messages.subList(before, messages.size()));
    }

    @Test
    public void roleReportReachesTheSdk() {
        reportRole("2", "5");
        String report = last("QuickSDK");
        // The stub GameRoleInfo prints fields in the order they were set, so this substring also
        // fixes that order: zone id, zone name, role name, role id.
        assertTrue(report, report.contains("serverID=5, serverName=S5, gameRoleName=neo, gameRoleID=1001"));
        assertTrue(report, report.contains("gameUserLevel=9"));
        assertTrue(report, report.endsWith("create=true"));
    }

    @Test
    public void roleReportSubtypesChooseCreateOrNothing() {
        // subType 3 reports create=true, 4 reports create=false, and 1 reports nothing, so only
        // two reports are logged.
        reportRole("3", "5");
        assertTrue(last("QuickSDK").endsWith("create=true"));
        reportRole("4", "5");
        assertTrue(last("QuickSDK").endsWith("create=false"));
        reportRole("1", "5");
        assertEquals(2, logs("QuickSDK").size());
    }

    @Test
    public void payOrdersThePriceUnpaid() {
        // Price 6 becomes amount=6.0 with count 1, whatever goodsnumber says. No role has been
        // reported yet, so all three extras are "null".
        call("{\"func\":\"pay\",\"goodsname\":\"gems\",\"goodsprice\":6,\"goodsnumber\":60}");
        String order = last("QuickSDK");
        assertTrue(order, order.contains("goodsName=gems, count=1, amount=6.0"));
        assertTrue(order, order.contains("extrasParams=null|null|null"));
        assertTrue(order, order.endsWith("unpaid"));
    }

    @Test
    public void roleReportMissingAFieldKeepsThePreviousRole() {
        reportRole("2", "5");
        // This command lacks the role fields, so the order below still carries zone 5, not 6.
        call("{\"func\":\"submitExtendData\",\"subType\":\"2\",\"zoneId\":\"6\"}");
        call("{\"func\":\"pay\",\"goodsname\":\"gems\",\"goodsprice\":6,\"goodsnumber\":60}");
        assertTrue(last("QuickSDK").contains("extrasParams=5|1001|abc"));
    }

    @Test
    public void alertShowsItsMessage() {
        call("{\"func\":\"alert\",\"msg\":\"hi\",\"time\":2}");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alertWithoutTimeShowsNothing() {
        call("{\"func\":\"alert\",\"msg\":\"hi\"}");
        assertNull(ShadowToast.getLatestToast());
        // With no time given, no toast is shown and an error is logged under "Legend".
        assertEquals("出错了", last("Legend"));
    }

    @Test
    public void exitDialogStaysOnStay() {
        call("{\"func\":\"showExit\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出游戏", shadowOf(dialog).getTitle());
        assertEquals("真的要狠心退出游戏吗？", shadowOf(dialog).getMessage());
        // The negative button is the one that quits; the positive one stays.
        assertEquals("狠心退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The stay button closes the dialog but leaves the activity running.
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void badCommandsDispatchNothing() {
        listen();
        int before = logs("Lua").size();
        // These are broken JSON, a command with no func, and an unknown func. None reaches Lua,
        // and exactly two of them log a message starting with "Json".
        call("{\"func\":");
        call("{\"msg\":\"hi\"}");
        call("{\"func\":\"dance\"}");
        assertEquals(before, logs("Lua").size());
        assertEquals(List.of("Json解析错误", "Json解析错误"), logs("Legend").stream().filter(m -> m.startsWith("Json")).toList());
        assertNull(ShadowToast.getLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noMessageReachesLuaWithoutAHandler() {
        call("{\"func\":\"relogin\"}");
        // No handler is registered, so even relogin sends nothing to Lua.
        assertTrue(logs("Lua").isEmpty());
    }

    @Test
    public void configGivesEachKey() {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // device_size is width|height in pixels; assets_code and colour are empty strings.
        String[][] expected = {
                {"system_code", YileUtil.getUUID(activity)}, {"system_name", "Android"}, {"platform_name", "quicksdk"},
                {"platform_tag", "quick"}, {"platform_id", "5"}, {"app_sku", "com.mili.legend"}, {"version", "1.0.0"},
                {"version_code", "1"}, {"device_size", dm.widthPixels + "|" + dm.heightPixels}, {"assets_code", ""}, {"colour", ""}};
        for (String[] pair : expected) {
            assertEquals(pair[0], pair[1], LuaJavaBridge.getConfigString(pair[0]));
        }
    }

    @Test
    public void netStateFollowsTheNetwork() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(YileUtil.NET_WIFI, LuaJavaBridge.getNetState());
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(YileUtil.NET_MOBILE, LuaJavaBridge.getNetState());
        // No active network at all gives NET_NONE.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals(YileUtil.NET_NONE, LuaJavaBridge.getNetState());
    }

    @Test
    public void openUrlStartsABrowser() {
        LuaJavaBridge.openURL("http://127.0.0.1:8080/notice");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://127.0.0.1:8080/notice", intent.getDataString());
    }

    @Test
    public void toastShowsOnTheUiThread() {
        LuaJavaBridge.showToast("hello", 3);
        // showToast only posts, so nothing is shown until the looper idles.
        assertNull(ShadowToast.getLatestToast());
        idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void busyIndicatorShowsThenGoes() {
        LuaJavaBridge.showActivityIndicator("loading");
        idle();
        // ProgressDialog extends AlertDialog, so ShadowAlertDialog records it.
        ProgressDialog dialog = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("loading", shadowOf(dialog).getMessage());
        LuaJavaBridge.hideActivityIndicator();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void versionComesFromTheManifest() {
        assertEquals("1.0.0", LuaJavaBridge.getVersion());
        assertEquals(1, LuaJavaBridge.getVersionCode());
    }

    @Test
    public void restartStartsTheLaunchActivityAndEndsTheProcess() {
        LuaJavaBridge.restartApp();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The launch intent targets AppActivity with the launcher category. ShadowProcess records
        // the kill instead of ending the test JVM.
        assertEquals(AppActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void installHandsTheApkToTheInstaller() {
        LuaJavaBridge.installApk("/sdcard/legend.apk");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("file:///sdcard/legend.apk", intent.getDataString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    @Test
    public void storageFollowsTheMountState() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(LuaJavaBridge.existSDCard());
        // The bridge gives the absolute path, compared here with the shadowed directory's path.
        assertEquals(Environment.getExternalStorageDirectory().getPath(), LuaJavaBridge.getSDCardPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertFalse(LuaJavaBridge.existSDCard());
    }
}
