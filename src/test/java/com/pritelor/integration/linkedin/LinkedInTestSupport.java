package com.pritelor.integration.linkedin;

import static com.pritelor.deepmaps.DeepMapTestSupport.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pritelor.core.model.Product;
import com.pritelor.integration.linkedin.view.LinkedInDialogActivity;
import com.selbero.azimov.services.AttendeeApi;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The LinkedIn tests' app: a product with the LinkedIn module (default scope), and one
 * MockWebServer that plays LinkedIn (OAuth token endpoint, People API) and the attendee server.
 */
public final class LinkedInTestSupport {
    /**
     * The redirect target set as the LinkedIn callback; redirect() builds the browser's callback
     * on it.
     */
    public static final String CALLBACK = "https://events.example/linkedin/callback";
    /** The member LinkedIn answers for, as its People API sends it. */
    private static final String ANN = "{\"id\":\"ann1\",\"firstName\":\"Ann\",\"lastName\":\"Lind\",\"emailAddress\":\"ann@example.com\","
            + "\"positions\":{\"_total\":1,\"values\":[{\"title\":\"CTO\",\"company\":{\"name\":\"Acme\"}}]},"
            + "\"pictureUrl\":\"https://img.example/ann.jpg\",\"pictureUrls\":{\"_total\":1,\"values\":[\"https://img.example/ann-big.jpg\"]},"
            + "\"summary\":\"Hi\",\"publicProfileUrl\":\"https://li.example/ann\",\"location\":{\"name\":\"Oslo\"},"
            + "\"skills\":{\"_total\":1,\"values\":[{\"skill\":{\"name\":\"Kotlin\"}}]}}";

    private LinkedInTestSupport() {
    }

    /** Set up before each test: the server and the product; {@link #component} is LinkedIn's. */
    public static final class App extends ExternalResource {
        public final Server server = new Server();
        public final MockWebServer web = new MockWebServer();
        public LinkedInComponent component;

        @Override
        protected void before() throws IOException {
            // The dispatcher is set before start, so Server answers every request.
            web.setDispatcher(server);
            web.start();
            // Every setting goes in before the component is fetched below, and all LinkedIn
            // endpoints point at the one mock server.
            setting("CONFIG_linkedin_authorize_url", web.url("/oauth/v2/authorization").toString());
            setting("CONFIG_linkedin_token_url", web.url("/oauth/v2/accessToken").toString());
            setting("CONFIG_linkedin_api_url", web.url("/v1").toString());
            setting("CONFIG_linkedin_client_id", "events-app");
            setting("CONFIG_linkedin_client_secret", "secret");
            setting("CONFIG_linkedin_callback", CALLBACK);
            setting(AttendeeApi.BASE_URL_SETTING, web.url("/attendee/").toString());
            component = Product.getInstance().getAppComponent(LinkedInComponent.class);
        }

