/*
 * Wraps QuickSDK for login, account change, payment, role reporting and exit, and reports outcomes
 * to Lua as pipe-separated strings sent through LuaJavaBridge.pushPlatformFunc. initToLua must run
 * first: it sends onInit, then initSDK registers the notifiers that turn later SDK callbacks into
 * onLoginZk and onChangeAccount messages. submitExtendData fills the shared static roleInfo and
 * the cached m* fields, and payForVcoin reads them afterwards, so role data should be submitted
 * before a payment. SDK calls are posted to the activity's UI thread.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.mili.legend.R;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方平台登录，充值
 */
public class PlatformSDK {

    private static String TAG = "Legend";
    /**
     * A single shared role record. submitExtendData overwrites it on each call, and payForVcoin
     * passes this same instance to Payment.
     */
    private static GameRoleInfo roleInfo = new GameRoleInfo();
    /**
     * Cached from the last submitExtendData call. payForVcoin reads back mZoneId, mRoleId and
     * mAccountId.
     */
    private static String mZoneId, mZoneName, mRoleId, mRoleName, mRoleLevel, mAccountId;
    private static boolean mShowExit;
    /** The platform id that initToLua resolved, meta-data included; the login payloads send it as dist. */
    private static String mPlatformId;

    public static void initToLua(final Activity sActivity) {
        Log.d(TAG, "=========>initToLua");
        String sku = sActivity.getString(R.string.app_sku);
        String platform_name = sActivity.getString(R.string.platform_name);
        String platform_id = sActivity.getString(R.string.platform_id);
        // Integer.parseInt throws NumberFormatException if the resource is not numeric. When the
        // resource holds 9999, the id is read instead from the application's manifest meta-data
        // under the key platform_id.
        if (Integer.parseInt(platform_id) == 9999) {
            try {
                ApplicationInfo ai = sActivity.getPackageManager().getApplicationInfo(sActivity.getPackageName(), PackageManager.GET_META_DATA);
                platform_id = ai.metaData.getString("platform_id");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        mPlatformId = platform_id;

        // The fields after onInit sit in fixed positions: platform name, platform id, sku, OS
        // release, manufacturer, device id, model and login URL, each separated by |.
        String msg = "onInit|" + platform_name + "|" + platform_id + "|" + sku + "|"
                + Build.VERSION.RELEASE + "|" + Build.MANUFACTURER + "|" + YileUtil.getUUID(AppActivity.instance)
                + "|" + Build.MODEL + "|" + sActivity.getString(R.string.userlogin_url);
        LuaJavaBridge.pushPlatformFunc(msg);
        // onInit is queued before the notifiers exist, so any login message produced by a later
        // callback is queued after it.
        initSDK(sActivity);

    }

    public static void initSDK(final Activity sActivity) {
        // Exit success finishes the activity and then ends the process, so nothing queued
        // afterwards runs.
        QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                sActivity.finish();
                System.exit(0);
            }

            @Override
            public void onFailed(String message, String flag) {

            }
        });


        // On success, device, token, account and version data is packed into JSON and sent as
        // onLoginZk|<json>|<url>. Here <url> is the login URL with checkQuickSDK appended.
        QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {

            @Override
            public void onSuccess(UserInfo userInfo) {
                // Reads from AppActivity.instance rather than from the activity passed to initSDK.
                Activity mActivity = AppActivity.instance;
                try {
                    String repeat_login = mActivity.getString(R.string.userlogin_url) + "checkQuickSDK";
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("deviceOs", Build.VERSION.RELEASE);
                    jsonObj.put("deviceVender", Build.MANUFACTURER);
                    jsonObj.put("deviceId", YileUtil.getUUID(mActivity));
                    jsonObj.put("deviceType", Build.MODEL);
                    jsonObj.put("token", userInfo.getToken());
                    jsonObj.put("accountId", userInfo.getUID());
                    jsonObj.put("sku", mActivity.getString(R.string.app_sku));
                    jsonObj.put("serverVersion", YileUtil.getStringForKey(mActivity, "serverVersion", "0"));
                    jsonObj.put("anncVersion", YileUtil.getStringForKey(mActivity, "anncVersion", "0"));
                    jsonObj.put("dist", mPlatformId);
                    jsonObj.put("versionCode", YileUtil.getVersionCode(mActivity));
                    jsonObj.put("version", YileUtil.getVersion(mActivity));
                    jsonObj.put("centerurl", mActivity.getString(R.string.userlogin_url));
                    LuaJavaBridge.pushPlatformFunc("onLoginZk|" + jsonObj.toString() + "|" + repeat_login);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                // Cancel and failure both start login again, so the login flow reopens until it
                // succeeds.
                loginSDK(AppActivity.instance);
            }

            @Override
            public void onFailed(String message, String flag) {
                loginSDK(AppActivity.instance);
            }
        });

        QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                // A logout sends the same onChangeAccount|true message as an account switch or
                // relogin.
                LuaJavaBridge.pushPlatformFunc("onChangeAccount|true");
            }

            @Override
            public void onFailed(String message, String flag) {

            }
        });

        QuickSDK.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // The new UserInfo is not forwarded. Lua only learns that the account changed, and
                // the next login success supplies the new token.
                LuaJavaBridge.pushPlatformFunc("onChangeAccount|true");
            }
            @Override
            public void onCancel() {

            }

            @Override
            public void onFailed(String message, String flag) {

            }
        });
    }

    public static void loginSDK(final Activity sActivity) {
        // Posted to the UI thread, so logins started from Lua and logins restarted by the notifier
        // both reach User.login there.
        sActivity.runOnUiThread(() -> User.getInstance().login(sActivity));
    }

    public static void reloginSDK(final Activity sActivity) {
        // Makes no SDK call. It only tells Lua that the account changed, which is the same message
        // a logout produces.
        LuaJavaBridge.pushPlatformFunc("onChangeAccount|true");
    }

    public static void payForVcoin(final Activity sActivity, final String goodname, final int price, final int number) {
        // The order id is the current time in milliseconds, written as decimal text.
        String cpOrderNumber = "" + System.currentTimeMillis();
        // Zone, role and account ids joined by |, e.g. "5|1001|abc" after submitExtendData. Before
        // any submission each field is null, which gives "null|null|null".
        String extrasParams = mZoneId + "|" + mRoleId + "|" + mAccountId;

        final OrderInfo orderInfo = new OrderInfo();
        orderInfo.setCpOrderID(cpOrderNumber);
        orderInfo.setGoodsName(goodname);
        // The order always carries count 1 and goods id "1". The price argument becomes the
        // amount, and the goods name also serves as the description.
        orderInfo.setCount(1);
        orderInfo.setAmount(price);
        orderInfo.setGoodsID("1");
        orderInfo.setGoodsDesc(goodname);
        orderInfo.setPrice(0.1);
        orderInfo.setExtrasParams(extrasParams);
        sActivity.runOnUiThread(() -> Payment.getInstance().pay(sActivity, orderInfo, roleInfo));
    }

    /**
     * The ids are cached and roleInfo is updated for every subtype, but only "2", "3" and "4"
     * report to the SDK.
     */
    public static void submitExtendData(final Activity sActivity, final String subtype, final String roleId, final String roleName, final String roleLevel, final String zoneId, final String zoneName, final String roleGender, final String roleJob, final String roleVip, final String accountId) {
        mRoleId = roleId;
        mRoleName = roleName;
        mRoleLevel = roleLevel;
        mZoneId = zoneId;
        mZoneName = zoneName;
        mAccountId = accountId;

        // Only server id, server name, role name, role id and level come from the arguments. Every
        // other GameRoleInfo field is set to the same fixed value on each call.
        roleInfo.setServerID(zoneId);
        roleInfo.setServerName(zoneName);
        roleInfo.setGameRoleName(roleName);
        roleInfo.setGameRoleID(roleId);
        roleInfo.setGameBalance("5000");
        roleInfo.setVipLevel("1");
        roleInfo.setGameUserLevel(roleLevel);
        roleInfo.setPartyName("无敌联盟");
        roleInfo.setRoleCreateTime("1473141432");
        roleInfo.setPartyId("1100");
        roleInfo.setGameRoleGender("男");
        roleInfo.setGameRolePower("38");
        roleInfo.setPartyRoleId("11");
        roleInfo.setPartyRoleName("帮主");
        roleInfo.setProfessionId("38");
        roleInfo.setProfession("法师");
        roleInfo.setFriendlist("无");
        sActivity.runOnUiThread(() -> {
            // Subtypes "2" and "3" call setGameRoleInfo with true, and "4" with false. The String
            // switch compares with equals, so "02" or " 2" match no case.
            switch (subtype) {
                case "2":
                    User.getInstance().setGameRoleInfo(sActivity, roleInfo, true);
                    break;
                case "3":
                    User.getInstance().setGameRoleInfo(sActivity, roleInfo, true);
                    break;
                case "4":
                    User.getInstance().setGameRoleInfo(sActivity, roleInfo, false);
                    break;
            }

        });
    }

    public static void showAlert(final Activity sActivity, final String msg, final int time) {
        // Uses the same toast helper as LuaJavaBridge.showToast, with time as its delay argument.
        YileUtil.showToast(sActivity, msg, time);
    }

    public static void showExit(final Activity sActivity, final boolean isingame) {
        // When QuickSDK shows its own exit dialog, the exit goes to Sdk.exit, and its result
        // arrives in the ExitNotifier set in initSDK. Otherwise a local dialog is built instead.
        if (QuickSDK.getInstance().isShowExitDialog()) {
            sActivity.runOnUiThread(() -> Sdk.getInstance().exit(sActivity));
        } else {
            // Built on the calling thread. callPlatformFunc invokes showExit from the UI thread,
            // which the dialog needs.
            AlertDialog.Builder builder = new AlertDialog.Builder(sActivity);
            builder.setTitle("退出游戏");
            builder.setMessage("真的要狠心退出游戏吗？");
            // The positive button only dismisses the dialog. The negative button finishes the
            // activity and ends the process.
            builder.setPositiveButton("再玩一会", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            builder.setNegativeButton("狠心退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    mShowExit = false;
                    sActivity.finish();
                    System.exit(0);
                }
            });
            builder.setCancelable(true);
            builder.show();
        }
    }

    /**
     * Builds the same payload as the QuickSDK login success, but from an account and token
     * supplied by the caller. For testlogin, these are the entered account and password.
     */
    public static void onLogin(final String accountId, final String token) {
        Activity mActivity = AppActivity.instance;
        try {
            String center_url = mActivity.getString(R.string.userlogin_url);
            // For platform id "888" or "1001", the URL is the login URL followed by
            // playerAuthTest. For any other id, such as "5", it ends in playerAuth.
            String repeat_login = center_url + (mPlatformId.equals("888") || mPlatformId.equals("1001") ? "playerAuthTest" : "playerAuth");
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("deviceOs", Build.VERSION.RELEASE);
            jsonObj.put("deviceVender", Build.MANUFACTURER);
            jsonObj.put("deviceId", YileUtil.getUUID(mActivity));
            jsonObj.put("deviceType", Build.MODEL);
            jsonObj.put("token", token);
            jsonObj.put("accountId", accountId);
            jsonObj.put("sku", mActivity.getString(R.string.app_sku));
            jsonObj.put("serverVersion", YileUtil.getStringForKey(mActivity, "serverVersion", "0"));
            jsonObj.put("anncVersion", YileUtil.getStringForKey(mActivity, "anncVersion", "0"));
            jsonObj.put("dist", mPlatformId);
            jsonObj.put("versionCode", YileUtil.getVersionCode(mActivity));
            jsonObj.put("version", YileUtil.getVersion(mActivity));
            jsonObj.put("centerurl", mActivity.getString(R.string.userlogin_url));
            LuaJavaBridge.pushPlatformFunc("onLoginZk|" + jsonObj.toString() + "|" + repeat_login);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
