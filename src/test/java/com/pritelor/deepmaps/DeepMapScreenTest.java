package com.pritelor.deepmaps;

import static com.pritelor.deepmaps.DeepMapTestSupport.mapFragment;
import static com.prisaza.dm.android.MapTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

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

/** D2: the event's map screen shows a region's deep map, downloaded from the region's server. */
@RunWith(RobolectricTestRunner.class)
public class DeepMapScreenTest {
    @Rule
    public final DeepMapTestSupport.App testApp = new DeepMapTestSupport.App();
    private ActivityController<NavActivity> host;

    @Test
    public void mapScreenLoadsTheRegionsDeepMap() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavActivity.class).putExtra("navigation", "/maps");
        host = Robolectric.buildActivity(NavActivity.class, intent).setup();
        waitFor(() -> host.get().getSupportFragmentManager().getFragments().size() > 0
                && mapFragment(host.get()) != null && Engine.getInstance().isRunning()
                && Engine.getInstance().getCurrentDeepMap() != null);
        MapFragment fragment = mapFragment(host.get());
        assertNotNull(fragment);
        assertEquals(DeepMapTestSupport.UPDATED, Engine.getInstance().getCurrentDeepMap().updated);
        waitFor(() -> fragment.requireView().findViewById(R.id.bottom_bar).getVisibility() == View.VISIBLE);
    }
}
