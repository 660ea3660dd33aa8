/*
 * Covers the location and area flows that fetch bars over HTTPS and turn them into markers, plus
 * the district, geocoding and failure paths. nearby and Screens.area take a screen to the point
 * where markers exist. Fixes arrive through Screens.fix. The backend's answer is awaited with
 * Screens.waitFor, since it arrives on another thread. Expected marker hues differ per bar, and
 * hasIcon checks them by comparing pixels.
 */
package cn.net.pridania.amap;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.route110.server.wwws.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.KeyStore;
import java.util.Collections;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 2, 3, 4 and 9: bars from the backend stand-in (stubs/backend/bars.tsv). Of Wuhan's bars, 星辰网咖,
 * 极速网吧 and 蓝海网络会所 (not registered) lie within 1000 m of (30.55, 114.34); 江城网咖 and 光谷电竞馆 farther.
 */
@RunWith(RobolectricTestRunner.class)
public class BarsTest {

    private static MarkerActivity nearby(String args) throws Exception {
        MarkerActivity screen = Screens.open("showAmap", args).get();
        // a first fix without its district moves the camera there and asks for nothing
        Screens.fix(screen, 30.55, 114.34, "", 0);
        Screens.assertAt(screen, 30.55, 114.34, 10);
        // A fix that carries its district code (420111) starts the bar request; the unregistered
        // bar's marker appearing shows the answer has been applied.
        Screens.fix(screen, 30.55, 114.34, "420111", 0);
        Screens.waitFor(() -> Screens.marker(screen, "蓝海网络会所") != null);
        return screen;
    }

    private static boolean hasIcon(Marker marker, float hue) {
        // sameAs compares pixels, so the hue must match defaultMarker's rendering exactly.
        return marker.getIcons().get(0).getBitmap().sameAs(BitmapDescriptorFactory.defaultMarker(hue).getBitmap());
    }

    @Test
    public void aFixAsksForTheCityAndMarksTheBarsNearby() throws Exception {
        // With barcode W002, the panel's name and the delayed info window both point to 极速网吧.
        MarkerActivity screen = nearby("{\"token\":\"t\",\"IsRegType\":0,\"barcode\":\"W002\"}");
        assertTrue(Screens.marker(screen, "星辰网咖").isVisible());
        assertTrue(hasIcon(Screens.marker(screen, "星辰网咖"), BitmapDescriptorFactory.HUE_RED));
        assertTrue(hasIcon(Screens.marker(screen, "极速网吧"), 60.0f));
        assertTrue(hasIcon(Screens.marker(screen, "蓝海网络会所"), BitmapDescriptorFactory.HUE_CYAN));
        // Bars farther than 1000 m get no marker at all, not a hidden one.
        assertNull(Screens.marker(screen, "江城网咖"));
        assertNull(Screens.marker(screen, "光谷电竞馆"));
        assertEquals("极速网吧", ((TextView) screen.findViewById(R.id.textwbName)).getText().toString());
        // The info window opens from a delayed post, hence 500 ms of looper time.
        Screens.idle(500);
        assertTrue(Screens.marker(screen, "极速网吧").isInfoWindowShown());

        // the refresh adds the bars that come within 1000 m as the phone moves
        Screens.fix(screen, 30.554, 114.333, "420111", 0);
        // Message 0 on m_hanlder runs the refresh at once instead of waiting for the refresh
        // thread; the 100 ms of idle lets its markers land.
        screen.m_hanlder.sendEmptyMessage(0);
        Screens.idle(100);
        assertTrue(Screens.marker(screen, "江城网咖").isVisible());
    }

