/*
 * Robolectric tests of LinkedIn sign-in. The first test starts LoginManager.login, which opens the
 * dialog activity whose WebView loads the authorization URL. A redirect to the callback with a
 * code completes it, and a logout event on the bus undoes it. The second test runs a fresh
 * LinkedInAuthenticationRequest five times, ending each one a different way, and collects the
 * LoginResult of each in order.
 */
package com.pritelor.integration.linkedin;

import static com.pritelor.integration.linkedin.LinkedInTestSupport.await;
import static com.pritelor.integration.linkedin.LinkedInTestSupport.loginPage;
import static com.pritelor.integration.linkedin.LinkedInTestSupport.loginScreen;
import static com.pritelor.integration.linkedin.LinkedInTestSupport.redirect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.pritelor.integration.linkedin.auth.LinkedInAuthenticationRequest;
import com.pritelor.integration.linkedin.auth.LoginResult;
import com.pritelor.integration.linkedin.data.LinkedInAccount;
import com.pritelor.integration.linkedin.view.LinkedInDialogActivity;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.AttendeeApi;

import com.github.scribejava.core.exceptions.OAuthException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.observers.TestObserver;
import kotlin.Unit;

/** LinkedIn sign-in through the login screen and its dialog, its failures, and logout. */
@RunWith(RobolectricTestRunner.class)
public class LinkedInLoginTest {
    @Rule
    public final LinkedInTestSupport.App app = new LinkedInTestSupport.App();

    @Test
    public void signInStoresTheAccountAndAttendeeLogoutSignsOut() {
        LoginManager loginManager = app.component.getLoginManager();
        TestObserver<Boolean> login = loginManager.login().test();
        ActivityController<LinkedInDialogActivity> screen = loginScreen();
        WebView page = loginPage();
        // The page loads the fake server's authorization endpoint with the code response type and
        // this app's client id.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(app.web.url("/oauth/v2/authorization") + "?response_type=code&client_id=events-app"));

        // The redirect is reported as intercepted, like the direct shouldOverrideUrlLoading call
        // in the second test.
        assertTrue(redirect(page, "code=code-1"));
        await(() -> login.values().size() == 1);
        login.assertValue(true);
        assertTrue(loginManager.isLoggedIn());
        LinkedInAccount account = app.component.getAccountManager().getAccount();
        assertEquals("ann1", account.getUserId());
        assertEquals(Config.DEFAULT_SCOPE, app.server.tokens.get(account.getAccessToken()));
        // The server names the refresh token after the access token, so this checks that the
        // stored pair belongs together.
        assertEquals("refresh-" + account.getAccessToken(), account.getRefreshToken());
        assertEquals(Config.DEFAULT_SCOPE, app.component.getAccountManager().getAuthorizedScope());
        assertTrue(screen.get().isFinishing());

        // The attendee logout event signs out of LinkedIn at once; the checks follow with no wait.
        BusProvider.post(new AttendeeApi.OnAttendeeLogout());
        assertFalse(loginManager.isLoggedIn());
        assertNull(app.component.getAccountManager().getAccount());
    }

    @Test
    public void aForgedStateARefusedCodeADeclineCancelAndAFailedLoadEndTheSignIn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<LoginResult> results = new CopyOnWriteArrayList<>();
        authenticate(activity, results);
        WebView page = loginPage();
        // A callback whose state does not match the request is intercepted and gives Error(null,
        // null), results[0].
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, LinkedInTestSupport.CALLBACK + "?code=c&state=forged"));
        authenticate(activity, results);
        // The server refuses this code, so the token exchange fails with an OAuthException,
        // results[1].
        redirect(loginPage(), "code=bad");
        await(() -> results.size() == 2);
        authenticate(activity, results);
        // An error parameter in the callback gives an Error with the login error text, results[2].
        redirect(loginPage(), "error=user_cancelled_authorize");
        authenticate(activity, results);
        // Cancelling the dialog gives Cancelled, results[3].
        ShadowDialog.getLatestDialog().cancel();
        await(() -> results.size() == 4);
        authenticate(activity, results);
        // A page load error gives Retry, results[4]. It is read below without an await.
        shadowOf(loginPage()).getWebViewClient().onReceivedError(loginPage(), -2, "net::ERR_NAME_NOT_RESOLVED", "https://www.linkedin.com/");

        assertEquals(new LoginResult.Error(null, null), results.get(0));
        assertTrue(((LoginResult.Error) results.get(1)).getReason() instanceof OAuthException);
        assertEquals(activity.getString(R.string.linkedin_login_error), ((LoginResult.Error) results.get(2)).getMessage());
        assertEquals(List.of(LoginResult.Cancelled.INSTANCE, LoginResult.Retry.INSTANCE), results.subList(3, 5));
        assertFalse(app.component.getLoginManager().isLoggedIn());
    }

    private void authenticate(Activity activity, List<LoginResult> results) {
        // Each attempt uses a new request. The Kotlin callback must return Unit.
        new LinkedInAuthenticationRequest(app.component, app.component.getOAuthService())
                .authenticate(activity, result -> {
                    results.add(result);
                    return Unit.INSTANCE;
                });
    }
}
