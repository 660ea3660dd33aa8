/*
 * Cordova entry point for the bar map. It accepts only showAmap and showAmapAddress and copies the
 * first argument object into public static fields. It keeps the callback and starts
 * MarkerActivity. The static CallBack later sends a result string to the page through that stored
 * callback.
 */
package cn.net.pridania.amap;

import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova插件：打开网吧地图
 */
public class AmapGet extends CordovaPlugin {

    /**
     * Every accepted execute overwrites all of these and the callback, so a second call replaces
     * the first call's values.
     */
    public static String s_action = "";
    public static String token = "";
    public static int s_IsRegType = 0;
    public static String s_barcode = "";
    public static String s_address = "";
    public static String s_areacode = "";
    public static double s_x = 0;
    public static double s_y = 0;
    private static CallbackContext s_callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Any other action returns false before the args are read, leaving the statics as they
        // were.
        if (!action.equals("showAmap") && !action.equals("showAmapAddress")) {
            return false;
        }
        // getJSONObject(0) throws JSONException when the array is empty or its first element is
        // not an object. Missing keys fall back to org.json defaults: {} gives token "", IsRegType
        // 0 and x = y = 0.
        JSONObject obj = args.getJSONObject(0);
        s_action = action;
        token = obj.optString("token");
        s_IsRegType = obj.optInt("IsRegType");
        s_barcode = obj.optString("barcode");
        s_address = obj.optString("address");
        s_areacode = obj.optString("areacode");
        s_x = obj.optDouble("x", 0);
        s_y = obj.optDouble("y", 0);
        s_callbackContext = callbackContext;
        // Started from the context, not with startActivityForResult, so answers return through
        // CallBack rather than onActivityResult.
        cordova.getContext().startActivity(new Intent(cordova.getContext(), MarkerActivity.class));
        return true;
    }

    /**
     * 把结果回传给页面
     */
    public static void CallBack(String result) {
        // Before any accepted execute there is no callback, and the result is dropped.
        if (s_callbackContext != null) {
            s_callbackContext.success(result);
        }
    }
}
