/*
 * Robolectric tests of the detail map for venue 12, which the tests show as "Lounge" on feature
 * B-1 at level 1. The first test opens "/deepmaps_full" with navigate set and checks that the map
 * centres on B-1 and that route planning is prefilled. It then closes planning, recreates the
 * activity to check the restored state, and minimises the map, which finishes the activity and
 * logs an analytics event. The second test posts the venue's details page, checks its map section,
 * and reads the Nav extras that its expand and navigate buttons start. shownMap polls the fragment
 * manager until the map has loaded, and analytics() reads the newest log line tagged "Analytics".
 */
package com.pritelor.deepmaps.view;

import static com.prisaza.dm.android.MapTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.prisaza.dm.android.engine.Engine;
import com.prisaza.dm.android.mapsdk.MapView;
import com.prisaza.dm.android.mapsdk.types.MapCoordinate;
import com.pritelor.core.activity.NavActivity;
import com.pritelor.deepmaps.DeepMapTestSupport;
import com.pritelor.deepmaps.R;
import com.pritelor.deepmaps.view.detail.DetailMapFragment;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The full-screen detail map of a venue; the map section of a venue's details page. */
@RunWith(RobolectricTestRunner.class)
public class DetailMapTest {
    private Application app;
    /**
     * JUnit applies this rule around each test.
     */
    @Rule
    public final DeepMapTestSupport.App testApp = new DeepMapTestSupport.App();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    /** "/deepmaps_full" for Lounge with navigate centres B-1, plans the route to it, keeps its state, minimises. */
    @Test
    public void fullScreenMapCentresTheVenueAndPlansTheRouteToIt() {
        Nav nav = new Nav("/deepmaps_full", new Venue(12L));
        // navigate=true in the query is what makes the full map open with route planning, as the
        // next assertions check.
        Bundle query = new Bundle();
        query.putBoolean("navigate", true);
        nav.setQueryByArgs(query);
        ActivityController<NavActivity> host = Robolectric.buildActivity(NavActivity.class,
                new Intent(app, NavActivity.class).putExtra("navigation", nav)).setup();
        View screen = shownMap(host);
        MapView mapView = screen.findViewById(R.id.map_view);
        View navigation = screen.findViewById(R.id.navigation_view);
        // Planning opens asynchronously after the map loads, so the test polls for it.
        waitFor(() -> navigation.getVisibility() == View.VISIBLE);
        assertEquals(DeepMapTestSupport.UPDATED, Engine.getInstance().getCurrentDeepMap().updated);
        assertCentredOnLounge(mapView);
        TextView to = navigation.findViewById(R.id.et_end);
        assertEquals("Lounge", to.getText().toString());
        // The destination is fixed to the venue, so its field stays disabled.
        assertFalse(to.isEnabled());
        assertEquals("Tap to choose", ((TextView) navigation.findViewById(R.id.et_start)).getText().toString());

        // Closed planning stays closed across a recreation: the saved state comes back, not a reload.
        navigation.findViewById(R.id.iv_close).performClick();
        // Waits for the close to finish, so the state saved by recreate() has planning closed.
        waitFor(() -> navigation.getVisibility() == View.GONE);
        // recreate() destroys and rebuilds the activity from saved state, so the views must be
        // looked up again through shownMap.
        host.recreate();
        View restored = shownMap(host);
        assertEquals(View.GONE, restored.findViewById(R.id.navigation_view).getVisibility());
        assertCentredOnLounge(restored.findViewById(R.id.map_view));

        // Cleared so analytics() returns the minimise event and not an earlier one.
        ShadowLog.clear();
        restored.findViewById(R.id.iv_minimize).performClick();
        assertTrue(host.get().isFinishing());
        // analytics() is called twice, and both calls read the same newest entry.
        assertTrue(analytics().startsWith("map_tap_collapse_from_details.v1 ") && analytics().contains("objectName=Lounge"));
    }

