/*
 * Drives MarkerActivity's bar details, its navigation popup and its method buttons on area screens
 * built by Screens.area. The bar markers come from the backend. Marker and info-window callbacks
 * are called directly and views are clicked with performClick. Robolectric shadows report started
 * intents, the latest popup window and the resource each ImageView's drawable came from. Expected
 * texts and icons are the backend's values for each named bar.
 */
package cn.net.pridania.amap;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.maps2d.model.Marker;
import com.route110.server.wwws.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5, 6 and 7: a bar's details, navigation to it, and handing it back to the page. */
@RunWith(RobolectricTestRunner.class)
public class BarDetailsTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(MarkerActivity screen, int id) {
        // Searches the window's decor view, so views anywhere in the activity's layout are found.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static int icon(MarkerActivity screen, int id) {
        // Compares icons by the resource id the drawable was loaded from, not by pixels.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aMarkerClickNamesTheBarAndItsInfoWindowClickFillsThePanel() throws Exception {
        // Waiting for 光谷电竞馆's marker is taken as the sign that area 4201's bars are all on the
        // map.
        MarkerActivity screen = Screens.area("{\"areacode\":\"4201\",\"IsRegType\":0}", "光谷电竞馆", 30.55, 114.34);
        Marker star = Screens.marker(screen, "星辰网咖");
        // Returning false lets the map's default handling of the click still run; the screen also
        // names the bar in its text line.
        assertFalse(screen.onMarkerClick(star));
        assertEquals("你点击的是星辰网咖", text(screen, R.id.mark_listenter_text));
        // In the starting radio state, neither adapter method builds a view, so the map draws its
        // own window.
        assertNull(screen.getInfoWindow(star));
        assertNull(screen.getInfoContents(star));
        ((RadioButton) screen.findViewById(R.id.custom_info_contents)).setChecked(true);
        View contents = screen.getInfoContents(star);
        assertEquals("星辰网咖", text(contents, R.id.title));
        Spanned title = (Spanned) ((TextView) contents.findViewById(R.id.title)).getText();
        assertEquals(Color.RED, title.getSpans(0, title.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        ((RadioButton) screen.findViewById(R.id.custom_info_window)).setChecked(true);
        assertNull(screen.getInfoContents(star));
        assertEquals("星辰网咖", text(screen.getInfoWindow(star), R.id.netbar_name));

        // Fills the showWbInfo panel from the clicked bar: address, 是 or 否 for registration,
        // counts and two state icons.
        screen.onInfoWindowClick(star);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.showWbInfo).getVisibility());
        assertEquals("武汉市洪山区珞喻路101号", text(screen, R.id.textAddress));
        assertEquals("是", text(screen, R.id.textIsReg));
        assertEquals("2", text(screen, R.id.textYcount));
        assertEquals("1024", text(screen, R.id.textSumOnlines));
        assertEquals(R.drawable.sx_t, icon(screen, R.id.imageCameraState));
        assertEquals(R.drawable.za_x, icon(screen, R.id.imageOnlineState));
        // Different bars give different camera and online icons, so the icons follow each bar's
        // values rather than being fixed.
        screen.onInfoWindowClick(Screens.marker(screen, "极速网吧"));
        assertEquals(R.drawable.sxt_gb, icon(screen, R.id.imageCameraState));
        assertEquals(R.drawable.li_x, icon(screen, R.id.imageOnlineState));
        screen.onInfoWindowClick(Screens.marker(screen, "蓝海网络会所"));
        assertEquals("否", text(screen, R.id.textIsReg));
        assertEquals(R.drawable.li_waz, icon(screen, R.id.imageOnlineState));

        // textClose hides the panel again.
        screen.findViewById(R.id.textClose).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.showWbInfo).getVisibility());
    }

    private static View openNavigation(MarkerActivity screen) {
        screen.findViewById(R.id.ll_address).performClick();
        // Robolectric's shadow application remembers the latest PopupWindow, which is the
        // navigation popup that ll_address opened.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return window.getContentView();
    }

    @Test
    public void navigationOffersTheDownloadsOrSendsTheInstalledMapAppsToTheBar() throws Exception {
        MarkerActivity screen = Screens.area("{\"areacode\":\"6101\"}", "古城网吧", 34.28, 108.95);
        screen.onInfoWindowClick(Screens.marker(screen, "古城网吧"));
        View popup = openNavigation(screen);
        // With neither map app installed, the download button shows and the launch icon is GONE;
        // bt_baidu then opens the download page.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.bt_gaode).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.iv_baidu).getVisibility());
        popup.findViewById(R.id.bt_baidu).performClick();
        assertEquals("http://map.baidu.com/zt/client/index/", shadowOf(screen).getNextStartedActivity().getDataString());

        // Registers both map packages with the shadow PackageManager; the next popup is built
        // again and offers launch icons instead.
        for (String app : new String[] {"com.autonavi.minimap", "com.baidu.BaiduMap"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(screen.getPackageManager()).installPackage(info);
        }
        popup = openNavigation(screen);
        assertEquals(View.GONE, popup.findViewById(R.id.bt_gaode).getVisibility());
        popup.findViewById(R.id.iv_gaode).performClick();
        Intent gaode = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", gaode.getPackage());
        // The coordinates are the bar's own (34.34, 108.94), not the district centre passed to
        // area.
        assertEquals("androidamap://navi?sourceApplication=com.route110.server.wwws&lat=34.34&lon=108.94&dev=0&style=2",
                gaode.getDataString());
        openNavigation(screen).findViewById(R.id.iv_baidu).performClick();
        // The Baidu intent takes the converted pair joined by a comma, so the expected string is
        // built from the same call.
        double[] bd09 = screen.gcj02_To_Bd09(34.34, 108.94);
        assertEquals("baidumap://map/navi?location=" + bd09[0] + "," + bd09[1],
                shadowOf(screen).getNextStartedActivity().getDataString());
        // Here the conversion moves latitude by about +0.006 and longitude by about +0.0065.
        assertEquals(34.346, bd09[0], 0.001);
        assertEquals(108.9465, bd09[1], 0.001);
    }

    @Test
    public void theMethodButtonsHandTheChosenBarBackAndClose() throws Exception {
        for (String button : new String[] {"forPhotoClick", "forJiePing", "forHeaderPhoto"}) {
            // Each button id is looked up by name on R.id, so one loop covers all three buttons.
            int id = R.id.class.getField(button).getInt(null);
            // With no bar chosen, a method button only finishes the screen and the page receives
            // nothing.
            MarkerActivity screen = Screens.area("{\"areacode\":\"6101\",\"IsRegType\":-1}", "雁塔网咖", 34.28, 108.95);
            screen.findViewById(id).performClick();
            assertTrue(screen.isFinishing());
            assertEquals(Collections.emptyList(), Screens.received);

            screen = Screens.area("{\"areacode\":\"6101\",\"IsRegType\":-1}", "雁塔网咖", 34.28, 108.95);
            // After a bar is chosen, the click sends one JSON string: type is the button's name,
            // followed by the bar's Barcode and name and the IsRegType from args.
            screen.onInfoWindowClick(Screens.marker(screen, "雁塔网咖"));
            screen.findViewById(id).performClick();
            assertTrue(screen.isFinishing());
            assertEquals(Collections.singletonList(
                    "{\"type\":\"" + button + "\",\"Barcode\":\"X002\",\"Barname\":\"雁塔网咖\",\"IsRegType\":-1}"),
                    Screens.received);
        }
    }
}
