package ch.dunes.util;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The recurrence of a scheduled task or policy: a cycle (mode) and a pattern of the times in the
 * cycle. The pattern is a comma separated list of entries:
 * <ul>
 * <li>0 one-time: empty</li>
 * <li>1 every-minutes: "ss" (second of the minute)</li>
 * <li>2 every-hours: "mm:ss"</li>
 * <li>3 every-days: "HH:mm:ss"</li>
 * <li>4 every-weeks: "D HH:mm:ss", D being the day of the week (1 Sunday .. 7 Saturday)</li>
 * <li>5 every-months: "d HH:mm:ss", d being the day of the month</li>
 * </ul>
 */
public class RecurrencePattern implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int ONE_TIME = 0;
    public static final int EVERY_MINUTES = 1;
    public static final int EVERY_HOURS = 2;
    public static final int EVERY_DAYS = 3;
    public static final int EVERY_WEEKS = 4;
    public static final int EVERY_MONTHS = 5;

    /**
     * Indexed by mode, so each name's position must equal its mode constant.
     */
    private static final String[] CYCLES = { "one-time", "every-minutes", "every-hours", "every-days", "every-weeks",
            "every-months" };

    /**
     * The defaults describe a one-time recurrence with an empty pattern.
     */
    private int mode = ONE_TIME;
    private String pattern = "";

    public RecurrencePattern() {
    }

    /**
     * Checks and keeps the pattern of the given cycle name.
     */
    public RecurrencePattern(String pattern, String cycle) throws ParseException {
        setRecurrencePattern(getCycleAsInt(cycle), pattern);
    }

    /**
     * Checks and keeps the pattern of the given mode.
     */
    public void setRecurrencePattern(int mode, String pattern) throws ParseException {
        if (mode < ONE_TIME || mode > EVERY_MONTHS) {
            throw new ParseException("Unknown recurrence mode " + mode, 0);
        }
        // Parses only to validate, and the result is dropped. The fields change only after this
        // passes, so a failing call leaves the object as it was.
        parsePattern(pattern, mode, TimeZone.getDefault());
        this.mode = mode;
        // A null pattern is stored as empty text.
        this.pattern = pattern == null ? "" : pattern;
    }

    public int getMode() {
        return mode;
    }

    public String getPattern() {
        return pattern;
    }

    public String getCycle() {
        return getCycleAsString(mode);
    }

    /**
     * The mode of a cycle name; one-time for null or an unknown name.
     */
    public static int getCycleAsInt(String cycle) {
        if (cycle != null) {
            for (int i = 0; i < CYCLES.length; i++) {
                // Case and surrounding spaces are ignored, so " Every-Days " gives 3.
                if (CYCLES[i].equalsIgnoreCase(cycle.trim())) {
                    return i;
                }
            }
        }
        return ONE_TIME;
    }

    public static String getCycleAsString(int mode) {
        // Out-of-range modes read as "one-time".
        if (mode < 0 || mode >= CYCLES.length) {
            return CYCLES[ONE_TIME];
        }
        return CYCLES[mode];
    }

    /**
     * Writes the times (Calendars) of the given mode as a pattern.
     */
    public static String formatPattern(List<?> times, int mode) throws ParseException {
        StringBuilder sb = new StringBuilder();
        // One-time mode and null times give an empty pattern, which parsePattern also accepts.
        if (mode == ONE_TIME || times == null) {
            return "";
        }
        for (Object o : times) {
            // Any element that is not a Calendar aborts the whole call, and no partial text is
            // returned.
            if (!(o instanceof Calendar)) {
                throw new ParseException("Not a time: " + o, 0);
            }
            Calendar cal = (Calendar) o;
            if (sb.length() > 0) {
                sb.append(',');
            }
            switch (mode) {
            case EVERY_MINUTES:
                // Fields are read in each Calendar's own time zone.
                sb.append(two(cal.get(Calendar.SECOND)));
                break;
            case EVERY_HOURS:
                sb.append(two(cal.get(Calendar.MINUTE))).append(':').append(two(cal.get(Calendar.SECOND)));
                break;
            case EVERY_DAYS:
                sb.append(time(cal));
                break;
            case EVERY_WEEKS:
                // For example, a Monday at 8:05:00 gives "2 08:05:00".
                sb.append(cal.get(Calendar.DAY_OF_WEEK)).append(' ').append(time(cal));
                break;
            case EVERY_MONTHS:
                // The day of the month is not zero-padded.
                sb.append(cal.get(Calendar.DAY_OF_MONTH)).append(' ').append(time(cal));
                break;
            default:
                throw new ParseException("Unknown recurrence mode " + mode, 0);
            }
        }
        return sb.toString();
    }

    /**
     * Reads a pattern of the given mode into times (Calendars in the time zone, with only the
     * fields of the mode set).
     */
    public static List<Calendar> parsePattern(String pattern, int mode, TimeZone tz) throws ParseException {
        List<Calendar> result = new ArrayList<Calendar>();
        // String.split drops trailing empty entries, so a trailing comma passes. An empty entry
        // between commas fails.
        if (mode == ONE_TIME || pattern == null || pattern.trim().length() == 0) {
            return result;
        }
        // Start of the current entry in the pattern, used for the exception offset. Each step adds
        // the untrimmed entry plus its comma, so in "05,30" the second entry starts at 3.
        int offset = 0;
        for (String entry : pattern.split(",")) {
            String e = entry.trim();
            Calendar cal = Calendar.getInstance(tz);
            // Clears the current time, so fields the mode does not set carry no values from now.
            cal.clear();
            String timePart = e;
            if (mode == EVERY_WEEKS || mode == EVERY_MONTHS) {
                // The day ends at the first space. Extra spaces before the time are trimmed.
                int space = e.indexOf(' ');
                if (space < 0) {
                    throw new ParseException("Missing day in '" + e + "'", offset);
                }
                int day = number(e.substring(0, space), offset);
                if (mode == EVERY_WEEKS) {
                    check(day, 1, 7, e, offset);
                    cal.set(Calendar.DAY_OF_WEEK, day);
                } else {
                    // 31 is accepted for any month, because only the 1..31 range is checked.
                    check(day, 1, 31, e, offset);
                    cal.set(Calendar.DAY_OF_MONTH, day);
                }
                timePart = e.substring(space + 1).trim();
            }
            String[] parts = timePart.split(":");
            // Minutes mode takes one part, hours two, and days, weeks and months three.
            int expected = mode == EVERY_MINUTES ? 1 : mode == EVERY_HOURS ? 2 : 3;
            if (parts.length != expected) {
                throw new ParseException("Bad time '" + timePart + "' for mode " + mode, offset);
            }
            // Parts are taken as hour, minute, second, skipping those the mode lacks, so the last
            // part is always the second.
            int i = 0;
            if (expected == 3) {
                int h = number(parts[i++], offset);
                check(h, 0, 23, e, offset);
                cal.set(Calendar.HOUR_OF_DAY, h);
            }
            if (expected >= 2) {
                int m = number(parts[i++], offset);
                check(m, 0, 59, e, offset);
                cal.set(Calendar.MINUTE, m);
            }
            int s = number(parts[i], offset);
            check(s, 0, 59, e, offset);
            cal.set(Calendar.SECOND, s);
            result.add(cal);
            offset += entry.length() + 1;
        }
        return result;
    }

    private static int number(String s, int offset) throws ParseException {
        try {
            // Spaces around each number are allowed.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new ParseException("Not a number: '" + s + "'", offset);
        }
    }

    private static void check(int value, int min, int max, String entry, int offset) throws ParseException {
        if (value < min || value > max) {
            throw new ParseException("Value " + value + " out of range in '" + entry + "'", offset);
        }
    }

    private static String time(Calendar cal) {
        return two(cal.get(Calendar.HOUR_OF_DAY)) + ':' + two(cal.get(Calendar.MINUTE)) + ':' + two(cal.get(Calendar.SECOND));
    }

    private static String two(int v) {
        // Pads to two digits. Values of 10 or more are written unchanged.
        return v < 10 ? "0" + v : String.valueOf(v);
    }
}
