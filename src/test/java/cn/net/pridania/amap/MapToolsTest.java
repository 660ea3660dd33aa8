/*
 * Checks the demo marker tools, the back button, and how the screen's life cycle switches location
 * updates and the background refresh thread. refreshThreads finds live threads by stack frames in
 * MarkerActivity's inner classes, so a test can tell which thread a screen started.
 */
package cn.net.pridania.amap;

import android.widget.TextView;

import com.amap.api.maps2d.model.Marker;
import com.route110.server.wwws.R;

import cn.net.pridania.amap.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 8 and 10: the map's tools and the screen's life cycle. */
@RunWith(RobolectricTestRunner.class)
public class MapToolsTest {

    private static String said(MarkerActivity screen) {
        return ((TextView) screen.findViewById(R.id.mark_listenter_text)).getText().toString();
    }

    @Test
    public void markersAreDrawnDraggedBouncedAndClearedAndBackCloses() throws Exception {
        MarkerActivity screen = Screens.open("showAmap", "{}").get();
        Screens.fix(screen, 30.55, 114.34, "", 0);
        // The markers are drawn after a fix; 100 ms of idle lets the 好好学习 marker's info window
        // open.
        screen.drawMarkers();
        Screens.idle(100);
        Marker marker = Screens.marker(screen, "好好学习");
        assertTrue(marker.isInfoWindowShown());
        screen.onMarkerDragStart(marker);
        assertEquals("好好学习开始拖动", said(screen));
        screen.onMarkerDrag(marker);
        // The drag text shows the marker's position as "(lat,lng)" on a new line; here it sits at
        // the fix, (30.55,114.34).
        assertEquals("好好学习拖动时当前位置:(lat,lng)\n(30.55,114.34)", said(screen));
        screen.onMarkerDragEnd(marker);
        assertEquals("好好学习停止拖动", said(screen));

        // jumpPoint animates the marker toward Constants.XIAN; 1600 ms of looper time lets it
        // arrive within 1e-3 degrees.
        screen.jumpPoint(marker);
        Screens.idle(1600);
        assertEquals(Constants.XIAN.latitude, marker.getPosition().latitude, 1e-3);
        assertEquals(Constants.XIAN.longitude, marker.getPosition().longitude, 1e-3);

        // clearMap and resetMap both leave no 好好学习 marker, and marker_button finishes the screen.
        screen.findViewById(R.id.clearMap).performClick();
        assertNull(Screens.marker(screen, "好好学习"));
        screen.drawMarkers();
        screen.findViewById(R.id.resetMap).performClick();
        assertNull(Screens.marker(screen, "好好学习"));
        screen.findViewById(R.id.marker_button).performClick();
        assertTrue(screen.isFinishing());
    }

    private static Set<Thread> refreshThreads() {
        Set<Thread> threads = new HashSet<>();
        // Scans every live thread's stack; a thread counts when any frame's class name starts with
        // "MarkerActivity$".
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (Arrays.stream(thread.getStackTrace()).anyMatch(
                    frame -> frame.getClassName().startsWith(MarkerActivity.class.getName() + "$"))) {
                threads.add(thread);
            }
        }
        return threads;
    }

    @Test
    public void pauseStopsTheLocationResumeTurnsItOnAgainAndDestroyEndsTheRefresh() throws Exception {
        // Threads left by earlier tests are subtracted, so exactly one new refresh thread must
        // belong to this screen.
        Set<Thread> before = refreshThreads();
        ActivityController<MarkerActivity> controller = Screens.open("showAmap", "{}");
        MarkerActivity screen = controller.get();
        Set<Thread> refresh = refreshThreads();
        refresh.removeAll(before);
        assertEquals(1, refresh.size());

        controller.pause();
        Screens.fix(screen, 30.55, 114.34, "", 0);
        // With a delta of 1, the latitude must differ from 30.55 by more than a degree, which
        // shows the paused screen ignored the fix.
        assertNotEquals(30.55, Screens.map(screen).getCameraPosition().target.latitude, 1);
        controller.resume();
        Screens.fix(screen, 30.55, 114.34, "", 0);
        Screens.assertAt(screen, 30.55, 114.34, 10);

        controller.pause().stop().destroy();
        Thread thread = refresh.iterator().next();
        // After destroy, the refresh thread has up to 11 s to end on its own.
        thread.join(11_000);
        assertFalse(thread.isAlive());
    }
}
