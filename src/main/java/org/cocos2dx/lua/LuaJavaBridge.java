/*
 * Provides the static entry points that Lua calls into Java, plus the single path from Java back
 * into Lua. callPlatformFunc parses a JSON command, reads its func field and dispatches it to
 * PlatformSDK on the UI thread. The other methods forward to YileUtil or read string resources,
 * and return their values directly. Results that arrive later go back through pushPlatformFunc,
 * which hands a pipe-separated string to the Lua handler stored by setPlatfromListener, on the GL
 * thread. Every method uses the activity captured once in mContext, so a null context turns each
 * call into a no-op or a default return.
 */
package org.cocos2dx.lua;

import android.util.DisplayMetrics;
import android.util.Log;

import com.mili.legend.R;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class LuaJavaBridge {

    private static String TAG = "Legend";
    /**
     * Set once during static initialisation. If AppActivity.getContext() returns null at that
     * moment, this stays null for the life of the process and every guard below short-circuits.
     */
    private static Cocos2dxActivity mContext = (Cocos2dxActivity) AppActivity.getContext();
    /**
     * Lua function handler id. 0 means no handler is registered, and pushPlatformFunc drops
     * messages while it stays 0.
     */
    private static int platformListener = 0;

    /**
     * Expects a JSON object with a func string, e.g. {"func":"alert","msg":"hi","time":2}.
     * Malformed text or a missing func is logged in the outer catch and nothing is dispatched. A
     * func that matches no branch does nothing.
     */
    public static void callPlatformFunc(final String dict) {
        Log.d(TAG, "---callPlatformFunc--");
        if (mContext == null) {
            return;
        }
        try {
            final JSONObject jsonObject = new JSONObject(dict);
            final String func = jsonObject.getString("func");
            // The JSON is parsed on the caller's thread, but the SDK calls run on the UI thread.
            // The final jsonObject is captured so the Runnable can read the remaining fields
            // later.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d(TAG, "---callPlatformFunc is:--->" + func);
                        if (func.equals("login")) {
                            //loginSDK
                            PlatformSDK.loginSDK(mContext);
                        } else if (func.equals("testlogin")) {
                            // optString gives an empty string for a missing key, so testlogin
                            // passes empty values instead of failing. The password is forwarded as
                            // onLogin's token argument.
                            String account = jsonObject.optString("account");
                            String password = jsonObject.optString("password");
                            PlatformSDK.onLogin(account, password);
                        } else if (func.equals("relogin")) {
                            //reloginSDK
                            PlatformSDK.reloginSDK(mContext);
                        } else if (func.equals("showExit")) {
                            //退出游戏
                            PlatformSDK.showExit(mContext, true);
                        } else if (func.equals("pay")) {
                            //payForVcoin
                            String goodsName = jsonObject.optString("goodsname");
                            // optInt yields 0 for a missing or non-numeric value, so an incomplete
                            // pay request still reaches payForVcoin, with price or number 0.
                            int goodsPrice = jsonObject.optInt("goodsprice");
                            int goodsNumber = jsonObject.optInt("goodsnumber");
                            PlatformSDK.payForVcoin(mContext, goodsName, goodsPrice, goodsNumber);
                        } else if (func.equals("submitExtendData")) {
                            // All ten fields are required by getString. If one key is missing, the
                            // whole submission is abandoned in this inner catch, and the role data
                            // cached in PlatformSDK keeps its previous values.
                            try {
                                String subType = jsonObject.getString("subType");
                                String roleId = jsonObject.getString("roleId");
                                String roleName = jsonObject.getString("roleName");
                                String roleLevel = jsonObject.getString("roleLevel");
                                String zoneId = jsonObject.getString("zoneId");
                                String zoneName = jsonObject.getString("zoneName");
                                String roleGender = jsonObject.getString("roleGender");
                                String roleJob = jsonObject.getString("roleJob");
                                String roleVip = jsonObject.getString("roleVip");
                                String accountId = jsonObject.getString("accountId");
                                PlatformSDK.submitExtendData(mContext, subType, roleId, roleName, roleLevel, zoneId, zoneName, roleGender, roleJob, roleVip, accountId);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (func.equals("alert")) {
                            //showAlert
                            String msg = jsonObject.getString("msg");
                            // getInt throws if time is absent. The outer catch handles it, so an
                            // alert without a time shows nothing.
                            int time = jsonObject.getInt("time");
                            PlatformSDK.showAlert(mContext, msg, time);
                        }
                    } catch (Exception e) {
                        // Any failure in the dispatched SDK call is logged here instead of
                        // escaping the Runnable on the UI thread.
                        Log.e(TAG, "出错了");
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException jsonException) {
            Log.e(TAG, "Json解析错误");
            jsonException.printStackTrace();
        }
    }

    /**
     * Stores the Lua handler, then calls PlatformSDK.initToLua, whose onInit message comes back
     * through pushPlatformFunc. That initialisation uses AppActivity.instance rather than
     * mContext.
     */
    public static void setPlatfromListener(final int listener) {
        Log.d(TAG, "----setPlatfromListener---");
        platformListener = listener;
        PlatformSDK.initToLua(AppActivity.instance);
    }

    public static void pushPlatformFunc(final String dict) {
        if (mContext == null) {
            return;
        }
        // Posted to the GL thread, where the Lua handler is invoked. platformListener is checked
        // only when the Runnable runs, so a handler set before then still receives the message.
        mContext.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (platformListener != 0) {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(platformListener, dict);
                }
            }
        });
    }

    public static void openURL(String url) {
        if (mContext == null) {
            return;
        }
        YileUtil.openURL(mContext, url);
    }

    public static void showToast(final String msg, final int delay) {
        if (mContext == null) {
            return;
        }
        YileUtil.showToast(mContext, msg, delay);
    }

    /**
     * Only the keys matched below produce a value. Any other key, or a branch that returns
     * nothing, falls through to the empty string at the end.
     */
    public static String getConfigString(String key) {
        if (mContext == null) {
            return "";
        }
        if (key.equals("system_code")) {
            return YileUtil.getUUID(mContext);
        } else if (key.equals("system_name")) {
            return YileUtil.getSystemName();
        } else if (key.equals("platform_name")) {
            return mContext.getString(R.string.platform_name);
        } else if (key.equals("platform_tag")) {
            return mContext.getString(R.string.platform_tag);
        } else if (key.equals("platform_id")) {
            return mContext.getString(R.string.platform_id);
        } else if (key.equals("app_sku")) {
            return mContext.getString(R.string.app_sku);
        } else if (key.equals("version")) {
            return YileUtil.getVersion(mContext);
        } else if (key.equals("version_code")) {
            // Appending to an empty string turns the int into its decimal text, e.g. 15 becomes
            // "15".
            return "" + YileUtil.getVersionCode(mContext);
        } else if (key.equals("assets_code")) {

        } else if (key.equals("device_size")) {
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            // Returned as width|height in pixels, e.g. "1080|1920" for a 1080 by 1920 display.
            return "" + dm.widthPixels + "|" + dm.heightPixels;
        }
        return "";
    }

    public static int getNetState() {
        if (mContext == null) {
            // 0 is the fallback when there is no context; otherwise the value comes straight from
            // YileUtil.getNetState.
            return YileUtil.NET_NONE;
        }
        return YileUtil.getNetState(mContext);
    }

    public static void showActivityIndicator(final String message) {
        if (mContext == null) {
            return;
        }
        YileUtil.showActivityIndicator(mContext, message);
    }

    public static void hideActivityIndicator() {
        if (mContext == null) {
            return;
        }
        YileUtil.hideActivityIndicator(mContext);
    }

    public static String getVersion() {
        if (mContext == null) {
            return "";
        }
        return YileUtil.getVersion(mContext);
    }

    public static int getVersionCode() {
        if (mContext == null) {
            // Mirrors getVersion: 0 without a context, otherwise the code reported by YileUtil.
            return 0;
        }
        return YileUtil.getVersionCode(mContext);
    }

    public static void restartApp() {
        if (mContext == null) {
            return;
        }
        YileUtil.restartApp(mContext);
    }

    public static void installApk(String apkpath) {
        if (mContext == null) {
            return;
        }

        YileUtil.installApk(mContext, apkpath);
    }

    /**
     * Unlike the methods above, these two do not check mContext, so they still call through when
     * the context is null.
     */
    public static boolean existSDCard() {
        return YileUtil.existSDCard();
    }

    public static String getSDCardPath() {
        return YileUtil.getSDCardPath();
    }

}
