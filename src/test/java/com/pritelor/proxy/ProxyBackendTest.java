/*
 * Exercises the proxy backend under Robolectric against a mock HTTP server, which the Backend rule
 * starts for each test and points the API-URL setting at. Each test first stores a sign-on with
 * signIn. It then drives the code either directly, through the service provider, token helper and
 * favourite sync, or through the UI, by opening the contact-me form in NavActivity and clicking
 * its button. Results are checked in the requests the server recorded, the text of the form's
 * status label and rows in the user-data SQLite tables. Replies are queued in the order the code
 * will ask, so each enqueue must come before the action it answers.
 */
package com.pritelor.proxy;

import static com.prisaza.dm.android.MapTestSupport.waitFor;
import static com.pritelor.deepmaps.DeepMapTestSupport.EVENT_CODE;
import static com.pritelor.deepmaps.DeepMapTestSupport.setting;
import static com.pritelor.proxy.ProxyTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pritelor.core.activity.NavActivity;
import com.pritelor.core.model.AppInfo;
import com.pritelor.core.model.DefaultAppInfoProvider;
import com.pritelor.core.model.PreferenceHelper;
import com.pritelor.core.model.Product;
import com.pritelor.proxy.auth.ProxyAttendeeApi;
import com.pritelor.proxy.auth.ProxyTokenHelper;
import com.pritelor.proxy.config.ProxyConfig;
import com.pritelor.proxy.favs.FavoriteSyncService;
import com.pritelor.proxy.favs.UserDataFavoriteSync;
import com.pritelor.proxy.favs.data.response.ProxyFavsResponse;
import com.pritelor.proxy.retrofit.ProxyApiConfigInfo;
import com.pritelor.proxy.retrofit.ProxyApiServiceProvider;
import com.pritelor.proxy.retrofit.ProxyConfigurationException;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Sync;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Job;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/** The backend's client and sign-on token, contact-me, and favourites sync. */
@RunWith(RobolectricTestRunner.class)
public class ProxyBackendTest {
    /**
     * JUnit makes a new test instance, and so a new rule, for each test, so every test gets its
     * own server with an empty queue and a request count starting at zero.
     */
    @Rule
    public final ProxyTestSupport.Backend backend = new ProxyTestSupport.Backend();

    /** The event code of the setting, else the app's; with neither the provider refuses. The sign-on comes from Sync. */
    @Test
    public void configInfoTakesTheEventCodeInOrderAndTheSignOn() {
        signIn("sso-ada");
        setting("CONFIG_proxy_event_code", "expo27");
        ProxyApiConfigInfo info = new ProxyApiServiceProvider().getConfigInfo();
        assertEquals("expo27", info.getEventCode());
        assertEquals("sso-ada", info.getSsoId());
        // Compared with the stored value rather than a literal because the token's exp claim is
        // built from the current time and differs on every run.
        assertEquals(Sync.get("external_token", null), info.getSsoToken());

        // With the setting empty, the provider falls back to the app's event code.
        setting("CONFIG_proxy_event_code", "");
        assertEquals(EVENT_CODE, new ProxyApiServiceProvider().getConfigInfo().getEventCode());

        // The setting is still empty from the step above, and this provider's app info gives no
        // event code either, so getConfigInfo has nothing to fall back to and throws.
        ProxyApiServiceProvider noEvent = new ProxyApiServiceProvider(new ProxyConfig(),
                new DefaultAppInfoProvider(new AppInfo("digitalx", null, null, "", "", "1.0")), false);
        assertThrows(ProxyConfigurationException.class, noEvent::getConfigInfo);
    }

    /** The sign-on token's claims are read without its signature; a malformed token has no payload and needs a refresh. */
    @Test
    public void tokenClaimsAreReadAndAMalformedTokenHasNone() {
        signIn("sso-ada");
        // With auth_source set to proxy, AttendeeApi.getInstance hands out the ProxyAttendeeApi,
        // as the next lines check.
        setting("auth_source", "proxy");
        assertEquals("sso-ada", new ProxyTokenHelper().getPayloadValue("sub"));
        assertTrue(AttendeeApi.getInstance() instanceof ProxyAttendeeApi);
        // The token signIn wrote is valid for an hour, so no refresh is due.
        assertFalse(AttendeeApi.getInstance().needsRefresh());

        // A value without dot-separated parts has no payload, so getPayload gives null and the
        // attendee API reports that a refresh is needed.
        Sync.put("external_token", "no-jwt");
        assertNull(new ProxyTokenHelper().getPayload());
        assertTrue(AttendeeApi.getInstance().needsRefresh());
        // Having three dot-separated parts is not enough: this token's payload still yields null.
        Sync.put("external_token", "e30.bm90IGpzb24.c2ln");
        assertNull(new ProxyTokenHelper().getPayload());
    }

