/*
 * Robolectric tests of the map screen's error paths. Each test starts a MockWebServer, writes
 * content that refers to it, opens NavActivity at "/maps", and reads the map fragment's EmptyView
 * or views. The first test switches to the second region tab and expects that region's name
 * without a map and without new requests. The second test starts offline, expects the no-internet
 * state with no requests, and then comes online and retries until the map loads. The third test
 * answers every request with 500 and expects the no-map state without a retry button. tearDown
 * shuts the server down.
 */
package com.pritelor.deepmaps.view;

import static com.pritelor.deepmaps.DeepMapTestSupport.mapFragment;
import static com.prisaza.dm.android.MapTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.prisaza.dm.android.engine.Engine;
import com.pritelor.core.activity.NavActivity;
import com.pritelor.deepmaps.DeepMapTestSupport;
import com.pritelor.deepmaps.R;
import com.selbero.azimov.view.emptyview.EmptyView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Error paths: a region without map, no internet (then retry) and a failing map server. */
@RunWith(RobolectricTestRunner.class)
public class MapLoadErrorsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MockWebServer server;
    private ActivityController<NavActivity> host;

    @Before
    public void setUp() throws Exception {
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Region without map: its tab on the map screen shows the region's name and no map. */
    @Test
    public void regionWithoutMapShowsItsNameInsteadOfAMap() throws Exception {
        server = DeepMapTestSupport.startMapServer(app);
        DeepMapTestSupport.writeContent(server);
        openMapScreen();
        // Waits until the first region's map is loaded, so the request count below is a stable
        // baseline.
        waitFor(() -> mapFragment(host.get()) != null && Engine.getInstance().getCurrentDeepMap() != null);
        int requests = server.getRequestCount();

        // The tab layout is the first child of the first fragment's root view.
        ViewGroup root = (ViewGroup) host.get().getSupportFragmentManager().getFragments().get(0).requireView();
        TabLayout tabs = (TabLayout) root.getChildAt(0);
        // Tab 1 is the region without a map; selecting it removes the map fragment.
        tabs.getTabAt(1).select();
        waitFor(() -> mapFragment(host.get()) == null);

        // findText skips the TabLayout, so the match is the region's name shown in place of the
        // map and not the tab's own title.
        View name = findText(root, "Annex");
        assertTrue(name != null && name.isShown());
        // An unchanged count shows that the map-less region caused no request.
        assertEquals(requests, server.getRequestCount());
    }

    /** No internet: the no-internet state; after connecting, its retry button loads the map. */
    @Test
    public void noInternetShowsNoInternetStateAndRetryLoadsTheMap() throws Exception {
        server = DeepMapTestSupport.startMapServer(app);
        DeepMapTestSupport.writeContent(server);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is Wi-Fi but disconnected.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        openMapScreen();
        EmptyView empty = emptyView();
        // The empty view starts in loading, so the test waits for the state it settles in.
        waitFor(() -> empty.getState() != EmptyView.STATE_LOADING);
        assertEquals(app.getString(R.string.SEMANTICS_deepmaps_empty_view_no_internet_title), shownTitle(empty));
        // Nothing is requested while offline.
        assertEquals(0, server.getRequestCount());

        // Connectivity is restored before the retry, so the retry finds a network.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // btn_utility in the shown no-internet state acts as the retry button.
        shownState(empty).findViewById(com.selbero.azimov.R.id.btn_utility).performClick();
        // The map has loaded when the engine runs, a map is current and the bottom bar is visible.
        waitFor(() -> Engine.getInstance().isRunning() && Engine.getInstance().getCurrentDeepMap() != null
                && mapFragment(host.get()).requireView().findViewById(R.id.bottom_bar).getVisibility() == View.VISIBLE);
        assertEquals(DeepMapTestSupport.UPDATED, Engine.getInstance().getCurrentDeepMap().updated);
        assertEquals(View.GONE, empty.getVisibility());
    }

    /** Server error: the map list answers 500, which the code maps to the no-map state (no retry). */
    @Test
    public void serverErrorShowsNoMapState() throws Exception {
        server = new MockWebServer();
        // Every request, the maps list included, gets a 500.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(500);
            }
        });
        server.start();
        DeepMapTestSupport.writeContent(server);
        openMapScreen();
        EmptyView empty = emptyView();
        waitFor(() -> empty.getState() != EmptyView.STATE_LOADING);

        assertEquals(app.getString(R.string.SEMANTICS_deepmaps_empty_view_no_map_title), shownTitle(empty));
        // The first recorded request is the live maps list of the "acme" path.
        assertTrue(server.takeRequest().getPath().endsWith("/acme/live/maps.json"));
        // The no-map state offers no retry, unlike the no-internet state.
        assertEquals(View.GONE, shownState(empty).findViewById(com.selbero.azimov.R.id.btn_utility).getVisibility());
        assertEquals(View.GONE, mapFragment(host.get()).requireView().findViewById(R.id.map_view).getVisibility());
    }

    private void openMapScreen() {
        Intent intent = new Intent(app, NavActivity.class).putExtra("navigation", "/maps");
        host = Robolectric.buildActivity(NavActivity.class, intent).setup();
        // Returns once the fragment exists; its empty view may still be loading.
        waitFor(() -> mapFragment(host.get()) != null);
    }

    private EmptyView emptyView() {
        return mapFragment(host.get()).requireView().findViewById(R.id.ev_map);
    }

    private static View shownState(EmptyView empty) {
        // The view of whichever state the empty view currently shows.
        return empty.getStateView(empty.getState());
    }

    /** The title of the empty view's shown state. */
    private static String shownTitle(EmptyView empty) {
        // Asserts that the state is visible, so the title read is the one on screen.
        assertTrue(empty.isShown() && shownState(empty).isShown());
        return ((TextView) shownState(empty).findViewById(com.selbero.azimov.R.id.empty_title)).getText().toString();
    }

    /** A view showing the text outside the tabs. */
    private static View findText(ViewGroup group, String text) {
        // Depth-first search that returns the first match in child order, or null when none
        // matches.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // contentEquals compares the CharSequence text of the view itself, not its toString
            // form.
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return child;
            }
            if (child instanceof ViewGroup && !(child instanceof TabLayout)) {
                View found = findText((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
