/*
 * Robolectric tests of the map screen's saved state. Each screen test opens the map through
 * openMap, drives it through its views or the event bus, and then reads the state back by having
 * the fragment save itself into a Bundle. The host field keeps the activity controller so that the
 * recreate test can rebuild the same activity and compare the state before and after. The last
 * test runs the state reducer on its own, with no screen.
 */
package com.pritelor.deepmaps.view;

import static com.pritelor.deepmaps.DeepMapTestSupport.mapFragment;
import static com.prisaza.dm.android.MapTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisaza.dm.android.engine.Engine;
import com.pritelor.core.activity.NavActivity;
import com.pritelor.deepmaps.DeepMapTestSupport;
import com.pritelor.deepmaps.R;
import com.pritelor.deepmaps.data.venue.VenueObject;
import com.pritelor.deepmaps.view.model.MapDataViewModel;
import com.pritelor.deepmaps.view.model.MapLocationViewModel;
import com.pritelor.deepmaps.view.model.MapVenueViewModel;
import com.pritelor.deepmaps.view.state.MapViewState;
import com.pritelor.deepmaps.view.state.PartialMapViewState;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.pojo.FavoriteChange;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;

/** Favourites highlighted and refreshed on the map screen; its state kept across a recreate. */
@RunWith(RobolectricTestRunner.class)
public class MapStateTest {
    /**
     * The rule supplies the test app, including the mock server whose request count the recreate
     * test compares.
     */
    @Rule
    public final DeepMapTestSupport.App testApp = new DeepMapTestSupport.App();
    /**
     * Set by openMap. The recreate test calls recreate on this controller and reads the new
     * activity from it.
     */
    private ActivityController<NavActivity> host;

    /** Favourites: a stored favourite is highlighted on load, and a FavoriteChange re-reads them. */
    @Test
    public void favouritesAreHighlightedOnLoadAndRefreshedOnAFavoriteChange() {
        // Stores venue 10 as a favourite before the screen loads, so the first state should
        // already map A-1 to true.
        UserData.getInstance().getdb().execSQL("INSERT INTO VenueFavorites VALUES(10,1)");
        MapFragment fragment = openMap();
        // Loading finishes after openMap returns, so the condition is given to waitFor instead of
        // being asserted once.
        waitFor(() -> highlights(fragment).equals(Map.of("A-1", true)));

        // Both rows change before the post below, so the re-read it triggers sees 10 unflagged and
        // 12 flagged.
        UserData.getInstance().getdb().execSQL("INSERT OR REPLACE INTO VenueFavorites VALUES(10,0),(12,1)");
        BusProvider.post(new FavoriteChange(new Venue(12L), true));
        // The venue no longer favourite stays in the list, unflagged, so the map un-highlights it.
        waitFor(() -> highlights(fragment).equals(Map.of("A-1", false, "B-1", true)));
    }

    /** State: after a recreate the restored state keeps the level and the picked venue, with no reload. */
    @Test
    public void recreatedScreenKeepsLevelAndVenueWithoutReloading() {
        MapFragment fragment = openMap();
        com.prisaza.dm.android.mapsdk.MapView map = fragment.requireView().findViewById(R.id.map_view);
        // Position 0 is the top row, which is level 1, so the wait below checks for getLevel() ==
        // 1.
        pickLevel(fragment, 0); // the selector lists the levels from the top: [1, 0]
        waitFor(() -> map.getLevel() == 1);
        // Centres the map on B-1 so that the tap at the view's centre lands on that feature and
        // opens its card.
        map.moveToFeature("B-1", false);
        tapCentre(map);
        waitFor(() -> venueCard(fragment).getVisibility() == View.VISIBLE);
        // The label and the server's request count are captured before the recreate so they can be
        // compared with the restored screen.
        String levelLabel = levelLabel(fragment);
        int requests = testApp.server.getRequestCount();

        // Robolectric destroys and rebuilds the activity, passing it the saved instance state.
        host.recreate();
        // Readiness is judged by a new fragment instance, a running engine and a visible bottom
        // bar. Comparing with the old fragment stops the wait from passing on the screen that is
        // being torn down.
        waitFor(() -> mapFragment(host.get()) != null && mapFragment(host.get()) != fragment && Engine.getInstance().isRunning()
                && mapFragment(host.get()).requireView().findViewById(R.id.bottom_bar).getVisibility() == View.VISIBLE);
        MapFragment restored = mapFragment(host.get());
        assertNotSame(fragment, restored);
        com.prisaza.dm.android.mapsdk.MapView restoredMap = restored.requireView().findViewById(R.id.map_view);
        waitFor(() -> restoredMap.getLevel() == 1 && venueCard(restored).getVisibility() == View.VISIBLE);

        // An unchanged count shows that the restore used the saved state and made no new server
        // request.
        assertEquals(requests, testApp.server.getRequestCount());
        MapViewState state = state(restored);
        assertFalse(state.getLoading());
        assertEquals(Integer.valueOf(1), state.getData().getLevel());
        // Serial 12 is the venue picked at B-1, the one whose card shows "Lounge" below.
        assertEquals(12L, state.getData().getVenueModel().getVenue().getSerial());
        assertEquals(levelLabel, levelLabel(restored));
        assertEquals("Lounge", ((TextView) venueCard(restored).findViewById(R.id.tv_name)).getText().toString());
    }

