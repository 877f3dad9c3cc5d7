/*
 * Tests that the app's HTTP client answers a 401 by fetching a new access token from /auth/refresh
 * and retrying the request, and that when the refresh is refused it returns the 401 and the
 * attendee is logged out. One MockWebServer dispatcher plays both servers. Each /auth/ call issues
 * the next numbered token and adds it to validTokens. Any other path succeeds only while the
 * bearer token it carries is still in that set. setUp logs in, which issues token-1, before it
 * builds the client. A test then makes the current token expire by clearing the set.
 */
package com.pritelor.core.http.okhttp;

import static com.pritelor.deepmaps.DeepMapTestSupport.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.core.user.UserManager;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.AttendeeApiWithUsernamePassword;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The app API's client refreshes the attendee's token on a 401 and retries, or logs out. */
@RunWith(RobolectricTestRunner.class)
public class RefreshTokenInterceptorTest {
    /**
     * Serves both the auth endpoints and the profile API, so the login, the refresh and the
     * retried call all go to this one server.
     */
    private final MockWebServer server = new MockWebServer();
    /** The access tokens the attendee server accepts, and whether it grants refreshes. */
    private final Set<String> validTokens = new HashSet<>();
    /**
     * Written on the test thread and read by the server's dispatch thread, hence volatile.
     */
    private volatile boolean refreshGranted = true;
    /**
     * Counter behind the issued tokens: login yields token-1 and the first refresh token-2.
     */
    private int issued;
    private OkHttpClient client;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public synchronized MockResponse dispatch(RecordedRequest request) {
                // Login and refresh share this branch, so login always gets a token and only a
                // refresh can be refused.
                if (request.getPath().startsWith("/auth/")) {
                    if (request.getPath().equals("/auth/refresh") && !refreshGranted) {
                        return new MockResponse().setResponseCode(401);
                    }
                    // Pre-increment, so the first token is token-1 and not token-0.
                    String token = "token-" + ++issued;
                    validTokens.add(token);
                    return new MockResponse().setBody("{\"attendee_id\":\"att-1\",\"access_token\":\"" + token
                            + "\",\"refresh_token\":\"refresh-" + issued + "\",\"expires_in\":3600}");
                }
                // String.valueOf turns a missing header into "null", which is never a valid token,
                // so such a request gets 401.
                String token = String.valueOf(request.getHeader("Authorization")).replace("Bearer ", "");
                // The body echoes the token that was accepted, so a test can tell which token the
                // client sent.
                return validTokens.contains(token) ? new MockResponse().setBody("{\"first_name\":\"Ada\",\"token\":\"" + token + "\"}")
                        : new MockResponse().setResponseCode(401);
            }
        });
        server.start();
        // Points the attendee API at the mock server before the login below uses it.
        setting(AttendeeApi.BASE_URL_SETTING, server.url("/").toString());
        CompletableFuture<Boolean> login = new CompletableFuture<>();
        new AttendeeApiWithUsernamePassword().login("ada", "lovelace", login::complete);
        // Waits up to 10 seconds for the login callback and requires that it reported success.
        assertTrue(login.get(10, TimeUnit.SECONDS));
        // Built only after the login, so the client's first request carries token-1.
        client = AppHttpClient.appHttpClient(new UserManager(),
                Product.getInstance().getAppComponent(AppInfoProvider.class), server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheRequestRetried() throws Exception {
        // Checks the starting state: the logged-in token-1 is accepted.
        assertEquals("{\"first_name\":\"Ada\",\"token\":\"token-1\"}", getProfile());
        // Makes token-1 invalid, so the next request gets 401 and has to be refreshed.
        validTokens.clear();
        try (Response response = client.newCall(new Request.Builder().url(server.url("/profile")).build()).execute()) {
            assertEquals(200, response.code());
            // token-2 in the body shows that the retry carried the token from the refresh, not the
            // expired one.
            assertEquals("{\"first_name\":\"Ada\",\"token\":\"token-2\"}", response.body().string());
        }
        assertTrue(AttendeeApi.getInstance().isLoggedIn());
    }

    @Test
    public void aRefusedRefreshLogsOut() throws Exception {
        validTokens.clear();
        // The refresh endpoint now answers 401, so the client cannot get a new token.
        refreshGranted = false;
        try (Response response = client.newCall(new Request.Builder().url(server.url("/profile")).build()).execute()) {
            // With no new token, the caller sees the original 401 instead of a retried success.
            assertEquals(401, response.code());
        }
        assertFalse(AttendeeApi.getInstance().isLoggedIn());
        // The logout also clears the stored current user.
        assertEquals(null, new UserManager().getCurrentUser());
    }

    private String getProfile() throws Exception {
        try (Response response = client.newCall(new Request.Builder().url(server.url("/profile")).build()).execute()) {
            return response.body().string();
        }
    }
}