    @Test
    public void theFilterShowsItsOptionsAndAChoiceRefiltersTheMarkers() throws Exception {
        // IsRegType 1 keeps unregistered bars as hidden markers, so a filter change toggles
        // visibility without refetching.
        MarkerActivity screen = nearby("{\"IsRegType\":1}");
        assertTrue(Screens.marker(screen, "星辰网咖").isVisible());
        assertFalse(Screens.marker(screen, "蓝海网络会所").isVisible());
        // The first click opens the options, choosing default_reg_no relabels the button and flips
        // which markers show, and a second click closes the options.
        screen.findViewById(R.id.custom_reg_btn).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.custom_reg_options).getVisibility());
        ((RadioButton) screen.findViewById(R.id.default_reg_no)).setChecked(true);
        assertEquals("未安装", ((Button) screen.findViewById(R.id.custom_reg_btn)).getText().toString());
        assertFalse(Screens.marker(screen, "星辰网咖").isVisible());
        assertTrue(Screens.marker(screen, "蓝海网络会所").isVisible());
        screen.findViewById(R.id.custom_reg_btn).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.custom_reg_options).getVisibility());
    }

    @Test
    public void anAreaMarksAllItsBarsByTheFilterAndCentresTheNamedOne() throws Exception {
        // With address naming a bar, the camera centres on that bar at zoom 11 instead of the
        // district centre (30.59, 114.30).
        MarkerActivity screen = Screens.area("{\"areacode\":\"4201\",\"IsRegType\":1,\"address\":\"极速网吧\"}", "光谷电竞馆", 30.59, 114.30);
        assertTrue(Screens.marker(screen, "江城网咖").isVisible());
        assertFalse(Screens.marker(screen, "蓝海网络会所").isVisible());
        Screens.assertAt(screen, 30.553, 114.345, 11);
        Screens.idle(500);
        assertTrue(Screens.marker(screen, "极速网吧").isInfoWindowShown());

        // the district's answer left the camera on the bar; a choice of filter rebuilds the map
        Screens.assertAt(screen, 30.553, 114.345, 11);
        ((RadioButton) screen.findViewById(R.id.default_reg_all)).setChecked(true);
        assertEquals(View.GONE, screen.findViewById(R.id.custom_reg_options).getVisibility());
        assertTrue(Screens.marker(screen, "蓝海网络会所").isVisible());
        assertFalse(Screens.marker(screen, "极速网吧").isInfoWindowShown());
    }

    @Test
    public void theDistrictCentreAndTheGeocodedPlacesMoveTheCamera() throws Exception {
        MarkerActivity screen = Screens.open("showAmapAddress", "{\"areacode\":\"4201\",\"address\":\"洪山区\"}").get();
        screen.onMapLoaded();
        // The district's centre moves the camera to zoom 11; the geocoded point then moves it to
        // (30.50, 114.40) once 2000 ms of animation have run.
        screen.onDistrictSearched(Screens.district(30.59, 114.30, "114.1,30.4;114.5,30.4;114.5,30.8"));
        Screens.assertAt(screen, 30.59, 114.30, 11);
        GeocodeAddress address = new GeocodeAddress();
        address.setLatLonPoint(new LatLonPoint(30.50, 114.40));
        screen.onGeocodeSearched(new GeocodeResult(null, Collections.singletonList(address)), 1000);
        Screens.idle(2000);
        Screens.assertAt(screen, 30.50, 114.40, 11);

        // x is taken as longitude and y as latitude: the camera ends at (30.556, 114.33), and the
        // reverse-geocode answer only adds the address text.
        MarkerActivity point = Screens.open("showAmapAddress", "{\"x\":114.33,\"y\":30.556}").get();
        point.onMapLoaded();
        RegeocodeAddress found = new RegeocodeAddress();
        found.setFormatAddress("武汉市武昌区中南路9号");
        point.onRegeocodeSearched(new RegeocodeResult(null, found), 1000);
        Screens.idle(2000);
        Screens.assertAt(point, 30.556, 114.33, 11);
    }

    @Test
    public void failuresShowToastsAndAFailedFixChangesNothing() throws Exception {
        MarkerActivity screen = Screens.open("showAmap", "{}").get();
        LatLng before = Screens.map(screen).getCameraPosition().target;
        // A fix with a nonzero error code (12 here) leaves the camera where it was.
        Screens.fix(screen, 30.55, 114.34, "420111", 12);
        assertEquals(before, Screens.map(screen).getCameraPosition().target);

        // a bar whose count of users online is left empty doesn't close the screen
        Screens.fix(screen, 28.19, 112.98, "430102", 0);
        // The raw answer is read from the private barJson field; the screen must still be open
        // although 星城网吧's online count is empty.
        Screens.waitFor(() -> ReflectionHelpers.<String>getField(screen, "barJson").contains("星城网吧"));
        assertFalse(screen.isFinishing());

        // A result with only a code (null data) shows the code; code 1000 with an empty list shows
        // "no result".
        screen.onGeocodeSearched(null, 1804);
        assertEquals("error code:1804", ShadowToast.getTextOfLatestToast());
        screen.onGeocodeSearched(new GeocodeResult(null, Collections.emptyList()), 1000);
        assertEquals("no result", ShadowToast.getTextOfLatestToast());

        // the backend can't be reached: its certificate is no longer trusted
        SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
        TrustManagerFactory none = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        KeyStore empty = KeyStore.getInstance("PKCS12");
        // load(null, null) initialises the PKCS12 store with no entries.
        empty.load(null, null);
        none.init(empty);
        SSLContext untrusting = SSLContext.getInstance("TLS");
        untrusting.init(null, none.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(untrusting.getSocketFactory());
        try {
            Screens.fix(screen, 30.55, 114.34, "420111", 0);
            // Relies on "no result" being the latest toast from the step above; the wait ends when
            // Volley's error text replaces it.
            Screens.waitFor(() -> !"no result".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("com.android.volley.NoConnectionError"));
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
        }
    }
}
