/*
 * Checks how the action and the IsRegType argument shape the screen that AmapGet opens. It goes
 * through Screens.open, which follows Cordova's path. The filter label follows IsRegType: -1 gives
 * 未安装, 1 gives 已安装, and a missing value (read as 0) gives 全部. showAmap keeps the method buttons
 * and the my-location button; showAmapAddress hides both.
 */
package cn.net.pridania.amap;

import android.view.View;
import android.widget.Button;

import com.route110.server.wwws.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 1: the plug-in opens the map, as the page's args say. */
@RunWith(RobolectricTestRunner.class)
public class AmapGetTest {

    private static String label(MarkerActivity screen) {
        return ((Button) screen.findViewById(R.id.custom_reg_btn)).getText().toString();
    }

    private static int visibility(MarkerActivity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    @Test
    public void showAmapOpensTheMapWithItsFilterAndTheLocationButton() throws Exception {
        // IsRegType -1 also starts with the bar panel and the filter options hidden.
        MarkerActivity screen = Screens.open("showAmap", "{\"token\":\"t\",\"IsRegType\":-1}").get();
        assertEquals("未安装", label(screen));
        assertEquals(View.GONE, visibility(screen, R.id.showWbInfo));
        assertEquals(View.GONE, visibility(screen, R.id.custom_reg_options));
        assertEquals(View.VISIBLE, visibility(screen, R.id.forMethodButtonList));
        assertTrue(Screens.map(screen).getUiSettings().isMyLocationButtonEnabled());
    }

    @Test
    public void showAmapAddressHidesTheMethodAndLocationButtons() throws Exception {
        MarkerActivity screen = Screens.open("showAmapAddress", "{\"IsRegType\":1}").get();
        assertEquals("已安装", label(screen));
        assertEquals(View.GONE, visibility(screen, R.id.forMethodButtonList));
        assertFalse(Screens.map(screen).getUiSettings().isMyLocationButtonEnabled());
    }

    @Test
    public void anyOtherIsRegTypeShowsAllAndOtherActionsAreRefused() throws Exception {
        assertEquals("全部", label(Screens.open("showAmap", "{}").get()));
        // An unknown action is refused before args or the callback are touched, so a null callback
        // is enough here.
        assertFalse(new AmapGet().execute("other", new JSONArray("[{}]"), null));
    }
}
