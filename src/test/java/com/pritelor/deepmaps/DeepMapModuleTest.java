/*
 * Tests the deep-map module as registered on the app's product. Its navigation paths create its
 * fragments and the map SDK gets its paths. The map screen's creator registry holds a
 * DefaultDeepMapMapCreator tied to the module's screen component, which accepts only the region
 * that has a deep map. A second test checks that the module's config reads the settings store each
 * time, using built-in defaults and string resources where a key has no value.
 */
package com.pritelor.deepmaps;

import static com.pritelor.deepmaps.DeepMapTestSupport.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.fragment.app.Fragment;

import com.prisaza.dm.android.MapSDK;
import com.pritelor.core.model.Product;
import com.pritelor.deepmaps.view.MapFragment;
import com.pritelor.deepmaps.view.detail.DetailMapFragment;
import com.pritelor.deepmaps.view.venue.VenueSelectFragment;
import com.pritelor.map.MapRegion;
import com.pritelor.screen.map.DeepMapCreator;
import com.pritelor.screen.map.MapComponent;
import com.selbero.azimov.pojo.Nav;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

/** The deep-map module's init on the product, its creator for the map screen, and its config. */
@RunWith(RobolectricTestRunner.class)
public class DeepMapModuleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null when a test starts no map server, which is why tearDown checks it.
     */
    private MockWebServer server;

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.shutdown();
        }
    }

    /** Registering the module registers its paths, starts the map SDK and, on the map screen's first lookup, its creator. */
    @Test
    public void moduleRegistersPathsMapSdkAndCreator() throws Exception {
        server = DeepMapTestSupport.startMapServer(app);
        DeepMapTestSupport.writeContent(server);
        Product product = Product.getInstance();

        // Each of the module's paths must create its own fragment type.
        assertTrue(Nav.createFragment(new Nav("/deepmap")) instanceof MapFragment);
        assertTrue(Nav.createFragment(new Nav("/deepmaps_full")) instanceof DetailMapFragment);
        assertTrue(Nav.createFragment(new Nav("/deepmaps_venue_picker")) instanceof VenueSelectFragment);
        assertNotNull(MapSDK.getPaths());

        // The registry is keyed by the DeepMapMapCreator class name.
        DeepMapCreator creator = product.getScreenComponent(MapComponent.class).getMapCreatorRegistry()
                .get(DeepMapMapCreator.class.getName());
        assertTrue(creator instanceof DefaultDeepMapMapCreator);
        // The creator must be bound to the same screen component instance that the product hands
        // out.
        assertSame(product.getScreenComponent(DeepMapScreenComponent.class), ((DeepMapMapCreator) creator).getComponent());

        // From writeContent: region 1 "Hall" has a map URL, region 2 "Annex" has none.
        List<MapRegion> regions = MapRegion.getAll();
        assertTrue(creator.canHandle(regions.get(0)));
        // Annex has no tiles URL, so this creator does not handle it.
        assertFalse(creator.canHandle(regions.get(1)));
        Fragment fragment = creator.create(regions.get(0));
        assertTrue(fragment instanceof MapFragment);
        // The fragment is told its region by id, here Hall's serial 1.
        assertEquals(1L, fragment.requireArguments().getLong("map_region_id"));
    }

    /** The config reads the settings store, and its defaults and string fallbacks where a key has no value. */
    @Test
    public void configReadsSettingsWithDefaultsAndFallbacks() {
        Product product = Product.getInstance();
        // The config is fetched before any setting is written, so the later assertions show that
        // it reads the store on every call.
        DeepMapConfig config = product.getScreenComponent(DeepMapScreenComponent.class).getConfig();

        // With no settings, find-me is off and 3D is on, level 0, refresh 5, walking speed 1.4 and
        // the texts come from resources.
        assertFalse(config.findMeEnabled());
        assertTrue(config.enable3DMode());
        assertEquals(0, config.defaultLevel());
        assertEquals(5, config.locationRefreshFrequency());
        assertEquals(1.4, config.averageWalkingSpeed(), 0);
        assertEquals(app.getString(R.string.SEMANTICS_deepmaps_center_button_text), config.centerButtonText());
        assertEquals(app.getString(R.string.deepmaps_venue_select_current_location), config.venueSelectCurrentLocationPlaceholder());

        // "1" counts as true for find-me.
        setting("CONFIG_deepmaps_find_my_location", "1");
        setting("CONFIG_deepmaps_enable_3d_mode", "false");
        setting("CONFIG_deepmaps_default_level", "1");
        setting("CONFIG_deepmaps_find_me_frequency", "12");
        setting("CONFIG_deepmaps_walking_speed", "0.9");
        setting("SEMANTICS_deepmaps_center_button_text", "Zentrieren");
        // The venue picker placeholder comes from the venue_list_current_location_title key.
        setting("SEMANTICS_deepmaps_venue_list_current_location_title", "Hier");
        assertTrue(config.findMeEnabled());
        assertFalse(config.enable3DMode());
        assertEquals(1, config.defaultLevel());
        assertEquals(12, config.locationRefreshFrequency());
        assertEquals(0.9, config.averageWalkingSpeed(), 0);
        assertEquals("Zentrieren", config.centerButtonText());
        assertEquals("Hier", config.venueSelectCurrentLocationPlaceholder());
    }
}
