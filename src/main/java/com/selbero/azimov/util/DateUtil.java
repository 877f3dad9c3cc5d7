package com.selbero.azimov.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as UTC ISO text, the form the databases store them in, e.g. "2024-05-01T09:30:00.000Z".
 * Stored values compare in time order as text only when all use this one form.
 */
public final class DateUtil {

    public static final String UTC_ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private DateUtil() {
    }

    /**
     * A new format on each call, since SimpleDateFormat is not thread-safe. The UTC zone makes the
     * literal 'Z' in the text true.
     */
    private static SimpleDateFormat utcIsoFormat() {
        SimpleDateFormat format = new SimpleDateFormat(UTC_ISO_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** Milliseconds since the epoch of a UTC ISO text, or 0 when it is null or not in that form. */
    public static long parseUtcIsoString(String text) {
        try {
            // Example: "1970-01-01T00:00:01.000Z" gives 1000. Text that fails to parse returns 0,
            // the same as the epoch itself.
            return text == null ? 0 : utcIsoFormat().parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static class DateBuilder {

        private final Date mDate;

        private DateBuilder(Date date) {
            mDate = date;
        }

        public static DateBuilder withDate(Date date) {
            return new DateBuilder(date);
        }

        public String getUtcIsoString() {
            return utcIsoFormat().format(mDate);
        }
    }
}
