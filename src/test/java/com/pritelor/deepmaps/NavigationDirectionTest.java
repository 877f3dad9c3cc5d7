/*
 * Runs the map screen through Robolectric and checks the turn-by-turn texts, icons and distances
 * that NavigationDirectionFactory gives for route parts computed by Router, and the level labels
 * from DeepMapConfig. The test starts a mock map server and opens NavActivity at "/maps", then
 * waits for the base map before it loads a second package with extra routing rows, so the routes
 * run on that newer map. The unit, offset and floor-label settings change only after the metric
 * checks, and the later assertions read the new texts from the same factory and config.
 */
package com.pritelor.deepmaps;

import static com.pritelor.deepmaps.DeepMapTestSupport.setting;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.prisaza.dm.android.MapSDK;
import com.prisaza.dm.android.MapTestSupport;
import com.prisaza.dm.android.engine.Engine;
import com.prisaza.dm.android.routing.Route;
import com.prisaza.dm.android.routing.Router;
import com.prisaza.dm.android.routing.datatypes.Point;
import com.pritelor.core.activity.NavActivity;
import com.pritelor.core.model.Product;
import com.pritelor.deepmaps.view.navigation.NavigationDirectionFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

/** Turn-by-turn texts, icons and distances for the parts of real routes, and the level labels. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDirectionTest {
    /**
     * Passed both to writePackage and to waitForMap, so the wait ends only once the package
     * written with this value is the current map.
     */
    private static final String WITH_LIFT = "2026-01-02T10:00:00";
    /**
     * Assigned by the test and shut down in tearDown.
     */
    private MockWebServer server;

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Each kind of route part gets its text, icon and distance; levels get their labels. */
    @Test
    public void routePartsGetTextsIconsDistancesAndLevelLabels() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = DeepMapTestSupport.startMapServer(app);
        // Content is written only after the server has started, so it can refer to the running
        // server.
        DeepMapTestSupport.writeContent(server);
        Product product = Product.getInstance();
        // setup() drives the activity to resumed, which builds the map screen whose components are
        // read below.
        Robolectric.buildActivity(NavActivity.class, new Intent(app, NavActivity.class).putExtra("navigation", "/maps")).setup();
        // The base map has to be current before the lift package replaces it; otherwise the two
        // loads could overlap.
        MapTestSupport.waitForMap(DeepMapTestSupport.UPDATED);
        loadVenueWithLiftAndTurn(app);
        // The screen component exists only after the activity above has been set up.
        DeepMapScreenComponent component = product.getScreenComponent(DeepMapScreenComponent.class);
        NavigationDirectionFactory factory = component.getAppComponent().getNavigationDirectionFactory();
        DeepMapConfig config = component.getConfig();

        // Room A-1 (node 0) to the lift's top (node 7): walk east, turn left, lift up, arrive.
        List<Route.Part> up = route(new Point(0, 0, 0), new Point(20, 20, 1));
        // Four parts: straight walk, left turn, lift up, arrival.
        assertEquals(4, up.size());
        assertStep(factory, up.get(0), "Walk straight for 20 m", R.drawable.deepmaps_navigation_travel_forward);
        assertStep(factory, up.get(1), "Turn left and walk 20 m", R.drawable.deepmaps_navigation_turn_left);
        assertStep(factory, up.get(2), "Take the elevator up to Floor 2", R.drawable.deepmaps_navigation_travel_up_elevator);
        assertStep(factory, up.get(3), "You have arrived", R.drawable.deepmaps_navigation_destination_reached);
        // Back down from the lift: the lift down, a walk, a right turn to A-1, and only then arrival.
        List<Route.Part> down = route(new Point(20, 20, 1), new Point(0, 0, 0));
        // Four parts again, but here the lift comes first and arrival last.
        assertEquals(4, down.size());
        assertStep(factory, down.get(0), "Take the elevator down to Ground floor", R.drawable.deepmaps_navigation_travel_down_elevator);
        assertStep(factory, down.get(1), "Walk straight for 20 m", R.drawable.deepmaps_navigation_travel_forward);
        assertStep(factory, down.get(2), "Turn right and walk 20 m", R.drawable.deepmaps_navigation_turn_right);
        // Room A-2 to B-1 by the stairs and back.
        assertStep(factory, route(new Point(40, 0, 0), new Point(40, 30, 1)).get(0),
                "Take the stairs up to Floor 2", R.drawable.deepmaps_navigation_travel_up_stairs);
        // This route is checked at its second part, and the route above at its first.
        assertStep(factory, route(new Point(40, 30, 1), new Point(40, 0, 0)).get(1),
                "Take the stairs down to Ground floor", R.drawable.deepmaps_navigation_travel_down_stairs);

        // Levels are shown offset by one from their index: -1 gives "B1", 0 gives "G" and 1 gives
        // "2".
        assertEquals("B1", config.getShortSymbolForLevel(-1));
        assertEquals("G", config.getShortSymbolForLevel(0));
        assertEquals("2", config.getShortSymbolForLevel(1));
        assertEquals("Basement 2", config.getLongLabelForLevel(-2));

        // These settings take effect for the factory and config already obtained above, as the
        // next assertions show.
        setting("CONFIG_deepmaps_use_metric_system", "false");
        setting("CONFIG_deepmaps_first_floor_offset", "0");
        setting("SEMANTICS_deepmaps_floor_label", "Deck {:level:} ({:level:})");
        // The 20 m turn leg in feet: 20 / 0.3048 = 65.6, shown rounded as 66.
        assertEquals("Turn left and walk 66 ft", factory.getDescriptionForRoutePart(up.get(1)));
        // With the offset at 0, level 1 reads as "1", and the template fills both placeholders
        // with it.
        assertEquals("Take the elevator up to Deck 1 (1)", factory.getDescriptionForRoutePart(up.get(2)));
        assertEquals("1", config.getShortSymbolForLevel(1));
    }

    /**
     * Hands the SDK the venue with a corridor branch north from node 1 to node 6 (20,20) and a
     * lift from there up to node 7 on level 1, as a newer map of the region.
     */
    private static void loadVenueWithLiftAndTurn(Application app) throws Exception {
        // Writes a copy of the map package into files/lift, marked with WITH_LIFT.
        File dir = MapTestSupport.writePackage(new File(app.getFilesDir(), "lift"), WITH_LIFT, "~> 3.1");
        // The package's query database is opened for writing so the extra routing rows go into it
        // before it is zipped.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(dir, "mapdata/query_db.sqlite3").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Nodes 6 and 7 have the same coordinates (20,20) and differ only in the last value, 0 or
        // 1, matching levels 0 and 1 of the routes.
        db.execSQL("INSERT INTO routing_nodes VALUES(6,20,20,0),(7,20,20,1)");
        // The two edges differ only in their last value, 0 for the corridor edge from node 1 and 2
        // for the edge from node 6 to node 7 that the routes show as the lift.
        db.execSQL("INSERT INTO routing_edges VALUES(1,6,NULL,0),(6,7,NULL,2)");
        // Closed before zipping, so the inserted rows are in the file that gets packed.
        db.close();
        MapSDK.loadDeepMapDataPackage(app, MapTestSupport.zip(dir, new File(app.getFilesDir(), "lift.zip")).getPath());
        // Returns only once the SDK reports the lift package as current, so routes computed
        // afterwards use the new nodes.
        MapTestSupport.waitForMap(WITH_LIFT);
    }

    private static List<Route.Part> route(Point from, Point to) {
        // The route's parts in travel order; the tests index into them by position.
        return Router.CalculateRouteBetweenPoints(from, to).getRoute().getParts();
    }

    /**
     * Checks both the description and the drawable id for the one part.
     */
    private static void assertStep(NavigationDirectionFactory factory, Route.Part part, String text, int icon) {
        assertEquals(text, factory.getDescriptionForRoutePart(part));
        assertEquals(icon, factory.getImageResourceForRoutePart(part));
    }
}