    /** The details page of Lounge shows the map section; expand and navigate open the full-screen map. */
    @Test
    public void detailsPageMapSectionShowsTheVenueAndOpensTheFullMap() {
        // Posting the venue starts an activity; the intent Robolectric recorded for it is used to
        // build the host.
        ReplaceInfoUtil.post(new Venue(12L));
        NavActivity host = Robolectric.buildActivity(NavActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ViewGroup content = host.findViewById(com.selbero.azimov.R.id.details_content);
        // The map section is the second child of the details content.
        View section = content.getChildAt(1);
        assertEquals("Lounge", ((TextView) section.findViewById(R.id.title)).getText().toString());
        assertEquals("First floor", ((TextView) section.findViewById(R.id.subtitle)).getText().toString());
        MapView mapView = section.findViewById(R.id.map);
        // Ready once the empty view is gone and the map shows level 1, as in shownMap.
        waitFor(() -> section.findViewById(R.id.ev_map).getVisibility() == View.GONE && mapView.getLevel() == 1);
        assertEquals(View.VISIBLE, mapView.getVisibility());
        assertCentredOnLounge(mapView);

        ShadowLog.clear();
        section.findViewById(R.id.view_expand).performClick();
        // Each click records one started intent, and getNextStartedActivity consumes it, so the
        // navigate click below reads its own.
        Nav expand = (Nav) shadowOf(app).getNextStartedActivity().getSerializableExtra("navigation");
        assertEquals("/deepmaps_full", expand.getPath());
        assertEquals(12L, expand.obj().getSerial());
        // Expand sets no navigate flag, so the default false is returned; navigate below sets it
        // to true.
        assertFalse(expand.getQueryBoolean("navigate", false));
        assertTrue(analytics().startsWith("map_tap_from_details.v1 ") && analytics().contains("objectName=Lounge"));

        section.findViewById(R.id.iv_navigate).performClick();
        Nav navigate = (Nav) shadowOf(app).getNextStartedActivity().getSerializableExtra("navigation");
        assertEquals("/deepmaps_full", navigate.getPath());
        assertEquals(12L, navigate.obj().getSerial());
        assertTrue(navigate.getQueryBoolean("navigate", false));
    }

    /** The detail map fragment's view once it shows a map (its empty view gone). */
    private static View shownMap(ActivityController<NavActivity> host) {
        // All four conditions are needed: after a recreate the fragment may exist before its view
        // does, and the map is ready only once the empty view is gone and the level is 1.
        waitFor(() -> {
            Fragment fragment = host.get().getSupportFragmentManager().findFragmentById(com.selbero.azimov.R.id.nav_container);
            return fragment instanceof DetailMapFragment && fragment.getView() != null
                    && fragment.requireView().findViewById(R.id.ev_map).getVisibility() == View.GONE
                    && ((MapView) fragment.requireView().findViewById(R.id.map_view)).getLevel() == 1;
        });
        // Looked up again after the wait, because the fragment instance can change while polling.
        return host.get().getSupportFragmentManager().findFragmentById(com.selbero.azimov.R.id.nav_container).requireView();
    }

    /** The map shows level 1 with the camera on Lounge (B-1). */
    private static void assertCentredOnLounge(MapView mapView) {
        // B-1 is resolved through its original serial to a feature id, and then to that feature's
        // centre.
        MapCoordinate lounge = mapView.getLocator().getFeatureById(mapView.getLocator().getFeatureIdByOriginalSerial("B-1")).getCenter();
        MapCoordinate lookAt = mapView.getCamera().getLookAt();
        assertEquals(1, mapView.getLevel());
        // Tolerance of 1e-7 degrees on each axis.
        assertEquals(lounge.getLongitude(), lookAt.getLongitude(), 1e-7);
        assertEquals(lounge.getLatitude(), lookAt.getLatitude(), 1e-7);
    }

    /** The last analytics event written to the log. */
    private static String analytics() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Analytics");
        // An empty string when nothing was logged, so the startsWith checks fail instead of
        // throwing.
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }
}
