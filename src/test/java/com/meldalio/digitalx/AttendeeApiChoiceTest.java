/*
 * Checks that AttendeeApi.getInstance picks its implementation from the auth_source setting on
 * every call. It also checks that an external sign-in opens the configured page in a WebView
 * dialog, catches the app's callback URL, and keeps its token and user id in Sync until logout.
 */
package com.meldalio.digitalx;

import static com.pritelor.deepmaps.DeepMapTestSupport.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pritelor.integration.linkedin.auth.AttendeeApiWithUsernamePasswordAndLinkedInImport;
import com.pritelor.okta.OktaAttendeeApi;
import com.pritelor.proxy.auth.ProxyAttendeeApi;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Sync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

/** The attendee API follows the auth_source setting; the external ones sign in on the provider's page. */
@RunWith(RobolectricTestRunner.class)
public class AttendeeApiChoiceTest {

    @Test
    public void authSourcePicksTheAttendeeApi() {
        // With no auth_source set, the username-and-password implementation comes back.
        assertTrue(AttendeeApi.getInstance() instanceof AttendeeApiWithUsernamePasswordAndLinkedInImport);
        // The setting holds JSON: a JSON string selects the proxy implementation.
        setting("auth_source", "\"proxy\"");
        assertTrue(AttendeeApi.getInstance() instanceof ProxyAttendeeApi);
        // A JSON object whose type is oauth selects the oauth implementation.
        setting("auth_source", "{\"type\":\"oauth\"}");
        assertTrue(AttendeeApi.getInstance() instanceof OktaAttendeeApi);
        // Text that does not parse as JSON falls back to the default instead of throwing.
        setting("auth_source", "{oauth");
        assertTrue(AttendeeApi.getInstance() instanceof AttendeeApiWithUsernamePasswordAndLinkedInImport);
    }

    @Test
    public void externalSignInStoresTheProvidersToken() {
        setting("auth_source", "\"proxy\"");
        setting("CONFIG_proxy_sign_in_url", "http://127.0.0.1:1/authorize");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<Boolean> result = new AtomicReference<>();
        AttendeeApi.getInstance().login(activity, result::set);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The WebView is the first child of the dialog's content view.
        WebView page = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // The configured URL gets a redirect_uri parameter holding the URL-encoded app callback.
        assertEquals("http://127.0.0.1:1/authorize?redirect_uri=digitalx%3A%2F%2Fsso%2Fcallback", shadowOf(page).getLastLoadedUrl());

        // Other URLs return false, so the WebView loads them itself.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1:1/authorize?next"));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "digitalx://sso/callback?token=h.p.s&user_id=sso-ada&expires_in=60"));
        // The result is read without waiting, because login reports success inside
        // shouldOverrideUrlLoading.
        assertEquals(true, result.get());
        assertEquals("h.p.s", Sync.get("external_token", null));
        assertEquals("sso-ada", Sync.get("external_user_id", null));
        assertTrue(AttendeeApi.getInstance().isLoggedIn());
        AttendeeApi.getInstance().logout();
        // logout removes the stored token, so the null default comes back.
        assertEquals(null, Sync.get("external_token", null));
    }
}
