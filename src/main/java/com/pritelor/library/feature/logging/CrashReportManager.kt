package com.pritelor.library.feature.logging

import io.sentry.Sentry

/**
 * Attributes attached to the crash reports: Sentry tags on the current scope, so every report
 * Sentry makes from then on carries them. They take effect once the app has initialised Sentry
 * (with a DSN, in global hub mode as SentryAndroid does); while Sentry is off, they are dropped
 * like the reports.
 */
class CrashReportManager {
    /**
     * Setting the same key again replaces its value; Sentry tags hold strings.
     */
    fun setAttribute(key: String, value: String) = Sentry.setTag(key, value)

    /**
     * Reports made after this no longer carry the tag.
     */
    fun clearAttribute(key: String) = Sentry.removeTag(key)
}
