package ch.dunes.model.task;

import ch.dunes.util.RecurrencePattern;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Computes the runs of scheduled tasks.
 */
public class TaskHelper {

    private TaskHelper() {
    }

    /**
     * The next run of a task from now (and not before its execution date), following its
     * recurrence; null when the task has no run left (a one-time run in the past, or a next run
     * after the recurrence end date).
     */
    public static Date getNextExecutionDateFromNow(Task task) throws ParseException {
        Date now = new Date();
        Date from = now;
        // Counting starts at the execution date while it is still in the future, so no run comes
        // before it.
        if (task.getExecutionDate() != null && task.getExecutionDate().after(now)) {
            from = task.getExecutionDate();
        }
        int mode = RecurrencePattern.getCycleAsInt(task.getRecurrenceCycle());
        Date next;
        if (mode == RecurrencePattern.ONE_TIME) {
            // A one-time run at exactly now still counts.
            next = task.getExecutionDate() != null && !task.getExecutionDate().before(now) ? task.getExecutionDate() : null;
        } else {
            // Pattern times are read and matched in the server's default time zone.
            TimeZone tz = TimeZone.getDefault();
            List<Calendar> times = RecurrencePattern.parsePattern(task.getRecurrencePattern(), mode, tz);
            next = null;
            for (Calendar time : times) {
                Date candidate = nextOccurrence(time, mode, from, tz);
                // With several times in the pattern, the earliest next date wins.
                if (candidate != null && (next == null || candidate.before(next))) {
                    next = candidate;
                }
            }
        }
        // A run that falls exactly on the end date is still returned.
        if (next != null && task.getRecurrenceEndDate() != null && next.after(task.getRecurrenceEndDate())) {
            return null;
        }
        return next;
    }

    /**
     * The first date at or after from that matches the time of the pattern.
     */
    private static Date nextOccurrence(Calendar time, int mode, Date from, TimeZone tz) {
        Calendar c = Calendar.getInstance(tz);
        c.setTime(from);
        // The milliseconds are cleared, so a time matching the current second but earlier in it
        // counts as passed. For example, from 10:00:00.500 with a pattern at 10:00:00 gives the
        // next period.
        c.set(Calendar.MILLISECOND, 0);
        switch (mode) {
        case RecurrencePattern.EVERY_MINUTES:
            c.set(Calendar.SECOND, time.get(Calendar.SECOND));
            if (c.getTime().before(from)) {
                c.add(Calendar.MINUTE, 1);
            }
            return c.getTime();
        case RecurrencePattern.EVERY_HOURS:
            // For example, from 10:40 with a pattern at minute 15 gives 10:15, which has passed,
            // so the result is 11:15.
            c.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
            c.set(Calendar.SECOND, time.get(Calendar.SECOND));
            if (c.getTime().before(from)) {
                c.add(Calendar.HOUR_OF_DAY, 1);
            }
            return c.getTime();
        case RecurrencePattern.EVERY_DAYS:
            setTime(c, time);
            if (c.getTime().before(from)) {
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
            return c.getTime();
        case RecurrencePattern.EVERY_WEEKS:
            setTime(c, time);
            // The shift may be negative. For example, a pattern on Monday (2) from a Thursday (5)
            // gives -3, back to this week's Monday; if that has passed, 7 days are added.
            int shift = time.get(Calendar.DAY_OF_WEEK) - c.get(Calendar.DAY_OF_WEEK);
            c.add(Calendar.DAY_OF_MONTH, shift);
            if (c.getTime().before(from)) {
                c.add(Calendar.DAY_OF_MONTH, 7);
            }
            return c.getTime();
        case RecurrencePattern.EVERY_MONTHS:
            int day = time.get(Calendar.DAY_OF_MONTH);
            // Thirteen months cover the current month plus a full year, so a day that exists in at
            // least one month is always found. Day 31 from 1 February gives 31 March.
            for (int i = 0; i < 13; i++) {
                Calendar m = (Calendar) c.clone();
                // Moving to day 1 before adding months avoids the calendar clamping 31 January
                // plus one month to February.
                m.set(Calendar.DAY_OF_MONTH, 1);
                m.add(Calendar.MONTH, i);
                // Months too short for the day are skipped, not moved to their last day.
                if (day > m.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                    continue;
                }
                m.set(Calendar.DAY_OF_MONTH, day);
                setTime(m, time);
                if (!m.getTime().before(from)) {
                    return m.getTime();
                }
            }
            return null;
        default:
            return null;
        }
    }

    private static void setTime(Calendar c, Calendar time) {
        c.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        c.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        c.set(Calendar.SECOND, time.get(Calendar.SECOND));
    }
}
