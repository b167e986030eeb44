/*
 * Converts feed dates to one stored text form and back. Feed text is matched as ISO 8601 or else
 * parsed as RFC 822, then written in UTC; stored text is written and read with the same UTC
 * pattern. formatRelative turns a Date into the platform's relative phrase. A new SimpleDateFormat
 * is made for every call.
 */
package com.ixlerel.dev18147.app822807;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dates are stored as "yyyy-MM-dd HH:mm:ss" in UTC, a text that sorts as time does.
 */
final class DateUtils {

    private static final String STORED = "yyyy-MM-dd HH:mm:ss";
    /**
     * ISO 8601: date, optional time with optional seconds and fraction, optional Z or offset.
     */
    private static final Pattern ISO = Pattern.compile(
            "(\\d{4}-\\d\\d-\\d\\d)(?:[T ](\\d\\d:\\d\\d)(:\\d\\d)?(?:[.,]\\d+)?)?(Z|[+-]\\d\\d:?\\d\\d)?");

    private DateUtils() {
    }

    /**
     * A fresh instance each time because SimpleDateFormat is not thread-safe. Locale.US makes
     * month and day names parse in English whatever the device language.
     */
    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * Parse errors become null. DateFormat.parse(String) may stop before the end of the text, so
     * trailing text after a valid date is ignored.
     */
    private static Date parse(String pattern, String text) {
        try {
            return format(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    static String getCurrentDate() {
        return format(STORED).format(new Date());
    }

    /**
     * Reads the stored form; null when text is null or unparsable.
     */
    static Date parseDate(String text) {
        // Null passes through as null.
        return text == null ? null : parse(STORED, text);
    }

    static String formatRelative(Date date, Date now) {
        // Differences are expressed in units no smaller than minutes.
        return android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(),
                android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * Turns a feed date, RFC 822 (RSS) or ISO 8601 (Atom, RDF), into the stored form; "" when
     * unparsable. Example: "Tue, 02 Jan 2024 10:00:00 +0100" and "2024-01-02T09:00:00Z" both
     * give "2024-01-02 09:00:00".
     */
    static String toStoredDate(String text) {
        text = text.trim();
        Date date = null;
        Matcher iso = ISO.matcher(text);
        if (iso.matches()) {
            // The zone becomes an RFC 822 offset for the Z pattern: "Z" or no zone gives "+0000",
            // so an ISO time without a zone is read as UTC, and "+05:30" gives "+0530".
            String zone = iso.group(4) == null || iso.group(4).equals("Z") ? "+0000" : iso.group(4).replace(":", "");
            // A missing time becomes 00:00 and missing seconds ":00"; the regex has already
            // dropped any fraction. Example: a date with "T09:00+01:00" gives "09:00:00+0100",
            // stored as 08:00:00 on that day.
            date = parse("yyyy-MM-dd HH:mm:ssZ", iso.group(1) + " " + (iso.group(2) == null ? "00:00" : iso.group(2))
                    + (iso.group(3) == null ? ":00" : iso.group(3)) + zone);
        } else {
            // RFC 822, with the day name dropped and seconds optional.
            text = text.replaceFirst("^[A-Za-z]+,\\s*", "");
            // Day names are dropped before this, so only the day, month, year, time and an offset
            // such as +0100 remain.
            date = parse("d MMM yyyy HH:mm:ss Z", text);
            // Second try for times given without seconds.
            if (date == null) {
                date = parse("d MMM yyyy HH:mm Z", text);
            }
        }
        // Empty rather than null, so the result can be put straight into a text column.
        return date == null ? "" : format(STORED).format(date);
    }
}
