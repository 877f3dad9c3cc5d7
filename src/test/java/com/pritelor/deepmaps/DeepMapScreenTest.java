/*
 * Tests that /maps shows the map fragment with region 1's deep map from the mock server, and that
 * switching region tabs swaps in a new fragment that loads its region's map and centres it. The
 * App rule starts the server and writes the content before each test. The test then points region
 * 2 at the server's "annex" project, centred on B-1. It selects tab 1, then tab 0. Each time it
 * waits for a new fragment whose camera looks at that region's centre, and checks the loaded map's
 * update stamp.
 */
package com.pritelor.deepmaps;

import static com.pritelor.deepmaps.DeepMapTestSupport.mapFragment;
import static com.prisaza.dm.android.MapTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;
import com.prisaza.dm.android.mapsdk.MapView;
import com.prisaza.dm.android.mapsdk.types.MapCoordinate;
import com.selbero.azimov.model.Database;

import com.prisaza.dm.android.engine.Engine;
import com.pritelor.core.activity.NavActivity;
import com.pritelor.deepmaps.view.MapFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The event's map screen shows a region's deep map, downloaded from the region's server. */
@RunWith(RobolectricTestRunner.class)
public class DeepMapScreenTest {
    /**
     * Starts the map server and writes the regions and venues before each test, and shuts the
     * server down after it.
     */
    @Rule
    public final DeepMapTestSupport.App testApp = new DeepMapTestSupport.App();
    private ActivityController<NavActivity> host;

    @Test
    public void mapScreenLoadsTheRegionsDeepMap() {
        // Region 2 shows the server's other map, centred on B-1.
        Database.getDB().getdb().execSQL("UPDATE map_region SET tiles_url = replace((SELECT tiles_url FROM map_region WHERE serial = 1),"
                + " 'project_name=expo', 'project_name=annex'), deep_map_centre_id = 'B-1' WHERE serial = 2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavActivity.class).putExtra("navigation", "/maps");
        host = Robolectric.buildActivity(NavActivity.class, intent).setup();
        // Waits until the screen's fragment exists and the engine runs with a deep map loaded.
        waitFor(() -> host.get().getSupportFragmentManager().getFragments().size() > 0
                && mapFragment(host.get()) != null && Engine.getInstance().isRunning()
                && Engine.getInstance().getCurrentDeepMap() != null);
        MapFragment fragment = mapFragment(host.get());
        assertNotNull(fragment);
        // Region 1 loads the "expo" project, stamped UPDATED.
        assertEquals(DeepMapTestSupport.UPDATED, Engine.getInstance().getCurrentDeepMap().updated);
        waitFor(() -> fragment.requireView().findViewById(R.id.bottom_bar).getVisibility() == View.VISIBLE);

        // Switching tabs back and forth configures each region's new map and centres it.
        MapView map = fragment.requireView().findViewById(R.id.map_view);
        // Feature 3's coordinate is the expected centre for region 2.
        MapCoordinate b1 = map.getCoordinateFromFeature(3);
        // Region 1 is centred on two features, so its expected centre longitude is the midpoint of
        // features 1 and 2.
        double hallLon = (map.getCoordinateFromFeature(1).getLongitude() + map.getCoordinateFromFeature(2).getLongitude()) / 2;
        showTab(1, b1.getLongitude(), fragment);
        // Region 2's map comes from the "annex" project, so it carries ANNEX_UPDATED.
        assertEquals(DeepMapTestSupport.ANNEX_UPDATED, Engine.getInstance().getCurrentDeepMap().updated);
        showTab(0, hallLon, mapFragment(host.get()));
        assertEquals(DeepMapTestSupport.UPDATED, Engine.getInstance().getCurrentDeepMap().updated);
    }

    private void showTab(int position, double centreLon, MapFragment old) {
        // The tabs are the first child view of the first top-level fragment.
        TabLayout tabs = (TabLayout) ((ViewGroup) host.get().getSupportFragmentManager().getFragments().get(0).requireView()).getChildAt(0);
        tabs.getTabAt(position).select();
        // Ready means a fragment other than the old one, with its view and bottom bar shown, and
        // its camera longitude within 1e-9 of the expected centre.
        waitFor(() -> mapFragment(host.get()) != old && mapFragment(host.get()) != null && mapFragment(host.get()).getView() != null
                && mapFragment(host.get()).requireView().findViewById(R.id.bottom_bar).getVisibility() == View.VISIBLE
                && Math.abs(((MapView) mapFragment(host.get()).requireView().findViewById(R.id.map_view)).getCamera().getLookAt().getLongitude() - centreLon) < 1e-9);
    }
}
