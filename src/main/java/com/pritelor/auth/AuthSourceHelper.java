package com.pritelor.auth;

/** Tells where the attendee signs in, e.g. "eventbase", "proxy" or "oauth". */
public interface AuthSourceHelper {
    /**
     * The value names the sign-in source; which names occur is up to each implementation.
     */
    String getAuthSource();
}
