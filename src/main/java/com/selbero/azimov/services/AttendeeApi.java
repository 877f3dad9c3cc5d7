package com.selbero.azimov.services;

import android.app.Activity;

import com.pritelor.core.http.okhttp.AppHttpClient;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.core.user.UserManager;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The attendee's account on the attendee server, whose base URL is the setting
 * {@link #BASE_URL_SETTING}. The signed-in state (attendee id, access and refresh token, expiry)
 * lives in {@link Sync}, so every instance sees the same attendee. Listeners are called on the
 * network thread. Sign-in and sign-out are posted on the bus as {@link OnAttendeeLogin} and
 * {@link OnAttendeeLogout}.
 */
public abstract class AttendeeApi {

    public static final String BASE_URL_SETTING = "CONFIG_attendee_api_url";
    public static final String ID = "attendee_id";
    public static final String TOKEN = "attendee_token";
    public static final String REFRESH_TOKEN = "attendee_refresh_token";
    public static final String EXPIRES_AT = "attendee_expires_at";
    /**
     * This key is kept in Sync. It asks for one refresh and is cleared only after a successful
     * one.
     */
    public static final String FORCE_REFRESH = "Sync_force_refresh";

    private static final String TAG = "AttendeeApi";
    private static final MediaType JSON = MediaType.get("application/json");
    /**
     * This client carries no bearer token. It is used for sign-in and refresh only.
     */
    private static final OkHttpClient PLAIN_CLIENT = new OkHttpClient();
    /**
     * This is built on first use under the class lock; it keeps the base URL read at that time.
     */
    private static OkHttpClient sProfileClient;

    /** Posted on the bus when an attendee has signed in. */
    public static class OnAttendeeLogin {
    }

    /** Posted on the bus when the attendee has signed out. */
    public static class OnAttendeeLogout {
    }

    /** What a profile import from a social network hands back. */
    public interface OnSocialNetworkProfileListener {
        void onSocialNetworkProfileSuccess(Map<String, String> profile);

        void onSocialNetworkProfileFail(String message);
    }

    /** The product's attendee API. */
    public static AttendeeApi getInstance() {
        return Product.getInstance().getAttendeeApi();
    }

    /** Lets the attendee sign in from the activity. */
    public abstract void login(Activity activity, OnFinishListener onFinishListener);

    public boolean isLoggedIn() {
        // Only the access token counts; the id and expiry are not checked.
        return Sync.get(TOKEN, null) != null;
    }

    /** Signed in, and the access token has expired. */
    public boolean needsRefresh() {
        // A missing expiry reads as 0, so a token without one counts as expired, as does one whose
        // expiry equals now.
        return isLoggedIn() && ((Number) Sync.get(EXPIRES_AT, 0L)).longValue() <= System.currentTimeMillis();
    }

    /**
     * Gets a new access token with the refresh token when it has expired, when {@code force} is
     * set or when the setting {@link #FORCE_REFRESH} asks for it; reports whether the attendee
     * is signed in with a valid token afterwards.
     */
    public void autoLogin(final OnFinishListener onFinishListener, final boolean force) {
        // This runs on the network pool, so the listener is called there, not on the UI thread.
        ThreadManager.network().run(() -> {
            if (!isLoggedIn()) {
                onFinishListener.onFinish(false);
                return;
            }
            // The comparison is with Boolean.TRUE, so a missing or non-boolean FORCE_REFRESH
            // counts as no.
            if (!force && !needsRefresh() && !Boolean.TRUE.equals(Sync.get(FORCE_REFRESH, false))) {
                onFinishListener.onFinish(true);
                return;
            }
            JSONObject body = new JSONObject();
            boolean success;
            try {
                // A missing refresh token is sent as an empty string; the call is still made.
                body.put("refresh_token", Sync.get(REFRESH_TOKEN, ""));
                success = signIn("auth/refresh", body);
            } catch (JSONException e) {
                success = false;
            }
            // After a failed refresh the flag stays set and the stored tokens are kept, so the
            // next autoLogin tries again.
            if (success) {
                Sync.put(FORCE_REFRESH, false);
            }
            onFinishListener.onFinish(success);
        });
    }

    public void logout() {
        // This is read before onLogout, so OnAttendeeLogout is posted only when a token was
        // present.
        boolean wasLoggedIn = isLoggedIn();
        new UserManager().onLogout();
        if (wasLoggedIn) {
            // The post is made on the UI thread because the bus enforces the main thread.
            Util.runOnUiThread(() -> BusProvider.post(new OnAttendeeLogout()));
        }
    }

    /**
     * Stores the given profile fields (and the extensions, when given) on the attendee server;
     * reports false when not signed in or when the server refuses.
     */
    public void updateAttendeeProfile(final Map<String, String> profile, final Map<String, String> extensions,
                                      final OnFinishListener onFinishListener) {
        ThreadManager.network().run(() -> {
            // The caller's map is copied and left unchanged. An extension value overwrites a
            // profile field with the same key.
            Map<String, String> fields = new HashMap<>(profile);
            if (extensions != null) {
                fields.putAll(extensions);
            }
            // The response is closed on every path; only the status code is used, and the body is
            // ignored.
            try (Response response = profileClient().newCall(new Request.Builder().url(url("profile"))
                    .put(RequestBody.create(new JSONObject(fields).toString(), JSON)).build()).execute()) {
                onFinishListener.onFinish(response.isSuccessful());
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "updateAttendeeProfile", e);
                onFinishListener.onFinish(false);
            }
        });
    }

    /** Saves a profile imported from a social network; a failed import reports false. */
    public OnSocialNetworkProfileListener getOnSocialNetworkProfileListener(Activity activity,
                                                                            final OnFinishListener onFinishListener) {
        return new OnSocialNetworkProfileListener() {
            @Override
            public void onSocialNetworkProfileSuccess(Map<String, String> profile) {
                updateAttendeeProfile(profile, null, onFinishListener);
            }

            @Override
            public void onSocialNetworkProfileFail(String message) {
                onFinishListener.onFinish(false);
            }
        };
    }

    /** No social network is supported here: reports false. */
    public void importPhoto(Activity activity, SocialNetwork source, OnFinishListener onFinishListener) {
        onFinishListener.onFinish(false);
    }

    /** No social network is supported here: reports false. */
    public void importProfile(Activity activity, OnFinishListener onFinishListener) {
        onFinishListener.onFinish(false);
    }

    /** No social network is supported here: reports false. */
    public void importProfileFromSocialNetwork(Activity activity, SocialNetwork source, OnFinishListener onFinishListener) {
        onFinishListener.onFinish(false);
    }

    /**
     * Posts the body to the server's sign-in endpoint {@code path} and stores the attendee and
     * tokens it answers with; true when it did.
     */
    protected boolean signIn(String path, JSONObject body) {
        try (Response response = PLAIN_CLIENT.newCall(new Request.Builder().url(url(path))
                .post(RequestBody.create(body.toString(), JSON)).build()).execute()) {
            if (!response.isSuccessful()) {
                return false;
            }
            JSONObject answer = new JSONObject(response.body().string());
            // This is read before the writes, so a refresh for an attendee already signed in posts
            // no second OnAttendeeLogin.
            boolean wasLoggedIn = isLoggedIn();
            Sync.put(ID, answer.getString("attendee_id"));
            Sync.put(REFRESH_TOKEN, answer.getString("refresh_token"));
            // The value is in seconds and is turned into an absolute time in milliseconds:
            // expires_in 3600 gives now + 3,600,000.
            Sync.put(EXPIRES_AT, System.currentTimeMillis() + answer.getLong("expires_in") * 1000);
            // The token is written last because isLoggedIn looks only at it, so sign-in counts
            // once the rest is stored.
            Sync.put(TOKEN, answer.getString("access_token"));
            if (!wasLoggedIn) {
                Util.runOnUiThread(() -> BusProvider.post(new OnAttendeeLogin()));
            }
            return true;
        } catch (IOException | JSONException | RuntimeException e) {
            Log.e(TAG, "signIn " + path, e);
            return false;
        }
    }

    private static String url(String path) {
        String base = Settings.getString(BASE_URL_SETTING);
        if (base == null) {
            throw new IllegalStateException("No " + BASE_URL_SETTING + " setting");
        }
        // The base works with or without a trailing slash: "x" and "x/" both give "x/auth/login".
        return (base.endsWith("/") ? base : base + "/") + path;
    }

    /** The client of the calls on the attendee's behalf: bearer token, refreshed on a 401. */
    private static synchronized OkHttpClient profileClient() {
        if (sProfileClient == null) {
            sProfileClient = AppHttpClient.appHttpClient(new UserManager(),
                    Product.getInstance().getAppComponent(AppInfoProvider.class), Settings.getString(BASE_URL_SETTING));
        }
        return sProfileClient;
    }
}
