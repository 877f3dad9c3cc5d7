/*
 * Tests the web surveys screen, opened through NavActivity at /web_surveys, against one mock
 * server for the whole class. A dispatcher answers every request from two static fields: status
 * selects the survey list, an HTTP error code or a dropped connection, and last records the
 * request so tests can check its path and headers. Before each test, status goes back to 200 and
 * the API-URL setting is pointed at the server again. Tests then wait on the view tree with
 * waitFor and look for views by type and text with the recursive find helper.
 */
package com.pritelor.websurveys;

import static com.prisaza.dm.android.MapTestSupport.waitFor;
import static com.pritelor.deepmaps.DeepMapTestSupport.EVENT_CODE;
import static com.pritelor.deepmaps.DeepMapTestSupport.setting;
import static com.pritelor.proxy.ProxyTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.core.activity.NavActivity;
import com.selbero.azimov.pojo.Nav;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * The web surveys screen on the backend's surveys. One backend for the class: the product's
 * surveys repository is made once for the app.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSurveysTest {
    /**
     * Two surveys are pending and one is completed, which gives the row counts 2 and 1 checked
     * below.
     */
    private static final String SURVEYS = "{\"data\":{\"surveys\":["
            + "{\"name\":\"Keynote feedback\",\"status\":\"completed\",\"url\":\"https://surveys.example.org/s1\"},"
            + "{\"name\":\"Venue and catering\",\"status\":\"pending\",\"url\":\"https://surveys.example.org/s2\"},"
            + "{\"name\":\"Overall event\",\"status\":\"pending\",\"url\":\"https://surveys.example.org/s3\"}]}}";
    private static MockWebServer backend;
    /**
     * Volatile because the dispatcher reads it on the server's threads while tests write it. 200
     * gives the survey list, a negative value drops the connection after the request, and any
     * other value becomes that response code.
     */
    private static volatile int status = 200;
    /**
     * Written on the server's thread and read by the test thread once waitFor has seen the screen
     * load.
     */
    private static volatile RecordedRequest last;
    /**
     * Set by open and destroyed after each test, so every test must call open before it ends, or
     * closeScreen meets null.
     */
    private ActivityController<NavActivity> screen;

    @BeforeClass
    public static void startBackend() throws IOException {
        backend = new MockWebServer();
        backend.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                last = request;
                // For example, status -1 is not 200 and is below 0, so the connection is dropped;
                // status 500 gets a bare 500 response.
                return status == 200 ? new MockResponse().setBody(SURVEYS) : status < 0
                        ? new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST) : new MockResponse().setResponseCode(status);
            }
        });
        backend.start();
    }

    @AfterClass
    public static void stopBackend() throws IOException {
        backend.shutdown();
    }

    @Before
    public void pointAtBackend() {
        setting("CONFIG_proxy_api_url", backend.url("/").toString());
        status = 200;
    }

    @After
    public void closeScreen() {
        screen.destroy();
    }

    /** A signed-in attendee sees the pending and the completed tab with their surveys, asked with the sign-on. */
    @Test
    public void signedInSeesPendingAndCompletedTabs() {
        signIn("sso-ada");
        ViewPager pager = open();
        // The load is asynchronous, so the test waits until the adapter reports two pages and the
        // pager has built both page views.
        waitFor(() -> pager.getAdapter().getCount() == 2 && pager.getChildCount() == 2);
        Set<String> tabs = new HashSet<>();
        Set<Integer> rows = new HashSet<>();
        // Tab order is not asserted, so titles and row counts are gathered into sets.
        for (int i = 0; i < 2; i++) {
            tabs.add(pager.getAdapter().getPageTitle(i).toString());
            rows.add(((RecyclerView) pager.getChildAt(i).findViewById(R.id.rv_surveys)).getAdapter().getItemCount());
        }
        assertEquals(Set.of("To do", "Completed"), tabs);
        assertEquals(Set.of(2, 1), rows);
        assertEquals("/events/" + EVENT_CODE + "/surveys", last.getPath());
        assertEquals("sso-ada", last.getHeader("X-SSO-Id"));
    }

    /** With the setting off there is only the pending tab. */
    @Test
    public void theCompletedTabCanBeHidden() {
        signIn("sso-ada");
        setting("CONFIG_websurveys_show_completed_tab", "false");
        ViewPager pager = open();
        waitFor(() -> pager.getAdapter().getCount() == 1 && pager.getChildCount() == 1);
        assertEquals("To do", pager.getAdapter().getPageTitle(0).toString());
    }

    /** Signed out, or with an expired sign-on (which is signed out before asking), the screen asks to log in. */
    @Test
    public void signedOutSeesTheLoginState() {
        ViewPager pager = open();
        waitFor(() -> shows(pager, "Log in to see your surveys"));
        // The tabs' parent layout hides the tab strip in the login state.
        assertEquals(View.GONE, ((View) pager.getParent()).findViewById(R.id.tabs).getVisibility());
        // open replaces screen, so the first activity must be destroyed here or it would never be.
        screen.destroy();

        signIn("sso-ada", -60);
        // With the proxy auth source, the expired token makes the attendee API need a refresh,
        // which signs out before any request.
        setting("auth_source", "proxy");
        int asked = backend.getRequestCount();
        ViewPager expired = open();
        waitFor(() -> shows(expired, "Log in to see your surveys"));
        // No new request reached the server for the expired sign-on.
        assertEquals(asked, backend.getRequestCount());
    }

    /** Offline, on a server error and on a dropped connection, the screen shows the error state; its button loads again. */
    @Test
    public void offlineOrAServerErrorShowsTheErrorState() {
        signIn("sso-ada");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline attempt.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network is what the screen treats as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ViewPager pager = open();
        waitFor(() -> shows(pager, "Surveys could not be loaded"));
        int asked = backend.getRequestCount();

        shadowOf(connectivity).setActiveNetworkInfo(online);
        status = 500;
        find(pager, Button.class).performClick();
        // Exactly one more request, answered with the 500.
        waitFor(() -> backend.getRequestCount() == asked + 1 && shows(pager, "Surveys could not be loaded"));

        status = -1;
        find(pager, Button.class).performClick();
        // A dropped connection may be retried by the HTTP client, so the count is only required to
        // rise, not to rise by exactly one.
        waitFor(() -> backend.getRequestCount() > asked + 1 && shows(pager, "Surveys could not be loaded"));
    }

    private ViewPager open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavActivity.class).putExtra(Nav.NAVIGATION, "/web_surveys");
        screen = Robolectric.buildActivity(NavActivity.class, intent).setup();
        return screen.get().findViewById(R.id.view_pager);
    }

    private static boolean shows(View view, String text) {
        TextView label = find(view, TextView.class, text);
        return label != null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, null);
    }

    /**
     * Walks the tree depth-first and returns the first view of the type, in pre-order. A null text
     * matches any such view; with text, the type must be a TextView or a subclass such as Button,
     * because of the cast.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
