package ch.dunes.model.dunes;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ch.dunes.util.RecurrencePattern;

/**
 * A policy item that fires on a schedule. The cycle is one of "one-time", "every-minutes",
 * "every-hours", "every-days", "every-weeks", "every-months"; the pattern is a comma separated
 * list of times within the cycle: "ss", "mm:ss", "HH:mm:ss", "D HH:mm:ss" (D = day of week,
 * 1 = Sunday), "d HH:mm:ss" (day of month), or "yyyy-MM-dd HH:mm:ss" for one-time.
 */
public class PolicyItemSchedule extends PolicyItem {

    private static final long serialVersionUID = 1L;

    private final String cycle;
    private final String pattern;
    private final String timezoneID;
    /**
     * One int array per pattern entry. Its length is fixed by the cycle: 6 for one-time, 1 for
     * minutes, 2 for hours, 3 for days, 4 for weeks and months.
     */
    private final List<int[]> times;
    private Date nextExecutionTime;
    private Date lastExecutionTime;

    public PolicyItemSchedule(String tag, String cycle, String pattern, String timezoneID) throws ParseException {
        super(tag);
        this.cycle = cycle != null ? cycle : "one-time";
        this.pattern = pattern;
        this.timezoneID = timezoneID;
        this.times = parse(this.cycle, pattern);
        // Computed strictly after construction time. A one-time date already past gives null, and
        // tryExecute then always returns 0.
        this.nextExecutionTime = computeNext(new Date());
    }

    public String getCycle() {
        return cycle;
    }

    /**
     * The cycle as its numeric mode.
     */
    public int getMode() {
        return RecurrencePattern.getCycleAsInt(cycle);
    }

    public String getPattern() {
        return pattern;
    }

    public String getTimezoneID() {
        return timezoneID;
    }

    public Date getNextExecutionTime() {
        return nextExecutionTime;
    }

    public Date getLastExecutionTime() {
        return lastExecutionTime;
    }

    /**
     * Checks the schedule against the clock: 0 when it is not time yet, 1 when the item must run
     * now and stays scheduled, -1 when it must run now for the last time.
     */
    public synchronized int tryExecute() {
        Date now = new Date();
        // A null next time means the schedule is exhausted and the item never runs again.
        if (nextExecutionTime == null || now.before(nextExecutionTime)) {
            return 0;
        }
        lastExecutionTime = now;
        // The next time is computed from now, not from the old next time. Occurrences missed
        // between polls collapse into this single run.
        nextExecutionTime = computeNext(now);
        return nextExecutionTime == null ? -1 : 1;
    }

    private TimeZone getTimeZone() {
        // A null or empty id uses the JVM default zone.
        return timezoneID != null && timezoneID.length() > 0 ? TimeZone.getTimeZone(timezoneID) : TimeZone.getDefault();
    }

    /**
     * The first time of the pattern strictly after the given date, or null when there is none.
     */
    private Date computeNext(Date after) {
        Date best = null;
        for (int[] time : times) {
            Date candidate = nextFor(time, after);
            if (candidate != null && (best == null || candidate.before(best))) {
                best = candidate;
            }
        }
        return best;
    }

    private Date nextFor(int[] t, Date after) {
        Calendar cal = Calendar.getInstance(getTimeZone());
        cal.setTime(after);
        cal.set(Calendar.MILLISECOND, 0);
        int unit;
        if ("one-time".equals(cycle)) {
            // Months in the pattern are 1-based and Calendar's are 0-based, so month 3 is stored
            // as index 2.
            cal.set(t[0], t[1] - 1, t[2], t[3], t[4], t[5]);
            // Once the one-time instant has passed, the result is null and the schedule ends.
            return cal.getTime().after(after) ? cal.getTime() : null;
        } else if ("every-minutes".equals(cycle)) {
            cal.set(Calendar.SECOND, t[0]);
            unit = Calendar.MINUTE;
        } else if ("every-hours".equals(cycle)) {
            cal.set(Calendar.MINUTE, t[0]);
            cal.set(Calendar.SECOND, t[1]);
            unit = Calendar.HOUR_OF_DAY;
        } else if ("every-days".equals(cycle)) {
            cal.set(Calendar.HOUR_OF_DAY, t[0]);
            cal.set(Calendar.MINUTE, t[1]);
            cal.set(Calendar.SECOND, t[2]);
            unit = Calendar.DAY_OF_MONTH;
        } else if ("every-weeks".equals(cycle)) {
            // Calendar numbers days of the week with 1 = Sunday. The day is set within the current
            // week, and whole weeks are added afterwards.
            cal.set(Calendar.DAY_OF_WEEK, t[0]);
            cal.set(Calendar.HOUR_OF_DAY, t[1]);
            cal.set(Calendar.MINUTE, t[2]);
            cal.set(Calendar.SECOND, t[3]);
            unit = Calendar.WEEK_OF_YEAR;
        } else {
            // The day of month is clamped to the month's length, so day 31 fires on the 30th in a
            // 30-day month.
            cal.set(Calendar.DAY_OF_MONTH, Math.min(t[0], cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
            cal.set(Calendar.HOUR_OF_DAY, t[1]);
            cal.set(Calendar.MINUTE, t[2]);
            cal.set(Calendar.SECOND, t[3]);
            unit = Calendar.MONTH;
        }
        // Whole units are added until the time is strictly after `after`. Example: every-hours
        // "15:00" checked at 10:20 first gives 10:15, then 11:15.
        while (!cal.getTime().after(after)) {
            cal.add(unit, 1);
            if (unit == Calendar.MONTH) {
                // After each month step the day is set again. Without this, a day 31 clamped to 30
                // would stay at 30 in the following 31-day months.
                cal.set(Calendar.DAY_OF_MONTH, Math.min(t[0], cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
            }
        }
        return cal.getTime();
    }

    private static List<int[]> parse(String cycle, String pattern) throws ParseException {
        List<int[]> result = new ArrayList<int[]>();
        if (pattern == null || pattern.trim().length() == 0) {
            throw new ParseException("Empty schedule pattern for cycle '" + cycle + "'", 0);
        }
        int expected;
        if ("one-time".equals(cycle)) {
            expected = 6;
        } else if ("every-minutes".equals(cycle)) {
            expected = 1;
        } else if ("every-hours".equals(cycle)) {
            expected = 2;
        } else if ("every-days".equals(cycle)) {
            expected = 3;
        } else if ("every-weeks".equals(cycle) || "every-months".equals(cycle)) {
            expected = 4;
        } else {
            throw new ParseException("Unknown schedule cycle '" + cycle + "'", 0);
        }
        int offset = 0;
        for (String entry : pattern.split(",")) {
            // Each entry is split on whitespace, colons and dashes, so "yyyy-MM-dd HH:mm:ss"
            // yields six numbers. Values are not range checked here.
            String[] parts = entry.trim().split("[\\s:\\-]+");
            if (parts.length != expected) {
                throw new ParseException("Wrong schedule pattern '" + entry + "' for cycle '" + cycle + "'", offset);
            }
            int[] values = new int[expected];
            for (int i = 0; i < expected; i++) {
                try {
                    values[i] = Integer.parseInt(parts[i]);
                } catch (NumberFormatException e) {
                    throw new ParseException("Wrong schedule pattern '" + entry + "'", offset);
                }
            }
            result.add(values);
            // The error offset points at the start of the entry within the pattern; the +1 skips
            // the comma.
            offset += entry.length() + 1;
        }
        return result;
    }
}
