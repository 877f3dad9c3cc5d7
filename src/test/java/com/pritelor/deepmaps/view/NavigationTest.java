/*
 * Robolectric end-to-end tests of routing on the map screen. The first test opens the map, taps a
 * venue, opens the navigation panel and asks for an origin. The picker activity that the host
 * starts for a result is built by the test itself, and its result is fed back to the host before
 * the route is stepped through and closed. The second test opens the picker directly and checks
 * its empty state. The helpers simulate touches, force layout passes so that RecyclerView and
 * ViewPager children exist, and scan engine feature IDs for a drawn route line.
 */
package com.pritelor.deepmaps.view;

import static com.pritelor.deepmaps.DeepMapTestSupport.mapFragment;
import static com.prisaza.dm.android.MapTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisaza.dm.android.mapsdk.MapView;
import com.prisaza.dm.android.mapsdk.types.MapCoordinate;
import com.pritelor.core.activity.NavActivity;
import com.pritelor.deepmaps.DeepMapTestSupport;
import com.pritelor.deepmaps.R;
import com.pritelor.deepmaps.view.venue.VenueSelectFragment;
import com.selbero.azimov.view.emptyview.EmptyView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Route planning from a picked origin, turn-by-turn navigation and the venue picker. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    /**
     * routeOnMap scans the 100 IDs that start here.
     */
    private static final long CUSTOM_ID_BASE = 16777216L;

    @Rule
    public final DeepMapTestSupport.App testApp = new DeepMapTestSupport.App();

    /** Route here to Hall A1, origin Lounge picked in the filtered picker, Start, steps, close. */
    @Test
    public void plansAndNavigatesARouteFromAPickedOrigin() {
        // The "navigation" extra chooses the screen, here the map. setup() takes the activity
        // through create, start and resume.
        NavActivity host = Robolectric.buildActivity(NavActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NavActivity.class).putExtra("navigation", "/maps")).setup().get();
        waitFor(() -> mapFragment(host) != null && mapFragment(host).getView() != null
                && mapFragment(host).requireView().findViewById(R.id.bottom_bar).getVisibility() == View.VISIBLE);
        View screen = mapFragment(host).requireView();
        MapView mapView = screen.findViewById(R.id.map_view);

        tapFeature(mapView, "A-1");
        View card = screen.findViewById(R.id.map_venue_view);
        waitFor(() -> card.getVisibility() == View.VISIBLE);
        // The navigation button on the card opens the panel with this venue as the destination,
        // which is why the destination field reads "Hall A1".
        card.findViewById(R.id.rl_navigation).performClick();
        View navigation = screen.findViewById(R.id.navigation_view);
        EditText from = navigation.findViewById(R.id.et_start);
        EditText to = navigation.findViewById(R.id.et_end);
        TextView start = navigation.findViewById(R.id.tv_start_button);
        waitFor(() -> navigation.getVisibility() == View.VISIBLE);
        assertEquals("Hall A1", to.getText().toString());
        assertEquals("Tap to choose", from.getText().toString());
        // Start stays disabled until an origin is chosen.
        assertFalse(start.isEnabled());

        // The origin field opens the picker for the region, with "current location" on top.
        from.performClick();
        // Robolectric records the intent instead of launching it, so the test builds the picker
        // from this intent further down.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        // is_to=false marks this picker as choosing the origin, and map_region_id carries the
        // map's region.
        assertEquals("/deepmaps_venue_picker?map_region_id=1&is_to=false&title=Choose a location",
                request.intent.getExtras().get("navigation").toString());
        NavActivity picker = Robolectric.buildActivity(NavActivity.class, request.intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.rv_venue_list);
        // Four rows are expected, with "Current location" at the top.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        assertEquals("Current location", ((TextView) row(list, 0).findViewById(R.id.tv_title)).getText().toString());
        ((EditText) picker.findViewById(R.id.et_filter_text)).setText("lou");
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Lounge", ((TextView) row(list, 1).findViewById(R.id.tv_title)).getText().toString());
        row(list, 1).performClick();
        // Clicking a row finishes the picker with RESULT_OK, and the venue's original serial and
        // name are in the result extras.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals("B-1", picked.getStringExtra("original_serial"));
        assertEquals("Lounge", picked.getStringExtra("name"));

        // Hands the picker's result to the host as if the picker had returned. The host only
        // learns the origin through this call.
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, picked);
        // Start becomes enabled once both ends are set and a route has been found, whose summary
        // and line are checked next.
        waitFor(() -> start.isEnabled());
        assertEquals("Lounge", from.getText().toString());
        assertEquals("Less than 1 min (76 m)", ((TextView) navigation.findViewById(R.id.tv_time_details)).getText().toString());
        assertTrue(routeOnMap(mapView));

        start.performClick();
        TextView step = navigation.findViewById(R.id.tv_step_indicator);
        ViewPager pager = navigation.findViewById(R.id.vp_navigate_view);
        waitFor(() -> navigation.findViewById(R.id.rl_navigation_layout).getVisibility() == View.VISIBLE);
        assertEquals("Navigation", ((TextView) navigation.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Step 1 of 4", step.getText().toString());
        assertEquals("Walk straight for 25 m", stepText(pager));
        // The next and previous buttons move the pager and the step counter together, 1 to 2 and
        // back to 1.
        navigation.findViewById(R.id.iv_next_step).performClick();
        waitFor(() -> "Step 2 of 4".equals(step.getText().toString()));
        assertEquals("Take the stairs down to Ground floor", stepText(pager));
        navigation.findViewById(R.id.iv_previous_step).performClick();
        waitFor(() -> "Step 1 of 4".equals(step.getText().toString()));

        // Closing hides the panel and removes the route line from the engine.
        navigation.findViewById(R.id.iv_close).performClick();
        waitFor(() -> navigation.getVisibility() == View.GONE);
        assertFalse(routeOnMap(mapView));
    }

    /** Error path: a picker filter that matches no venue shows the no-results state. */
    @Test
    public void pickerFilterWithoutMatchesShowsNoResults() {
        // Opens the picker directly with the same route string the map screen builds.
        NavActivity picker = Robolectric.buildActivity(NavActivity.class, new Intent(RuntimeEnvironment.getApplication(), NavActivity.class)
                .putExtra("navigation", "/deepmaps_venue_picker?map_region_id=1&is_to=false&title=x")).setup().get();
        RecyclerView list = picker.findViewById(R.id.rv_venue_list);
        EmptyView empty = picker.findViewById(R.id.empty_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);

        ((EditText) picker.findViewById(R.id.et_filter_text)).setText("zzz");
        // A filter with no match switches the empty view to NO_RESULTS_STATE and hides the list.
        waitFor(() -> empty.getVisibility() == View.VISIBLE && empty.getState() == VenueSelectFragment.NO_RESULTS_STATE);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("No locations found", ((TextView) empty.getStateView(VenueSelectFragment.NO_RESULTS_STATE)
                .findViewById(com.selbero.azimov.R.id.empty_title)).getText().toString());
    }

    /** Taps the map where the feature is on screen, as a finger does. */
    private static void tapFeature(MapView mapView, String originalSerial) {
        // Finds the feature by its original serial and takes its centre in map coordinates. The
        // array is read back after projectCoordinateToScreenPoints, so the projection writes the
        // screen x and y into its elements. A down and an up at that point then act as a tap, and
        // the looper is idled so the tap is handled.
        long id = mapView.getLocator().getFeatureIdByOriginalSerial(originalSerial);
        MapCoordinate[] point = {mapView.getLocator().getFeatureById(id).getCenter()};
        mapView.projectCoordinateToScreenPoints(point);
        float x = (float) point[0].getX(), y = (float) point[0].getY();
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** The list's row at the adapter position, after a layout pass. */
    private static View row(RecyclerView list, int position) {
        // Lays the list out at a fixed 480 by 800 so that view holders exist. A position outside
        // what fits gives a null holder and a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The direction text of the pager's current page. */
    private static String stepText(ViewPager pager) {
        // The width is fixed at 400 and the height is left unspecified so that each page measures
        // to its content.
        pager.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        pager.layout(0, 0, 400, pager.getMeasuredHeight());
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages.add(pager.getChildAt(i));
        }
        // The order of the pager's children does not follow the page order, so they are sorted by
        // left edge to put the pages in position order.
        pages.sort(Comparator.comparingInt(View::getLeft));
        // The attached pages start at the current item minus the offscreen limit, clamped at 0.
        // With current 1 and limit 1, first is 0 and the current page is at index 1. With current
        // 0, first is 0 and the index is 0.
        int first = Math.max(0, pager.getCurrentItem() - pager.getOffscreenPageLimit());
        return ((TextView) pages.get(pager.getCurrentItem() - first).findViewById(R.id.tv_step_instructions)).getText().toString();
    }

    /** Whether the engine holds a drawn route line (custom objects are numbered from CUSTOM_ID_BASE). */
    private static boolean routeOnMap(MapView mapView) {
        // Returns true on the first of the 100 IDs from CUSTOM_ID_BASE whose feature type is
        // "routing.line".
        for (long id = CUSTOM_ID_BASE; id < CUSTOM_ID_BASE + 100; id++) {
            if ("routing.line".equals(mapView.getLocator().getFeatureById(id).getFeatureType())) {
                return true;
            }
        }
        return false;
    }
}
