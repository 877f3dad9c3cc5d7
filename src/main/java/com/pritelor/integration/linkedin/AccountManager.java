package com.pritelor.integration.linkedin;

import android.content.Context;
import android.content.SharedPreferences;

import com.pritelor.integration.linkedin.data.LinkedInAccount;

/**
 * The signed-in LinkedIn account and the scope it was granted, in the SharedPreferences "linkedin".
 */
public class AccountManager {

    private static final String USER_ID = "user_id";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String REFRESH_TOKEN = "refresh_token";
    private static final String ACCESS_TOKEN_EXPIRE_TIME = "access_token_expire_time";
    private static final String AUTHORIZED_SCOPE = "authorized_scope";

    private final SharedPreferences preferences;

    public AccountManager(Context context) {
        // Every instance uses the one "linkedin" file, so each AccountManager reads the same
        // stored account.
        preferences = context.getSharedPreferences("linkedin", Context.MODE_PRIVATE);
    }

    /** The stored account, or null when there is none. */
    public LinkedInAccount getAccount() {
        // USER_ID alone marks an account. Other fields that are missing read as null, or 0 for the
        // expire time.
        if (!preferences.contains(USER_ID)) {
            return null;
        }
        return new LinkedInAccount(preferences.getString(USER_ID, null), preferences.getString(ACCESS_TOKEN, null),
                preferences.getString(REFRESH_TOKEN, null), preferences.getLong(ACCESS_TOKEN_EXPIRE_TIME, 0));
    }

    /** Stores the account; null removes it (the authorized scope stays). */
    public void setAccount(LinkedInAccount account) {
        SharedPreferences.Editor editor = preferences.edit();
        if (account == null) {
            editor.remove(USER_ID).remove(ACCESS_TOKEN).remove(REFRESH_TOKEN).remove(ACCESS_TOKEN_EXPIRE_TIME);
        } else {
            // putString with a null user id removes the key, so getAccount then returns null.
            editor.putString(USER_ID, account.getUserId())
                    .putString(ACCESS_TOKEN, account.getAccessToken())
                    .putString(REFRESH_TOKEN, account.getRefreshToken())
                    .putLong(ACCESS_TOKEN_EXPIRE_TIME, account.getAccessTokenExpireTime());
        }
        // apply() writes in the background, and getAccount sees the change at once.
        editor.apply();
    }

    /** The space-separated scope the stored account was granted, or null. */
    public String getAuthorizedScope() {
        return preferences.getString(AUTHORIZED_SCOPE, null);
    }

    public void setAuthorizedScope(String scope) {
        // A null scope removes the key, so getAuthorizedScope returns null.
        preferences.edit().putString(AUTHORIZED_SCOPE, scope).apply();
    }
}
