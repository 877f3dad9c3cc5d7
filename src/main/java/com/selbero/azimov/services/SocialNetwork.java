package com.selbero.azimov.services;

/** A social network a profile or photo can be imported from; its text is its lower-case name. */
public enum SocialNetwork {
    LINKEDIN;

    @Override
    public String toString() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
