/*
 * Test helpers that open MarkerActivity through ShowAmapExample.open, collect every string the
 * plug-in sends to the page, and feed the screen its map and location callbacks by hand. idle
 * advances Robolectric's main looper by simulated time for frames and delayed posts. waitFor lets
 * real time pass for an answer computed on another thread, idling the looper so the answer is
 * applied. area and fix build the district and location objects that the AMap SDKs would deliver.
 */
package cn.net.pridania.amap;

import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictResult;
import com.route110.server.wwws.R;

import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opens MarkerActivity as the program does: Cordova calls AmapGet.execute, which starts it. */
class Screens {
    /**
     * Shared by every test; open clears it, so it holds only the current screen's messages.
     */
    static final List<String> received = new ArrayList<>();

    static ActivityController<MarkerActivity> open(String action, String args) throws Exception {
        received.clear();
        ActivityController<MarkerActivity> started = ShowAmapExample.open(action, args, received::add);
        // Fails the test at once when execute refuses the action.
        assertNotNull(started);
        return started;
    }

    /**
     * An area's screen once the map has loaded, AMap's cloud has answered with the district's centre,
     * and the backend's bar has its marker.
     */
    static MarkerActivity area(String args, String bar, double lat, double lon) throws Exception {
        MarkerActivity screen = open("showAmapAddress", args).get();
        // The map is reported loaded before the district answer arrives, the same order the screen
        // expects.
        screen.onMapLoaded();
        screen.onDistrictSearched(district(lat, lon));
        waitFor(() -> marker(screen, bar) != null);
        return screen;
    }

    static DistrictResult district(double lat, double lon, String... boundary) {
        DistrictItem district = new DistrictItem();
        district.setCenter(new LatLonPoint(lat, lon));
        district.setDistrictBoundary(boundary);
        // The single district item is copied into a mutable ArrayList for DistrictResult; boundary
        // strings are passed through as given.
        return new DistrictResult(null, new ArrayList<>(Collections.singletonList(district)));
    }

    static AMap map(MarkerActivity screen) {
        return ((MapView) screen.findViewById(R.id.map)).getMap();
    }

    /**
     * Holds the camera to 1e-4 degrees on each axis and 0.01 on zoom.
     */
    static void assertAt(MarkerActivity screen, double lat, double lon, float zoom) {
        LatLng target = Screens.map(screen).getCameraPosition().target;
        assertEquals(lat, target.latitude, 1e-4);
        assertEquals(lon, target.longitude, 1e-4);
        assertEquals(zoom, Screens.map(screen).getCameraPosition().zoom, 0.01);
    }

    static Marker marker(MarkerActivity screen, String name) {
        // Returns the first on-screen marker with that title, or null; a marker that is not on
        // screen isn't found.
        for (Marker marker : map(screen).getMapScreenMarkers()) {
            if (name.equals(marker.getTitle())) {
                return marker;
            }
        }
        return null;
    }

    /** Runs the main looper for a while of the screen's time, as frames and delayed posts need. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the backend's answer, or whatever else the condition waits for. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 100 ms, about 10 s, idling the main looper each round so the
        // posted answer is applied; the final assert fails if the condition is still false.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** A fix from the phone's positioning, handed over as AMap's location client does. */
    static void fix(MarkerActivity screen, double lat, double lon, String adCode, int errorCode) {
        AMapLocation location = new AMapLocation("lbs");
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAdCode(adCode);
        // The city is always 武汉市, whatever the coordinates; only adCode and errorCode vary the
        // screen's reaction.
        location.setCity("武汉市");
        location.setErrorCode(errorCode);
        screen.onLocationChanged(location);
        // 100 ms of idle lets the camera move and any posts from the fix run before the caller
        // checks.
        idle(100);
    }
}
