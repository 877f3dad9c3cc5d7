package com.pritelor.proxy;

import static com.pritelor.deepmaps.DeepMapTestSupport.setting;

import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.AttendeeApiWithExternalAuth;
import com.selbero.azimov.services.Sync;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import okhttp3.mockwebserver.MockWebServer;

/** The proxy tests' backend (a MockWebServer at the setting CONFIG_proxy_api_url) and single sign-on. */
public final class ProxyTestSupport {

    private ProxyTestSupport() {
    }

    /** A sign-on JWT for the user, valid for the seconds given (expired when negative), signed by a provider the app does not check. */
    public static String token(String userId, long validSeconds) {
        // URL-safe Base64 without padding, as JWT segments use.
        Base64.Encoder url = Base64.getUrlEncoder().withoutPadding();
        // exp is in seconds since the epoch: now/1000 + validSeconds. For example, -60 puts it a
        // minute in the past. The signature segment is fixed.
        return url.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + url.encodeToString(("{\"sub\":\"" + userId + "\",\"exp\":" + (System.currentTimeMillis() / 1000 + validSeconds) + "}")
                .getBytes(StandardCharsets.UTF_8)) + ".c2lnbmF0dXJl";
    }

    /** Stores the user's sign-on, valid for an hour, as the external sign-in does. */
    public static void signIn(String userId) {
        signIn(userId, 3600);
    }

    public static void signIn(String userId, long validSeconds) {
        // The same token is stored as both the external token and the attendee token.
        String token = token(userId, validSeconds);
        Sync.put(AttendeeApiWithExternalAuth.EXTERNAL_TOKEN, token);
        Sync.put(AttendeeApiWithExternalAuth.EXTERNAL_USER_ID, userId);
        Sync.put(AttendeeApi.ID, userId);
        // The stored expiry is in milliseconds. For example, 3600 seconds puts it 3,600,000 ms
        // ahead.
        Sync.put(AttendeeApi.EXPIRES_AT, System.currentTimeMillis() + validSeconds * 1000);
        Sync.put(AttendeeApi.TOKEN, token);
    }

    /** A backend started for each test. */
    public static final class Backend extends ExternalResource {
        public final MockWebServer web = new MockWebServer();

        @Override
        protected void before() throws IOException {
            web.start();
            // The URL ends in "/" and carries this test's own port.
            setting("CONFIG_proxy_api_url", web.url("/").toString());
        }

        @Override
        protected void after() {
            try {
                // A failed shutdown is ignored so that teardown cannot fail a test.
                web.shutdown();
            } catch (IOException ignored) {
            }
        }
    }
}