    /**
     * A sign-on whose token has expired, though the stored expiry has not, can't be renewed:
     * the next backend call signs the attendee out without the attendee server, and no request
     * carries the dead token.
     */
    @Test
    public void anExpiredSignOnIsSignedOutBeforeTheCall() throws Exception {
        // signIn with -60 writes a token whose exp claim lies a minute in the past; the next lines
        // move the stored expiry an hour ahead, so only the token itself shows it is dead.
        signIn("sso-ada", -60);
        setting("auth_source", "proxy");
        Sync.put(AttendeeApi.EXPIRES_AT, System.currentTimeMillis() + 3600_000L);
        // Kept so the last assertion can check that no request sent it.
        String dead = (String) Sync.get("external_token", null);
        assertTrue(AttendeeApi.getInstance().needsRefresh());

        // The 401 only answers a request if one gets through; the check at the end accepts either
        // no request at all or one without the dead token.
        backend.web.enqueue(new MockResponse().setResponseCode(401));
        ViewGroup form = openContactMe("/contact_me?obj_id=42&subtype=exhibitor");
        // The form's children are used by position: 0 is the reason field, 1 the send button and 2
        // the status label.
        form.getChildAt(1).performClick();
        waitFor(() -> "Your request could not be sent.".equals(status(form)));
        assertFalse(AttendeeApi.getInstance().isLoggedIn());
        // takeRequest waits up to a second and returns null when nothing arrived.
        RecordedRequest sent = backend.web.takeRequest(1, TimeUnit.SECONDS);
        assertTrue(sent == null || !dead.equals(sent.getHeader("X-SSO-Token")));
    }

    /** The contact-me screen sends the object and reason with the sign-on and shows the result, also a server failure. */
    @Test
    public void contactMeSendsTheRequestAndShowsTheResult() throws Exception {
        signIn("sso-ada");
        backend.web.enqueue(new MockResponse().setResponseCode(201).setBody("{\"message\":\"Contact request recorded.\"}"));
        ViewGroup form = openContactMe("/contact_me?obj_id=42&subtype=exhibitor");
        ((EditText) form.getChildAt(0)).setText("Pricing");
        form.getChildAt(1).performClick();
        waitFor(() -> "Your request was sent.".equals(status(form)));

        RecordedRequest sent = backend.web.takeRequest(1, TimeUnit.SECONDS);
        // The event code in the path is the app's, because this test sets no event-code setting.
        assertEquals("/v1/events/" + EVENT_CODE + "/contact-me", sent.getPath());
        assertEquals("sso-ada", sent.getHeader("X-SSO-Id"));
        // obj_id and subtype from the navigation query become string fields objId and subtype, and
        // the typed text goes under interest.reason.
        assertEquals("{\"data\":{\"objId\":\"42\",\"subtype\":\"exhibitor\",\"interest\":{\"reason\":\"Pricing\"}}}", sent.getBody().readUtf8());
        // A sent request is recorded in the sync preferences' contactRequests set as subtype
        // followed by id, here exhibitor and 42.
        assertTrue(new PreferenceHelper().getSyncPreference().getSet("contactRequests", null).contains("exhibitor42"));

        backend.web.enqueue(new MockResponse().setResponseCode(500));
        form.getChildAt(1).performClick();
        waitFor(() -> "Your request could not be sent.".equals(status(form)));
        // Two requests show that the second click reached the server even after an earlier
        // success, and that the 500 is what made it fail.
        assertEquals(2, backend.web.getRequestCount());
    }

    /** Without the object's id nothing is sent and the request fails. */
    @Test
    public void contactMeWithoutAnObjectIdFails() {
        signIn("sso-ada");
        ViewGroup form = openContactMe("/contact_me");
        form.getChildAt(1).performClick();
        waitFor(() -> "Your request could not be sent.".equals(status(form)));
        // No request at all: the missing obj_id makes the form fail before any network call.
        assertEquals(0, backend.web.getRequestCount());
    }

    /** After sign-in the device's favourites are sent and the merged ones the backend answers are written back. */
    @Test
    public void signInMergesTheFavourites() throws Exception {
        signIn("sso-ada");
        SQLiteDatabase db = UserData.getInstance().getdb();
        db.execSQL("INSERT INTO VenueFavorites (serial, active) VALUES (1, 1)");
        // The reply carries the venue favourite back plus an index favourite, serial 7, that the
        // device did not have.
        backend.web.enqueue(new MockResponse().setBody("{\"message\":\"Favorites merged.\",\"status\":200,\"items\":["
                + "{\"type\":\"venue\",\"serial\":1,\"active\":true},{\"type\":\"index\",\"serial\":7,\"active\":true}]}"));
        // Posting the login event on the bus is what starts the merge.
        BusProvider.post(new AttendeeApi.OnAttendeeLogin());
        // Once index row 7 is active, the merged reply has been written back.
        waitFor(() -> count("SELECT serial FROM IndexFavorites WHERE serial = 7 AND active = 1") == 1);

        RecordedRequest sent = backend.web.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("/v1/events/" + EVENT_CODE + "/favorites", sent.getPath());
        // The request carries only the device's own favourite, typed venue because it came from
        // VenueFavorites.
        assertEquals("{\"items\":[{\"type\":\"venue\",\"serial\":1,\"active\":true}]}", sent.getBody().readUtf8());
    }

