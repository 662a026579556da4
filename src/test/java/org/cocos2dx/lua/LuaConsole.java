/*
 * The app's start: launches AppActivity under Robolectric and plays the Lua scripts' part. Each
 * line on stdin names a public static method of LuaJavaBridge and its arguments, e.g.
 * "setPlatfromListener 7", "callPlatformFunc {"func":"login"}", "showToast hello 2". The method is
 * called, the main looper runs, and the return value, the log lines (what Lua receives, what
 * reached QuickSDK) and what the screen now shows are printed.
 * Run: mvn -q test -Dtest=LuaConsole -DforkCount=0
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

@RunWith(RobolectricTestRunner.class)
public class LuaConsole {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        System.out.println("AppActivity started; one call a line, e.g. setPlatfromListener 7");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        Toast shownToast = null;
        AlertDialog shownDialog = null;
        for (String line; (line = in.readLine()) != null; ) {
            String[] call = line.trim().split(" ", 2);
            if (call[0].isEmpty()) {
                continue;
            }
            try {
                Object result = invoke(call[0], call.length > 1 ? call[1] : "");
                if (result != null) {
                    System.out.println("=> " + result);
                }
            } catch (Exception e) {
                System.out.println("!! " + e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Toast toast = ShadowToast.getLatestToast();
            if (toast != shownToast) {
                shownToast = toast;
                System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != shownDialog && dialog != null && dialog.isShowing()) {
                shownDialog = dialog;
                System.out.println("[dialog] " + shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage());
            } else if (shownDialog != null && !shownDialog.isShowing()) {
                shownDialog = null;
                System.out.println("[dialog gone]");
            }
            for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
                System.out.println("[started] " + intent.getAction() + " " + intent.toUri(0));
            }
            if (ShadowProcess.wasKilled(Process.myPid())) {
                System.out.println("[process ended]");
                return;
            }
        }
    }

    private static Object invoke(String name, String args) throws Exception {
        for (Method method : LuaJavaBridge.class.getMethods()) {
            if (!method.getName().equals(name) || !Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            // The last of two arguments is split off at the last space, so the first may hold spaces.
            int split = args.lastIndexOf(' ');
            String[] values = types.length == 2 ? new String[]{args.substring(0, split), args.substring(split + 1)} : new String[]{args};
            Object[] params = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                params[i] = types[i] == int.class ? Integer.parseInt(values[i]) : values[i];
            }
            return method.invoke(null, params);
        }
        throw new NoSuchMethodException(name);
    }
}
