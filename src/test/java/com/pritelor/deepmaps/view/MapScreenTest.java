/*
 * Robolectric tests of region 1's map screen, opened through DeepMapTestSupport.openMapScreen.
 * They cover the level selector popup, which lists the higher level first and changes the map's
 * level when a row is picked. They also cover the centre button, which moves the camera back to
 * the middle of features 1 and 2. A synthetic tap on A-2 shows its venue card, and from the card
 * the info button starts the details activity and route-here opens route planning. Analytics are
 * checked through log lines tagged "Analytics", and tearDown destroys the host.
 */
package com.pritelor.deepmaps.view;

import static com.pritelor.deepmaps.DeepMapTestSupport.openMapScreen;
import static com.pritelor.deepmaps.DeepMapTestSupport.mapFragment;
import static com.prisaza.dm.android.MapTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.activity.NavActivity;
import com.pritelor.deepmaps.DeepMapTestSupport;
import com.pritelor.deepmaps.DefaultDeepMapConfig;
import com.pritelor.deepmaps.R;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.pojo.Nav;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** Floor change, centre and venue tap (card, info, route-here) on the map screen of region 1. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
    @Rule
    public final DeepMapTestSupport.App testApp = new DeepMapTestSupport.App();
    private ActivityController<NavActivity> host;
    private MapFragment fragment;
    private com.prisaza.dm.android.mapsdk.MapView map;

    @After
    public void tearDown() throws Exception {
        if (host != null) {
            host.pause().stop().destroy();
        }
    }

    /** The selector lists levels max..min; picking one sets the map's level and is tracked. */
    @Test
    public void pickingALevelChangesTheMapsFloor() {
        openMap();
        // Cleared so tracked() sees only events from the selector.
        ShadowLog.clear();
        View selector = fragment.requireView().findViewById(R.id.level_selector);
        selector.performClick();
        // The selector's list is shown in the popup window Robolectric recorded last.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView list = (RecyclerView) popup.getContentView();
        // Two rows, one for each of levels 0 and 1.
        waitFor(() -> list.getChildCount() == 2);
        DefaultDeepMapConfig config = new DefaultDeepMapConfig();
        // The first row holds level 1, so the list runs from the top level down.
        assertEquals(config.getShortSymbolForLevel(1), ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals(config.getShortSymbolForLevel(0), ((TextView) list.getChildAt(1)).getText().toString());

        list.getChildAt(0).performClick();
        waitFor(() -> map.getLevel() == 1);
        // The button event carries the floor before the change (0), and the change event carries
        // the new floor; the change event may be logged later, so it is polled.
        assertTrue(tracked("map_tap_floor_button.v1", "{currentFloor=0}"));
        waitFor(() -> tracked("map_change_floor.v1", "{newFloor=1}"));
    }

    /** The centre button brings the camera back to the region's centre features. */
    @Test
    public void centreButtonMovesTheCameraToTheRegionsCentre() {
        openMap();
        // The midpoint of the two features' longitudes, for example (10 + 12) / 2 = 11.
        double centreLon = (map.getCoordinateFromFeature(1).getLongitude() + map.getCoordinateFromFeature(2).getLongitude()) / 2;
        // The camera is moved away first, so the centre click has a visible effect.
        map.moveToFeature("B-1", false);
        ShadowLog.clear();

        fragment.requireView().findViewById(R.id.tv_center).performClick();
        waitFor(() -> Math.abs(map.getCamera().getLookAt().getLongitude() - centreLon) < 1e-9);
        assertEquals(47.0, map.getCamera().getLookAt().getLatitude(), 1e-9);
        assertTrue(tracked("map_center_map.v1", "{}"));
    }

    /** A tap on A-2 shows its venue card; info opens its details, route-here plans a route to it. */
    @Test
    public void tappedVenueShowsItsCardWithInfoAndRouteHere() {
        openMap();
        // Centring on A-2 makes a tap at the middle of the view land on it.
        map.moveToFeature("A-2", false);
        long t = SystemClock.uptimeMillis();
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
        // Down and up at the view's centre, 50 ms apart, form a single tap.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advances the main looper by 400 ms, so any work the tap posted with a delay runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        View card = fragment.requireView().findViewById(R.id.map_venue_view);
        waitFor(() -> card.getVisibility() == View.VISIBLE);
        assertEquals("Hall A2", ((TextView) card.findViewById(R.id.tv_name)).getText().toString());

        card.findViewById(R.id.rl_info).performClick();
        // The info click's started intent, consumed here so it is not read again.
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NavActivity.class.getName(), details.getComponent().getClassName());
        Nav nav = (Nav) details.getSerializableExtra(Nav.NAVIGATION);
        assertEquals(Nav.DETAILS_PATH, nav.getPath());
        // Serial 11 is the venue behind "Hall A2".
        assertEquals(11L, ((Venue) nav.obj()).getSerial());
        assertTrue(tracked("map_tap_info_button_info_panel.v1", "objectName=Hall A2"));

        // Route-here swaps the card for route planning with A2 as the destination.
        card.findViewById(R.id.rl_navigation).performClick();
        View navigation = fragment.requireView().findViewById(R.id.navigation_view);
        waitFor(() -> navigation.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, navigation.findViewById(R.id.rl_planning_layout).getVisibility());
        assertEquals("Hall A2", ((TextView) navigation.findViewById(R.id.et_end)).getText().toString());
        assertEquals(View.GONE, card.getVisibility());
        assertTrue(tracked("map_tap_route_to_here.v1", "objectName=Hall A2"));
    }

    private void openMap() {
        host = openMapScreen();
        fragment = mapFragment(host.get());
        map = fragment.requireView().findViewById(R.id.map_view);
    }

    /** Whether the event was logged to analytics with properties containing the text. */
    private static boolean tracked(String event, String properties) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            // The space after the event name keeps a longer event name that starts with this one
            // from matching.
            if (item.msg.startsWith(event + " ") && item.msg.contains(properties)) {
                return true;
            }
        }
        return false;
    }
}