    /** Two changes in a row sync one after the other, so the last change is the one sent and kept. */
    @Test
    public void changesInARowSyncInTheirOrder() throws Exception {
        signIn("sso-ada");
        SQLiteDatabase db = UserData.getInstance().getdb();
        String reply = "{\"message\":\"Favorites merged.\",\"status\":200,\"items\":[{\"type\":\"venue\",\"serial\":1,\"active\":%s}]}";
        // Delaying the first reply's body by 500 ms keeps the first sync in flight while the
        // second one starts.
        backend.web.enqueue(new MockResponse().setBodyDelay(500, TimeUnit.MILLISECONDS).setBody(String.format(reply, true)));
        backend.web.enqueue(new MockResponse().setBody(String.format(reply, false)));
        db.execSQL("INSERT INTO VenueFavorites (serial, active) VALUES (1, 1)");
        Job first = UserDataFavoriteSync.INSTANCE.sync();
        // Taking the first request guarantees the first sync has read the table before the update
        // below.
        backend.web.takeRequest(1, TimeUnit.SECONDS);
        db.execSQL("UPDATE VenueFavorites SET active = 0 WHERE serial = 1");
        Job last = UserDataFavoriteSync.INSTANCE.sync();
        for (Job job : new Job[]{first, last}) {
            // runBlocking lets this Java test wait on each coroutine Job through join.
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> job.join(continuation));
        }
        // The first request was already taken, so this is the second, read after the update and so
        // carrying active false.
        assertEquals("{\"items\":[{\"type\":\"venue\",\"serial\":1,\"active\":false}]}",
                backend.web.takeRequest(1, TimeUnit.SECONDS).getBody().readUtf8());
        // The second reply wrote active false last; had the delayed first reply (active true) been
        // applied after it, this count would be 0.
        assertEquals(1, count("SELECT serial FROM VenueFavorites WHERE active = 0"));
    }

    /** A server error or a reply of the wrong form is the service's 400 response; the favourites stay. */
    @Test
    public void aServerErrorOrMalformedReplyIs400AndKeepsTheFavourites() throws Exception {
        signIn("sso-ada");
        UserData.getInstance().getdb().execSQL("INSERT INTO VenueFavorites (serial, active) VALUES (1, 1)");
        // The service comes from the app component, so the sync runs with the same wiring as the
        // app.
        FavoriteSyncService service = Product.getInstance().getAppComponent(FavoriteSyncService.class);
        backend.web.enqueue(new MockResponse().setResponseCode(500));
        // Here items is an object rather than an array, a reply of the wrong form.
        backend.web.enqueue(new MockResponse().setBody("{\"message\":\"ok\",\"status\":200,\"items\":{\"serial\":7}}"));
        for (int i = 0; i < 2; i++) {
            ProxyFavsResponse response = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> UserDataFavoriteSync.INSTANCE.sync(service, continuation));
            assertEquals(400, response.getStatus());
            // UNION ALL counts rows from both tables, so exactly one row means the venue favourite
            // was neither cleared nor joined by another.
            assertEquals(1, count("SELECT serial FROM VenueFavorites UNION ALL SELECT serial FROM IndexFavorites"));
        }
    }

    /**
     * Launches NavActivity on the given path and runs it through create, start and resume; the
     * first fragment's root view is the contact-me form whose child positions the tests rely on.
     */
    private static ViewGroup openContactMe(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavActivity.class).putExtra(Nav.NAVIGATION, path);
        NavActivity activity = Robolectric.buildActivity(NavActivity.class, intent).setup().get();
        return (ViewGroup) activity.getSupportFragmentManager().getFragments().get(0).requireView();
    }

    private static String status(ViewGroup form) {
        return ((TextView) form.getChildAt(2)).getText().toString();
    }

    /**
     * The cursor's row count is the result, and try-with-resources closes the cursor even when the
     * count throws.
     */
    private static int count(String sql) {
        try (Cursor cursor = UserData.getInstance().getdb().rawQuery(sql, null)) {
            return cursor.getCount();
        }
    }
}
