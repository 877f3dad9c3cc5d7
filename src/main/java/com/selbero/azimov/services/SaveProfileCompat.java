package com.selbero.azimov.services;

/** Kept for callers that hand one in; profile saving itself is {@link AttendeeApi#updateAttendeeProfile}. */
public class SaveProfileCompat {
}
