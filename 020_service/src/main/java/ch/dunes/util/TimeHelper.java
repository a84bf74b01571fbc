package ch.dunes.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats dates and durations for display and logs.
 */
public final class TimeHelper {

    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String LOG_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    private TimeHelper() {
    }

    /**
     * Formats a date as "yyyy-MM-dd HH:mm:ss"; null gives an empty text.
     */
    public static String formatDate(Date date) {
        if (date == null) {
            return "";
        }
        // A new format is made on each call because SimpleDateFormat instances are not
        // thread-safe. It uses the default time zone.
        return new SimpleDateFormat(DATE_PATTERN).format(date);
    }

    /**
     * Formats a time in milliseconds as "yyyy-MM-dd HH:mm:ss.SSS".
     */
    public static String formatLogDate(long time) {
        return new SimpleDateFormat(LOG_DATE_PATTERN).format(new Date(time));
    }

    /**
     * Formats a duration as "1h 02m 03s" (with " 004ms" when showMillis). Without leading zeros
     * the leading zero units are left out.
     */
    public static String formatDuration(long millis, boolean showMillis, boolean showLeadingZeros) {
        boolean negative = millis < 0;
        long rest = Math.abs(millis);
        long ms = rest % 1000;
        rest /= 1000;
        long s = rest % 60;
        rest /= 60;
        long m = rest % 60;
        rest /= 60;
        // Hours wrap at 24, and whole days go to d. For example, 93784004 ms gives "1d 02h 03m 04s
        // 004ms".
        long h = rest % 24;
        long d = rest / 24;
        StringBuilder sb = new StringBuilder();
        if (negative) {
            sb.append('-');
        }
        // Once a unit is written, all smaller units follow zero-padded. Before that, zero units
        // are left out. So 65000 ms gives "1m 05s", or "0d 00h 01m 05s" with leading zeros.
        boolean started = showLeadingZeros;
        if (d > 0 || started) {
            sb.append(d).append("d ");
            started = true;
        }
        if (h > 0 || started) {
            sb.append(started ? pad(h, 2) : String.valueOf(h)).append("h ");
            started = true;
        }
        if (m > 0 || started) {
            sb.append(started ? pad(m, 2) : String.valueOf(m)).append("m ");
            started = true;
        }
        // Seconds are always written, so zero gives "0s".
        sb.append(started ? pad(s, 2) : String.valueOf(s)).append('s');
        if (showMillis) {
            sb.append(' ').append(pad(ms, 3)).append("ms");
        }
        return sb.toString();
    }

    private static String pad(long value, int width) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder();
        // Never truncates, so longer values stay whole.
        for (int i = s.length(); i < width; i++) {
            sb.append('0');
        }
        return sb.append(s).toString();
    }
}
