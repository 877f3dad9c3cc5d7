package com.selbero.azimov.services;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.otto.BusProvider;

/**
 * An attendee API whose attendees sign in on an identity provider's page
 * ({@link #getSignInUrl()}, opened with the query {@code redirect_uri}). The provider sends the
 * browser to {@link #getCallbackUrl()} with {@code token} (a JWT), {@code user_id} and
 * {@code expires_in} (seconds); they are stored in {@link Sync} as the attendee's token and as
 * {@code external_token}/{@code external_user_id}.
 */
public abstract class AttendeeApiWithExternalAuth extends AttendeeApi {

    public static final String EXTERNAL_TOKEN = "external_token";
    public static final String EXTERNAL_USER_ID = "external_user_id";

    protected abstract String getSignInUrl();

    protected abstract String getCallbackUrl();

    /** Shows the provider's page in a dialog; cancelling reports null. */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void login(Activity activity, final OnFinishListener onFinishListener) {
        final Dialog dialog = new Dialog(activity);
        WebView page = new WebView(activity);
        page.getSettings().setJavaScriptEnabled(true);
        page.setWebViewClient(new WebViewClient() {
            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This is a prefix match, so the callback URL with any query counts. Other URLs
                // load normally in the page.
                if (!url.startsWith(getCallbackUrl())) {
                    return false;
                }
                // Dismissing doesn't fire the cancel listener, so the listener is called once:
                // here, or with null on cancel.
                dialog.dismiss();
                boolean success = signedIn(Uri.parse(url));
                if (onFinishListener != null) {
                    onFinishListener.onFinish(success);
                }
                // Returning true keeps the WebView from loading the callback URL itself.
                return true;
            }
        });
        dialog.setContentView(page);
        // Null rather than false tells callers that the attendee backed out.
        dialog.setOnCancelListener(d -> {
            if (onFinishListener != null) {
                onFinishListener.onFinish(null);
            }
        });
        // The sign-in URL's own query is kept, and redirect_uri is appended encoded.
        page.loadUrl(Uri.parse(getSignInUrl()).buildUpon()
                .appendQueryParameter("redirect_uri", getCallbackUrl()).build().toString());
        dialog.show();
    }

    private boolean signedIn(Uri callback) {
        String token = callback.getQueryParameter("token");
        String userId = callback.getQueryParameter("user_id");
        // If token or user_id is missing, nothing is stored.
        if (token == null || userId == null) {
            return false;
        }
        Sync.put(EXTERNAL_TOKEN, token);
        Sync.put(EXTERNAL_USER_ID, userId);
        Sync.put(ID, userId);
        // expires_in is in seconds: 900 gives now + 900,000 ms.
        Sync.put(EXPIRES_AT, System.currentTimeMillis() + Long.parseLong(callback.getQueryParameter("expires_in")) * 1000);
        // The token is written last, as in signIn, because isLoggedIn looks only at it.
        Sync.put(TOKEN, token);
        // This runs on the UI thread from shouldOverrideUrlLoading, which satisfies the bus. It is
        // posted on every sign-in, even when the attendee was already signed in.
        BusProvider.post(new OnAttendeeLogin());
        return true;
    }

    /**
     * The sign-in can't be renewed without the provider's page: an expired one
     * ({@link #needsRefresh()}) signs the attendee out and reports false; a valid one reports true.
     * The attendee server is not called.
     */
    @Override
    public void autoLogin(OnFinishListener onFinishListener, boolean force) {
        // The force flag is ignored, and the listener is called on the caller's thread before this
        // returns.
        if (needsRefresh()) {
            logout();
        }
        onFinishListener.onFinish(isLoggedIn());
    }

    @Override
    public void logout() {
        // These are cleared before super.logout, so they are gone by the time OnAttendeeLogout
        // subscribers run.
        Sync.put(EXTERNAL_TOKEN, null);
        Sync.put(EXTERNAL_USER_ID, null);
        super.logout();
    }
}
