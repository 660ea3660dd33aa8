/*
 * Runs AmapGet the way Cordova would, under Robolectric, and prints what the page receives and
 * which screen opens. Host lends the plug-in a plain Activity for its context, permissions and
 * thread pool. open builds that activity and puts a Host in the plug-in's cordova field. It then
 * wraps a CallbackContext so every result message goes to a consumer, calls execute, and builds
 * the MarkerActivity from the intent the plug-in started. run takes the action and args from
 * system properties, calls open, and prints whether execute accepted the action and how the opened
 * screen looks.
 */
package cn.net.pridania.amap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;

import com.route110.server.wwws.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does Cordova's part: the page calls the plug-in, Cordova calls AmapGet.execute, and the screen it
 * starts is opened. Run: stubs/backend/with-backend mvn test -Dtest=ShowAmapExample
 * [-Daction=showAmapAddress] [-Dargs='{"areacode":"4201","IsRegType":0}']
 */
@RunWith(RobolectricTestRunner.class)
public class ShowAmapExample {

    /**
     * Cordova's own CordovaInterfaceImpl needs an AppCompatActivity, whose library can't be loaded
     * here; this host hands the plug-in a plain activity as its context instead.
     */
    static class Host implements CordovaInterface {
        private final Activity page;
        /**
         * Handed out through getThreadPool; a cached pool creates threads only when a task needs
         * one.
         */
        private final ExecutorService pool = Executors.newCachedThreadPool();

        Host(Activity page) {
            this.page = page;
        }

        /**
         * The request code is passed on, but setActivityResultCallback keeps no plug-in, so any
         * result reaches the page activity and never the plug-in.
         */
        public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
            page.startActivityForResult(intent, requestCode);
        }

        public void setActivityResultCallback(CordovaPlugin plugin) {
        }

        /**
         * Plug-in code that calls getActivity gets null here; AmapGet only uses getContext, so it
         * runs unchanged.
         */
        public androidx.appcompat.app.AppCompatActivity getActivity() {
            return null;
        }

        public Context getContext() {
            return page;
        }

        public Object onMessage(String id, Object data) {
            return null;
        }

        public ExecutorService getThreadPool() {
            return pool;
        }

        /**
         * A single permission is wrapped in a one-element array so both request paths end in the
         * same activity call.
         */
        public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {
            requestPermissions(plugin, requestCode, new String[] {permission});
        }

        public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
            page.requestPermissions(permissions, requestCode);
        }

        public boolean hasPermission(String permission) {
            return page.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Cordova's part: AmapGet.execute on the page's call, with a callback that hands the page what it
     * receives; then the screen that AmapGet started, opened. Null when AmapGet refuses the action.
     */
    static ActivityController<MarkerActivity> open(String action, String args, Consumer<String> page)
            throws JSONException {
        // setup() takes the activity through create, start and resume, so it is live before the
        // plug-in starts anything from it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AmapGet plugin = new AmapGet();
        plugin.cordova = new Host(activity);
        // There is no WebView (null), so sendPluginResult is overridden and each result's string
        // message goes straight to the consumer; success(...) calls also pass through here.
        CallbackContext callback = new CallbackContext("AmapGet1", null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                page.accept(result.getStrMessage());
            }
        };
        // The args text is wrapped in brackets so the one object becomes element 0, which execute
        // reads; for example {"areacode":"4201"} becomes [{"areacode":"4201"}]. An action that
        // execute refuses yields null, and no screen is built.
        if (!plugin.execute(action, new JSONArray("[" + args + "]"), callback)) {
            return null;
        }
        // Robolectric records startActivity calls instead of running them; this pops the intent
        // that AmapGet issued.
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The screen gets the plug-in's own intent and runs through onResume before the caller
        // sees it.
        return Robolectric.buildActivity(MarkerActivity.class, started).setup();
    }

    @Test
    public void run() throws Exception {
        String action = System.getProperty("action", "showAmap");
        // With no -D options, showAmap runs with token demo, IsRegType 1 and barcode W001.
        String args = System.getProperty("args", "{\"token\":\"demo\",\"IsRegType\":1,\"barcode\":\"W001\"}");
        ActivityController<MarkerActivity> started =
                open(action, args, message -> System.out.println("page receives: " + message));
        System.out.println("execute(" + action + ", [" + args + "]) returns " + (started != null));
        if (started != null) {
            MarkerActivity screen = started.get();
            // Reads the filter button's label and whether the method button row is VISIBLE, which
            // are the two things that differ by action and IsRegType.
            System.out.println("opened " + screen.getClass().getSimpleName() + ": filter button "
                    + ((Button) screen.findViewById(R.id.custom_reg_btn)).getText() + ", method buttons "
                    + (screen.findViewById(R.id.forMethodButtonList).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        }
    }
}
