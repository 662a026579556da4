/*
 * Stand-in for the cocos2d-x engine's bridge into Lua. There is no Lua VM here, so a call is
 * logged with the handler id and the string the handler would receive.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

    public static void callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i("Lua", luaFunctionId + " <- " + value);
    }
}
