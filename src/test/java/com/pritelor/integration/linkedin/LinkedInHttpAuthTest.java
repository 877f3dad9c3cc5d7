/*
 * Robolectric tests of the LinkedIn HTTP client against the test app's fake server. The server's
 * fields (refresh tokens, issued tokens, the refresh counter and the revoked flag) are set before
 * each call and read after it. This shows how a 401 leads to a token refresh and retry or to the
 * account being dropped, and how a 403 leads to a new consent. The last test feeds several raw
 * values of the auth_source setting to the helper and collects what it returns.
 */
package com.pritelor.integration.linkedin;

import static com.pritelor.deepmaps.DeepMapTestSupport.setting;
import static com.pritelor.integration.linkedin.LinkedInTestSupport.await;
import static com.pritelor.integration.linkedin.LinkedInTestSupport.loginPage;
import static com.pritelor.integration.linkedin.LinkedInTestSupport.loginScreen;
import static com.pritelor.integration.linkedin.LinkedInTestSupport.redirect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.pritelor.integration.linkedin.auth.LinkedInAuthSourceHelper;
import com.pritelor.integration.linkedin.data.LinkedInAccount;
import com.pritelor.integration.linkedin.data.LinkedInService;
import com.pritelor.integration.linkedin.data.entities.Person;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;

/** LinkedIn's HTTP client renews the token on a 401 and asks again for consent on a 403; the auth source setting. */
@RunWith(RobolectricTestRunner.class)
public class LinkedInHttpAuthTest {
    @Rule
    public final LinkedInTestSupport.App app = new LinkedInTestSupport.App();

    @Test
    public void a401RefreshesTheTokenAndRetriesOrDropsTheAccount() {
        AccountManager accounts = app.component.getAccountManager();
        LinkedInService service = app.component.getLinkedInService();
        // Registers "refresh-0" with the server, granting the default scope.
        app.server.refreshTokens.put("refresh-0", Config.DEFAULT_SCOPE);
        // The "expired" token with expiry 0 is refused with a 401. The request must succeed after
        // a single refresh.
        accounts.setAccount(new LinkedInAccount("ann1", "expired", "refresh-0", 0));
        assertEquals("ann1", service.peopleRequest(List.of("id")).blockingGet().getId());
        String token = accounts.getAccount().getAccessToken();
        // Exactly one refresh was made, the new access token carries the default scope, and the
        // new refresh token is named after the new access token.
        assertEquals(Arrays.asList(1, Config.DEFAULT_SCOPE, "refresh-" + token),
                Arrays.asList(app.server.refreshes.get(), app.server.tokens.get(token), accounts.getAccount().getRefreshToken()));

        // The server does not know this refresh token, so the refresh fails, the request errors
        // with IOException and the account is cleared.
        accounts.setAccount(new LinkedInAccount("ann1", "expired", "unknown", 0));
        service.peopleRequest(List.of("id")).test().assertError(IOException.class);
        assertNull(accounts.getAccount());

        // With the server revoking everything, three refresh calls are made before the request
        // fails and the account is cleared.
        app.server.revoked = true;
        app.server.refreshes.set(0);
        accounts.setAccount(new LinkedInAccount("ann1", "expired", "refresh-0", 0));
        service.peopleRequest(List.of("id")).test().assertError(IOException.class);
        assertEquals(3, app.server.refreshes.get());
        assertNull(accounts.getAccount());
    }

    @Test
    public void a403AfterTheScopeChangedLogsInAgainAndRetries() {
        AccountManager accounts = app.component.getAccountManager();
        LinkedInService service = app.component.getLinkedInService();
        // The token is granted only r_basicprofile and never expires, so no refresh happens.
        // Asking for email-address then gets a 403.
        accounts.setAccount(new LinkedInAccount("ann1", app.server.grant("r_basicprofile"), null, Long.MAX_VALUE));
        accounts.setAuthorizedScope("r_basicprofile");
        // Subscribing on the io scheduler keeps the request waiting off the test thread while the
        // test completes the login screen.
        TestObserver<Person> request = service.peopleRequest(List.of("id", "email-address")).subscribeOn(Schedulers.io()).test();
        loginScreen();
        redirect(loginPage(), "code=c1");
        await(() -> request.valueCount() == 1);
        assertEquals("ann@example.com", request.values().get(0).getEmailAddress());
        // After the new consent, the stored authorized scope is widened to the default scope.
        assertEquals(Config.DEFAULT_SCOPE, accounts.getAuthorizedScope());

        // Refused although the configured scope was granted: the 403 is the answer, no new login.
        accounts.setAccount(new LinkedInAccount("ann1", app.server.grant("r_basicprofile"), null, Long.MAX_VALUE));
        service.peopleRequest(List.of("email-address")).test().assertError(IOException.class);
        // No started activity means no login screen was opened for this second 403.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theAuthSourceIsReadFromTheSettings() {
        LinkedInAuthSourceHelper helper = new LinkedInAuthSourceHelper();
        // The first entry is read before any setting is made and gives "eventbase". Then a JSON
        // string gives its value and an object gives its "type". An empty object, a number and
        // malformed JSON each fall back to "eventbase".
        List<String> sources = new ArrayList<>(List.of(helper.getAuthSource()));
        for (String value : new String[]{"\"linkedin\"", "{\"type\":\"oauth\"}", "{}", "42", "{broken"}) {
            setting("auth_source", value);
            sources.add(helper.getAuthSource());
        }
        assertEquals(List.of("eventbase", "linkedin", "oauth", "eventbase", "eventbase", "eventbase"), sources);
    }
}
