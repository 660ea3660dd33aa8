/*
 * Shows long toasts; showerror prefixes the code, so 1804 shows as "error code:1804".
 */
package cn.net.pridania.amap.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, String info) {
        Toast.makeText(context, info, Toast.LENGTH_LONG).show();
    }

    /**
     * 显示AMap的错误码
     */
    public static void showerror(Context context, int rCode) {
        show(context, "error code:" + rCode);
    }
}