    /** State: an update that picks a venue along with a non-panning location keeps the picked venue. */
    @Test
    public void updateWithAPickedVenueAndALocationKeepsThePickedVenue() {
        // The previous state has venue 10 picked. Every other field is null or false, so only the
        // venue and location parts of the update matter.
        MapViewState previous = new MapViewState(false, new MapDataViewModel(null, null, null, null,
                new MapVenueViewModel(1L, new Venue(10L), true), false, null, null), null);
        MapVenueViewModel picked = new MapVenueViewModel(2L, new Venue(12L), true);
        // The update picks venue 12 and also carries a location model. Reducing it onto previous
        // must leave 12 picked rather than 10.
        MapViewState next = new PartialMapViewState.Data(new MapDataViewModel(null, null, null, null, picked, false,
                new MapLocationViewModel(null, 0, false, null), null)).reduce(previous);
        assertEquals(picked, next.getData().getVenueModel());
    }

    private MapFragment openMap() {
        host = DeepMapTestSupport.openMapScreen();
        return mapFragment(host.get());
    }

    /** The screen's current state, as the fragment saves it. */
    private static MapViewState state(MapFragment fragment) {
        // The fragment writes its state under "current_state". This test reads the same parcel a
        // real restore would read.
        Bundle out = new Bundle();
        fragment.onSaveInstanceState(out);
        return out.getParcelable("current_state");
    }

    /** The venues the state highlights (true) or un-highlights (false), by original serial. */
    private static Map<String, Boolean> highlights(MapFragment fragment) {
        // An empty map is returned while there is no state or highlight model yet, so waitFor
        // keeps waiting instead of failing on null.
        Map<String, Boolean> highlights = new TreeMap<>();
        MapViewState state = state(fragment);
        if (state != null && state.getData() != null && state.getData().getVenueHighlightViewModel() != null) {
            for (VenueObject venue : state.getData().getVenueHighlightViewModel().getVenues()) {
                // If a serial appears twice, the later venue's flag overwrites the earlier one.
                highlights.put(venue.getOriginal_serial(), venue.getFavorite());
            }
        }
        return highlights;
    }

    /**
     * The click opens a popup, and Robolectric's latest popup window supplies the list. The list
     * is measured and laid out at a fixed 400 by 800 because it gets no layout pass on its own.
     * Without that pass findViewHolderForAdapterPosition returns null and the click throws.
     */
    private static void pickLevel(MapFragment fragment, int position) {
        fragment.requireView().findViewById(R.id.level_selector).performClick();
        RecyclerView list = (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void tapCentre(com.prisaza.dm.android.mapsdk.MapView map) {
        // A down and an up at the same point 50 ms apart act as a tap. Idling the main looper for
        // 400 ms then runs the tap handling before the caller checks the card.
        long t = SystemClock.uptimeMillis();
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static View venueCard(MapFragment fragment) {
        return fragment.requireView().findViewById(R.id.map_venue_view);
    }

    private static String levelLabel(MapFragment fragment) {
        return ((TextView) fragment.requireView().findViewById(R.id.txt_level)).getText().toString();
    }
}