        @Override
        protected void after() {
            try {
                // A failed shutdown is ignored so that it cannot fail a test.
                web.shutdown();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * LinkedIn: issues tokens for any code but "bad" (with the scope the token request names) and
     * for known refresh tokens; answers the profile fields asked for, 401 for an unknown token,
     * 403 for email-address without r_emailaddress. Attendee server: password "pw" signs in; PUT
     * profile with its token stores the body in {@link #profile}.
     */
    public static final class Server extends Dispatcher {
        /**
         * tokens maps an access token to its scope, and refreshTokens maps a refresh token to its
         * scope.
         */
        public final Map<String, String> tokens = new ConcurrentHashMap<>(), refreshTokens = new ConcurrentHashMap<>();
        public final AtomicInteger refreshes = new AtomicInteger();
        public volatile JSONObject profile;
        /** Set: every profile call is 401, as if LinkedIn revoked the member's tokens. */
        public volatile boolean revoked;
        /**
         * Numbers the issued tokens: token-1, token-2, and so on.
         */
        private final AtomicInteger issued = new AtomicInteger();

        /** A new access token with the scope. */
        public String grant(String scope) {
            String token = "token-" + issued.incrementAndGet();
            tokens.put(token, scope);
            return token;
        }

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            try {
                String body = request.getBody().readUtf8(), path = request.getRequestUrl().encodedPath();
                // String.valueOf turns a missing header into "null", which matches no token,
                // instead of throwing.
                String bearer = String.valueOf(request.getHeader("Authorization")).replace("Bearer ", "");
                if (path.equals("/oauth/v2/accessToken")) {
                    // The form body is parsed as the query of a dummy URL, e.g.
                    // grant_type=refresh_token&refresh_token=refresh-0.
                    HttpUrl form = HttpUrl.get("http://form/?" + body);
                    boolean refresh = "refresh_token".equals(form.queryParameter("grant_type"));
                    // The scope is null for an unknown refresh token or the code "bad", which ends
                    // in 400 invalid_grant.
                    String scope = refresh ? refreshTokens.get(form.queryParameter("refresh_token"))
                            : "bad".equals(form.queryParameter("code")) ? null : form.queryParameter("scope");
                    if (refresh) {
                        // Counted whether or not the refresh token is known.
                        refreshes.incrementAndGet();
                    }
                    if (scope == null) {
                        return new MockResponse().setResponseCode(400).setBody("{\"error\":\"invalid_grant\"}");
                    }
                    String token = grant(scope);
                    // Old refresh tokens are never removed, so one can be used again.
                    refreshTokens.put("refresh-" + token, scope);
                    return json(new JSONObject().put("access_token", token).put("expires_in", 3600).put("refresh_token", "refresh-" + token));
                }
                if (path.startsWith("/v1/people/")) {
                    // The selector is segment 2 of /v1/people/<selector>. For
                    // ~:(id,email-address), the substring below strips ~:( and ), leaving
                    // id,email-address.
                    String scope = tokens.get(bearer), selector = request.getRequestUrl().pathSegments().get(2);
                    // Revoked answers 401 even for a token just issued.
                    if (scope == null || revoked) {
                        return new MockResponse().setResponseCode(401);
                    }
                    JSONObject ann = new JSONObject(ANN), answer = new JSONObject();
                    for (String field : selector.substring(3, selector.length() - 1).split(",")) {
                        // One refused field refuses the whole call.
                        if (field.equals("email-address") && !scope.contains("r_emailaddress")) {
                            return new MockResponse().setResponseCode(403).setBody("{\"message\":\"Not enough permissions\",\"status\":403}");
                        }
                        // Drops any ::-suffix, then turns dashes into camel case: email-address
                        // gives emailAddress, and picture-urls::(original) gives pictureUrls.
                        String key = Pattern.compile("-(.)").matcher(field.split("::")[0]).replaceAll(m -> m.group(1).toUpperCase());
                        // putOpt leaves out the fields ANN lacks.
                        answer.putOpt(key, ann.opt(key));
                    }
                    return json(answer);
                }
                // Any other password falls through to the 401 below.
                if (path.equals("/attendee/auth/login") && new JSONObject(body).getString("password").equals("pw")) {
                    return json(new JSONObject().put("attendee_id", "att-1").put("access_token", "attendee-token")
                            .put("refresh_token", "attendee-refresh").put("expires_in", 3600));
                }
                if (path.equals("/attendee/profile") && bearer.equals("attendee-token")) {
                    // Each PUT replaces the last body, so each import is checked on its own.
                    profile = new JSONObject(body);
                    return new MockResponse();
                }
                // Unknown attendee paths answer 401, and anything else answers 404.
                return new MockResponse().setResponseCode(path.startsWith("/attendee/") ? 401 : 404);
            } catch (JSONException e) {
                // JSONException is checked, so it is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits until done, running what the background threads post to the main thread meanwhile. */
    public static void await(BooleanSupplier done) {
        // Waits ten seconds at most, checking every 10 ms. Idling the main looper runs what
        // background threads posted.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(10_000_000);
        }
    }

    /** Waits for the login screen that LoginManager.login() opens, and builds it. */
    public static ActivityController<LinkedInDialogActivity> loginScreen() {
        Intent[] started = new Intent[1];
        // An array, since the lambda cannot assign a local.
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(LinkedInDialogActivity.class.getName(), started[0].getComponent().getClassName());
        // Robolectric records started activities without launching them, so the test builds this
        // one from the intent.
        return Robolectric.buildActivity(LinkedInDialogActivity.class, started[0]).setup();
    }

    /** The WebView of the login dialog shown last. */
    public static WebView loginPage() {
        // Each sign-in opens a new dialog, and the latest is the current one.
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static WebView find(View view) {
        // Searches depth-first, children before the view itself; the first WebView found wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView page = find(((ViewGroup) view).getChildAt(i));
            if (page != null) {
                return page;
            }
        }
        return view instanceof WebView ? (WebView) view : null;
    }

    /**
     * Stands in for the browser: LinkedIn's redirect to the callback with the query (e.g.
     * "code=c1") and the state of the authorization URL the page loaded, handed to the page's
     * WebViewClient.
     */
    public static boolean redirect(WebView page, String query) {
        // The state is copied from the loaded authorization URL so the callback passes the state
        // check.
        String state = Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("state");
        return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, CALLBACK + "?" + query + "&state=" + state);
    }

    private static MockResponse json(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
