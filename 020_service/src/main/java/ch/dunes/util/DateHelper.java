package ch.dunes.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads dates typed in a natural way.
 */
public final class DateHelper {

    private static final String[] FORMATS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
            "dd.MM.yyyy HH:mm:ss", "dd.MM.yyyy HH:mm", "dd.MM.yyyy", "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy HH:mm",
            "MM/dd/yyyy", "HH:mm:ss", "HH:mm" };

    /**
     * Optional "in", '+' or '-', a number, a unit with optional plural 's', then optional "ago".
     * Backtracking lets "m" match minutes while "month" still matches as a whole.
     */
    private static final Pattern RELATIVE = Pattern.compile(
            "^(in\\s+|\\+|-)?\\s*(\\d+)\\s*(second|sec|s|minute|min|m|hour|h|day|d|week|w|month|year|y)s?(\\s+ago)?$");

    private DateHelper() {
    }

    /**
     * The date meant by the text, relative to refDate (now when null): "now", "today",
     * "tomorrow", "yesterday", "in 3 days", "+2h", "-1 week", "5 minutes ago", or a date in one of
     * the usual formats (a time alone is taken on the reference day). Null when the text is not
     * understood.
     */
    public static Date naturalInputDate(String input, Date refDate) {
        if (input == null) {
            return null;
        }
        Date ref = refDate != null ? refDate : new Date();
        String text = input.trim().toLowerCase();
        Calendar cal = Calendar.getInstance();
        cal.setTime(ref);
        if (text.equals("now")) {
            return cal.getTime();
        }
        // Whole days start at midnight of the reference day, in the default time zone.
        if (text.equals("today") || text.equals("tomorrow") || text.equals("yesterday")) {
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            if (text.equals("tomorrow")) {
                cal.add(Calendar.DAY_OF_MONTH, 1);
            } else if (text.equals("yesterday")) {
                cal.add(Calendar.DAY_OF_MONTH, -1);
            }
            return cal.getTime();
        }
        Matcher m = RELATIVE.matcher(text);
        if (m.matches()) {
            int amount = Integer.parseInt(m.group(2));
            // A leading '-' or a trailing "ago" makes the amount negative. Both together negate
            // only once, so "-2 days ago" is still two days back.
            if ("-".equals(m.group(1)) || m.group(4) != null) {
                amount = -amount;
            }
            cal.add(field(m.group(3)), amount);
            return cal.getTime();
        }
        // Longer formats come first because parsing stops at the end of a pattern and ignores the
        // rest. Trying "yyyy-MM-dd" first would drop the time of a full timestamp.
        for (String format : FORMATS) {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            // Non-lenient: month 13 or day 32 is rejected instead of rolling over.
            sdf.setLenient(false);
            try {
                // The original case is used here; the formats hold only digits and separators.
                Date parsed = sdf.parse(input.trim());
                if (!format.startsWith("HH")) {
                    return parsed;
                }
                // A time alone parses onto the epoch day. Only its hour, minute and second are
                // copied onto the reference day.
                Calendar time = Calendar.getInstance();
                time.setTime(parsed);
                cal.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
                cal.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
                cal.set(Calendar.SECOND, time.get(Calendar.SECOND));
                cal.set(Calendar.MILLISECOND, 0);
                return cal.getTime();
            } catch (ParseException e) {
                // try the next format
            }
        }
        // Null for anything else, including empty or blank text.
        return null;
    }

    private static int field(String unit) {
        if (unit.startsWith("s")) {
            return Calendar.SECOND;
        }
        // "m" alone means minutes. "month" fails both tests and reaches MONTH below.
        if (unit.equals("m") || unit.startsWith("min")) {
            return Calendar.MINUTE;
        }
        if (unit.startsWith("h")) {
            return Calendar.HOUR_OF_DAY;
        }
        if (unit.startsWith("d")) {
            return Calendar.DAY_OF_MONTH;
        }
        if (unit.startsWith("w")) {
            return Calendar.WEEK_OF_YEAR;
        }
        if (unit.startsWith("month")) {
            return Calendar.MONTH;
        }
        // Only "year" and "y" are left here.
        return Calendar.YEAR;
    }
}
