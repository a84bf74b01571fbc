/*
 * A Tapestry component that renders the recurrence editor as HTML and turns the submitted fields
 * back into a RecurrencePattern. The static saveValuesFromRequest reads the form and stores the
 * result on a ScheduleFormFields. It records per-row error messages and the validity flag there as
 * well. renderComponent resets that flag, parses the stored pattern back into Calendars and writes
 * six blocks, one per recurrence mode, pre-filled from the pattern. Both sides must agree on field
 * names. A name is the "rcrrnc_" prefix, a field type, the block's mode digit and the row index;
 * for example, "rcrrnc_seconds10" is the seconds of row 0 in mode 1.
 */
package ch.dunes.vso.web.webform.components.editors;

import ch.dunes.util.RecurrencePattern;
import ch.dunes.vso.web.Util;
import ch.dunes.vso.web.UtilDate;
import ch.dunes.vso.web.webform.ScheduleFormFields;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.tapestry.AbstractComponent;
import org.apache.tapestry.IForm;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.annotations.InjectObject;
import org.apache.tapestry.annotations.Parameter;
import org.apache.tapestry.engine.IEngineService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Recurrence extends AbstractComponent {
    private static final Logger log = LoggerFactory.getLogger(Recurrence.class);


    /**
     * Prepended to every form field name written here and to every name read back, so that the
     * names stay apart from other fields on the page.
     */
    private static final String PREFIX = "rcrrnc_";

    public static final String MessageInvalidDate = "Please enter a valid date.";
    public static final String MessageInvalidHours = "Please enter a valid hour.";
    public static final String MessageInvalidMinutes = "Please enter a valid value in minutes.";
    public static final String MessageInvalidSeconds = "Please enter a valid value in seconds.";

    /**
     * Label of each select option; the array index is the option value and the recurrence mode, 0
     * to 5.
     */
    String[] optionText = { "One time only", "Every minute", "Every hour", "Every day", "Every week", "Every month" };


    @InjectObject("service:tapestry.globals.HttpServletRequest")
    public abstract HttpServletRequest getRequest();

    @InjectObject("engine-service:asset")
    public abstract IEngineService getAssetService();


    @Parameter(name = "scheduleFormFields", required = false)
    public abstract ScheduleFormFields getScheduleFormFields();

    public abstract void setScheduleFormFields(ScheduleFormFields scheduleFormFields);


    /**
     * An empty string yields 0 instead of making Integer.parseInt throw; any other non-numeric
     * text still throws NumberFormatException.
     */
    private static int toInteger(String val) {
        if (val.length() == 0)
            return 0;
        int n = Integer.parseInt(val);
        return n;
    }

    /**
     * Builds one Calendar per checked row of the chosen mode, formats the list into a pattern
     * string and stores the pattern on scheduleFormFields. Invalid fields get a default value, a
     * message for their row and a false validity flag, and the row is still added.
     */
    public static void saveValuesFromRequest(HttpServletRequest request, IRequestCycle cycle, ScheduleFormFields scheduleFormFields) {
        RecurrencePattern p = new RecurrencePattern();
        List list = new Vector();
        // Clears the messages of the previous submit, so that only this submit's errors are
        // rendered.
        scheduleFormFields.reinitializeRecurrenceErrorMessages();
        int mode = 0;
        // The select's value is the mode digit that the rest of the field names use, e.g. "2"
        // leads to reading "checkbox20".."checkbox22".
        int type = Integer.parseInt(getParameterWithoutPrefix("recurrenceType", request));
        // One calendar starts at the current date and time and is shared by all rows. Each row
        // overwrites only the fields its mode uses, so the other fields keep the current time.
        Calendar cal = Calendar.getInstance();

        boolean isSubPatternDefined = false;
        switch (type) {
        case 0:
            // ONE_TIME
            mode = 0;
            break;
        case 1:
            // MINUTE
            mode = 1;
            // At most three rows, matching the three rows that renderComponent writes per block.
            for (int i = 0; i < 3; i++) {
                String c = getParameterWithoutPrefix("checkbox1" + i, request);
                // An unchecked checkbox is not sent at all, so a null value means the row is
                // skipped.
                if (c != null && c.equals("on")) {
                    isSubPatternDefined = true;

                    String mp = getParameterWithoutPrefix("seconds1" + i, request);
                    if (UtilDate.isSecondOrMinute(mp)) {
                        cal.set(Calendar.SECOND, toInteger(mp));
                    } else {
                        cal.set(Calendar.SECOND, 0);
                        scheduleFormFields.addRecurrenceErrorMessage(i, MessageInvalidSeconds);
                        scheduleFormFields.setValidRecurrencePattern(false);
                    }

                    // The clone captures this row's values. Adding cal itself would put the same
                    // object in the list several times, and the last row's values would appear in
                    // every entry.
                    list.add(cal.clone());
                }
            }
            break;
        case 2:
            // HOUR
            mode = 2;
            for (int i = 0; i < 3; i++) {
                String c = getParameterWithoutPrefix("checkbox2" + i, request);
                if (c != null && c.equals("on")) {
                    isSubPatternDefined = true;

                    String mp = getParameterWithoutPrefix("minutes2" + i, request);
                    String sp = getParameterWithoutPrefix("seconds2" + i, request);
                    if (UtilDate.isSecondOrMinute(mp)) {
                        cal.set(Calendar.MINUTE, toInteger(mp));
                    } else {
                        cal.set(Calendar.MINUTE, 0);
                        scheduleFormFields.addRecurrenceErrorMessage(i, MessageInvalidMinutes);
                        scheduleFormFields.setValidRecurrencePattern(false);
                    }

                    if (UtilDate.isSecondOrMinute(sp)) {
                        cal.set(Calendar.SECOND, toInteger(sp));
                    } else {
                        cal.set(Calendar.SECOND, 0);
                        scheduleFormFields.addRecurrenceErrorMessage(i, MessageInvalidSeconds);
                        scheduleFormFields.setValidRecurrencePattern(false);
                    }

                    list.add(cal.clone());
                }
            }
            break;
        case 3:
            // DAY
            mode = 3;
            for (int i = 0; i < 3; i++) {
                String c = getParameterWithoutPrefix("checkbox3" + i, request);
                if (c != null && c.equals("on")) {
                    isSubPatternDefined = true;

                    String hp = getParameterWithoutPrefix("hours3" + i, request);
                    String mp = getParameterWithoutPrefix("minutes3" + i, request);
                    String sp = getParameterWithoutPrefix("seconds3" + i, request);

                    if (UtilDate.isHour(hp)) {
                        cal.set(Calendar.HOUR_OF_DAY, toInteger(hp));
                    } else {
                        cal.set(Calendar.HOUR_OF_DAY, 0);
                        scheduleFormFields.addRecurrenceErrorMessage(i, MessageInvalidHours);
                        scheduleFormFields.setValidRecurrencePattern(false);
                    }

                    if (UtilDate.isSecondOrMinute(mp)) {
                        cal.set(Calendar.MINUTE, toInteger(mp));
                    } else {
                        cal.set(Calendar.MINUTE, 0);
                        scheduleFormFields.addRecurrenceErrorMessage(i, MessageInvalidMinutes);
                        scheduleFormFields.setValidRecurrencePattern(false);
                    }

                    if (UtilDate.isSecondOrMinute(sp)) {
                        cal.set(Calendar.SECOND, toInteger(sp));
                    } else {
                        cal.set(Calendar.SECOND, 0);
                        scheduleFormFields.addRecurrenceErrorMessage(i, MessageInvalidSeconds);
                        scheduleFormFields.setValidRecurrencePattern(false);
                    }

                    list.add(cal.clone());
                }
            }
            break;
        // Week mode has a single time row, "…40", shared by all the days; each checked weekday
        // then gets a copy of that time.
        case 4:
            // WEEK
            mode = 4;
            // Add time
            String hp4 = getParameterWithoutPrefix("hours40", request);
            String mp4 = getParameterWithoutPrefix("minutes40", request);
            String sp4 = getParameterWithoutPrefix("seconds40", request);

            if (UtilDate.isHour(hp4)) {
                cal.set(Calendar.HOUR_OF_DAY, toInteger(hp4));
            } else {
                scheduleFormFields.addRecurrenceErrorMessage(0, MessageInvalidHours);
                scheduleFormFields.setValidRecurrencePattern(false);
            }

            if (UtilDate.isSecondOrMinute(mp4)) {
                cal.set(Calendar.MINUTE, toInteger(mp4));
            } else {
                cal.set(Calendar.MINUTE, 0);
                scheduleFormFields.addRecurrenceErrorMessage(0, MessageInvalidMinutes);
                scheduleFormFields.setValidRecurrencePattern(false);
            }

            if (UtilDate.isSecondOrMinute(sp4)) {
                cal.set(Calendar.SECOND, toInteger(sp4));
            } else {
                cal.set(Calendar.SECOND, 0);
                scheduleFormFields.addRecurrenceErrorMessage(0, MessageInvalidSeconds);
                scheduleFormFields.setValidRecurrencePattern(false);
            }

            // Add date
            for (int i = 0; i < 7; i++) {
                String d = getParameterWithoutPrefix("dayOfWeek40" + i, request);
                if (d != null && d.equals("on")) {
                    isSubPatternDefined = true;
                    // The checkbox index 0..6 maps to Calendar.DAY_OF_WEEK 1..7, where 1 is
                    // Sunday. For example, "dayOfWeek402" becomes Tuesday.
                    cal.set(Calendar.DAY_OF_WEEK, i + 1);
                    list.add(cal.clone());
                }
            }

            break;
        case 5:
            // MONTH
            mode = 5;

            for (int i = 0; i < 3; i++) {
                String c = getParameterWithoutPrefix("checkbox5" + i, request);
                if (c != null && c.equals("on")) {
                    isSubPatternDefined = true;

                    String dp = getParameterWithoutPrefix("day5" + i, request);
                    String hp = getParameterWithoutPrefix("hours5" + i, request);
                    String mp = getParameterWithoutPrefix("minutes5" + i, request);
                    String sp = getParameterWithoutPrefix("seconds5" + i, request);

                    if (UtilDate.isDay(dp)) {
                        // January has 31 days, so any day from 1 to 31 is kept as entered. In a
                        // shorter current month, such as February, a lenient Calendar would roll
                        // day 31 over into the next month.
                        cal.set(Calendar.MONTH, Calendar.JANUARY);
                        cal.set(Calendar.DAY_OF_MONTH, toInteger(dp));
                    } else {
                        cal.set(Calendar.DAY_OF_MONTH, 1);
                        scheduleFormFields.addRecurrenceErrorMessage(i, "Please enter a day (between 1 and 31). ");
                        scheduleFormFields.setValidRecurrencePattern(false);
                    }

                    if (UtilDate.isHour(hp)) {
                        cal.set(Calendar.HOUR_OF_DAY, toInteger(hp));
                    } else {
                        cal.set(Calendar.HOUR_OF_DAY, 0);
                        scheduleFormFields.addRecurrenceErrorMessage(i, MessageInvalidHours);
                        scheduleFormFields.setValidRecurrencePattern(false);
                    }

                    if (UtilDate.isSecondOrMinute(mp)) {
                        cal.set(Calendar.MINUTE, toInteger(mp));
                    } else {
                        cal.set(Calendar.MINUTE, 0);
                        scheduleFormFields.addRecurrenceErrorMessage(i, MessageInvalidMinutes);
                        scheduleFormFields.setValidRecurrencePattern(false);
                    }

                    if (UtilDate.isSecondOrMinute(sp)) {
                        cal.set(Calendar.SECOND, toInteger(sp));
                    } else {
                        cal.set(Calendar.SECOND, 0);
                        scheduleFormFields.addRecurrenceErrorMessage(i, MessageInvalidSeconds);
                        scheduleFormFields.setValidRecurrencePattern(false);
                    }

                    list.add(cal.clone());
                }
            }
            break;
        }

        // A repeating mode with no checked row or weekday falls back to one-time mode, and the
        // list stays empty.
        if (!isSubPatternDefined) {
            mode = 0;
        }

        // A formatting or setting failure is only logged. The RecurrencePattern, possibly unset,
        // is still stored on the form fields.
        try {
            String pattern = RecurrencePattern.formatPattern(list, mode);
            p.setRecurrencePattern(mode, pattern);
        } catch (Exception e) {
            log.warn("Error : " + e.getMessage());
        }
        scheduleFormFields.setRecurrencePattern(p);
    }

    /**
     * Reads the prefixed parameter from the request; if it is null or empty,
     * falls back to Util.getParameter with the same prefixed name.
     *
     * @param parameterName name of the parameter without the prefix
     * @param request the current request
     * @return String
     */
    public static String getParameterWithoutPrefix(String parameterName, HttpServletRequest request) {
        String v = request.getParameter(PREFIX + parameterName);
        if (Util.isNotNullNotEmpty(v)) {
            return v;
        }
        return Util.getParameter(PREFIX + parameterName, request);
    }

    /**
     * Gives the full field name that the browser submits; renderComponent uses it for every
     * element that saveValuesFromRequest reads.
     */
    public static String getParameterNameWithPrefix(String parameterName) {
        return PREFIX + parameterName;
    }


    /**
     * Writes the mode select followed by six hidden divs whose ids "0".."5" equal the option
     * values. Each div holds rows whose field names saveValuesFromRequest expects. Fields are
     * pre-filled from the stored pattern only when the stored mode equals the block's mode;
     * otherwise they show "00", or "01" for the month day.
     */
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        // The flag is set back to true before rendering, so a later save starts from a valid state
        // unless it finds an error.
        getScheduleFormFields().setValidRecurrencePattern(true);
        RecurrencePattern rp = getScheduleFormFields().getRecurrencePattern();
        TimeZone tz = TimeZone.getDefault();

        int mode = rp.getMode();
        List<Calendar> patternList = null;

        try {
            // The stored string is decoded with the server's default time zone, and the hour
            // fields are shown in that zone.
            patternList = RecurrencePattern.parsePattern(rp.getPattern(), mode, tz);
        } catch (Exception e) {
            log.warn("Error : " + e.getMessage());
        }


        writer.begin("select");
        writer.attribute("onChange", "onChangeSelectionRecurrence(this)");
        writer.attribute("id", "recurrenceType");
        writer.attribute("name", getParameterNameWithPrefix("recurrenceType"));
        writer.attribute("class", "normal"); // classname for an HTML element.
        for (int i = 0; i < 6; i++) {
            writer.begin("option");
            writer.attribute("value", i);
            // Pre-selects the option of the stored mode.
            if (i == mode) {
                writer.attribute("selected", "true");
            }
            writer.print(optionText[i]);
            writer.end();
        }
        writer.end();
        printNewLine(writer);

        writer.beginEmpty("br");
        String divId = "0";
        writer.begin("div");
        writer.attribute("id", divId);
        writer.attribute("class", "posRecurrence"); // classname for an HTML
                                                    // element.
        writer.print("Only one time");
        writer.end();
        printNewLine(writer);

        // Minute
        divId = "1";
        printDiv(writer, divId);
        for (int i = 0; i < 3; i++) {
            String seconds = "00";
            // Row i is filled only when the pattern has at least i+1 calendars; for example, two
            // calendars fill rows 0 and 1, and row 2 shows "00".
            if (mode == 1 && patternList.size() > i) {
                seconds = UtilDate.to2digits(patternList.get(i).get(Calendar.SECOND));
            }
            String ids = divId + i;
            // The ids "10", "11" and "12" give field names such as "checkbox10", which
            // saveValuesFromRequest reads as "checkbox1" + i.
            printCheckbox(writer, ids, this.checked(i, patternList, mode == 1));
            printSelectToAdd(writer, ids, cycle);
            printSpan(writer, ids);
            printInputSeconds(writer, ids, seconds);
            // Errors are printed only in the block of the stored mode, and each row's message
            // comes from that row's slot in scheduleFormFields.
            printError(writer, i, 1 == mode, getScheduleFormFields());
            writer.end("span");
            printNewLine(writer);
            writer.beginEmpty("br");
        }
        printNewLine(writer);
        writer.end("div");
        printNewLine(writer);


        // Hour
        divId = "2";
        printDiv(writer, divId);
        for (int i = 0; i < 3; i++) {
            String seconds = "00";
            String minutes = "00";
            if (mode == 2 && patternList.size() > i) {
                seconds = UtilDate.to2digits(patternList.get(i).get(Calendar.SECOND));
                minutes = UtilDate.to2digits(patternList.get(i).get(Calendar.MINUTE));
            }
            String ids = divId + i;

            printCheckbox(writer, ids, this.checked(i, patternList, mode == 2));
            printSelectToAdd(writer, ids, cycle);
            printSpan(writer, ids);
            printInputMinutes(writer, ids, minutes);
            printInputSeconds(writer, ids, seconds);
            printError(writer, i, 2 == mode, getScheduleFormFields());
            writer.end("span");
            printNewLine(writer);
            writer.beginEmpty("br");
        }
        writer.end();
        printNewLine(writer);


        // Day
        divId = "3";
        printDiv(writer, divId);
        for (int i = 0; i < 3; i++) {
            String seconds = "00";
            String minutes = "00";
            String hours = "00";
            if (mode == 3 && patternList.size() > i) {
                seconds = UtilDate.to2digits(patternList.get(i).get(Calendar.SECOND));
                minutes = UtilDate.to2digits(patternList.get(i).get(Calendar.MINUTE));
                hours = UtilDate.to2digits(patternList.get(i).get(Calendar.HOUR_OF_DAY));
            }
            String ids = divId + i;
            printCheckbox(writer, ids, this.checked(i, patternList, mode == 3));
            printSelectToAdd(writer, ids, cycle);
            printSpan(writer, ids);
            printInputHours(writer, ids, hours);
            printInputMinutes(writer, ids, minutes);
            printInputSeconds(writer, ids, seconds);
            printError(writer, i, 3 == mode, getScheduleFormFields());
            writer.end("span");
            printNewLine(writer);
            writer.beginEmpty("br");
            printNewLine(writer);
        }
        writer.end();
        printNewLine(writer);


        // Week
        divId = "4";
        printDiv(writer, divId);
        // Week uses the single row id "40", to match the "hours40", "minutes40", "seconds40" and
        // "dayOfWeek40"+i names read on save.
        String ids = divId + 0;
        printSpan(writer, ids);
        String seconds4 = "00";
        String minutes4 = "00";
        String hours4 = "00";
        // All weekday calendars share one time, so the first one is enough to fill the time
        // fields.
        if (mode == 4 && !(patternList.isEmpty())) {
            seconds4 = UtilDate.to2digits(patternList.get(0).get(Calendar.SECOND));
            minutes4 = UtilDate.to2digits(patternList.get(0).get(Calendar.MINUTE));
            hours4 = UtilDate.to2digits(patternList.get(0).get(Calendar.HOUR_OF_DAY));
        }

        printInputHours(writer, ids, hours4);
        printInputMinutes(writer, ids, minutes4);
        printInputSeconds(writer, ids, seconds4);

        printError(writer, 0, 4 == mode, getScheduleFormFields());
        writer.beginEmpty("br");
        printInputsDaysOfWeek(writer, ids, patternList, mode == 4);
        writer.end("span");
        writer.end();
        printNewLine(writer);


        // Month
        divId = "5";
        printDiv(writer, divId);
        for (int i = 0; i < 3; i++) {
            String seconds = "00";
            String minutes = "00";
            String hours = "00";
            String days = "01";
            if (mode == 5 && patternList.size() > i) {
                seconds = UtilDate.to2digits(patternList.get(i).get(Calendar.SECOND));
                minutes = UtilDate.to2digits(patternList.get(i).get(Calendar.MINUTE));
                hours = UtilDate.to2digits(patternList.get(i).get(Calendar.HOUR_OF_DAY));
                days = UtilDate.to2digits(patternList.get(i).get(Calendar.DAY_OF_MONTH));
            }
            ids = divId + i;

            printCheckbox(writer, ids, this.checked(i, patternList, mode == 5));
            printSelectToAdd(writer, ids, cycle);
            printSpan(writer, ids);

            printInputDay(writer, ids, days);
            printInputHours(writer, ids, hours);
            printInputMinutes(writer, ids, minutes);
            printInputSeconds(writer, ids, seconds);
            printError(writer, i, 5 == mode, getScheduleFormFields());
            writer.end("span");
            printNewLine(writer);
            writer.beginEmpty("br");
            printNewLine(writer);
        }
        writer.end();
    }


    /**
     * Row 0 is always checked, so each block shows at least one row. Another row is checked only
     * in the stored mode's block, and only if the pattern has more than i entries. For example,
     * i=2 with two entries gives false.
     */
    protected boolean checked(int i, List<Calendar> listPattern, boolean mustBeTrueToTest) {
        if (i == 0)
            return true;
        if (!mustBeTrueToTest)
            return false;
        if (listPattern.isEmpty())
            return false;

        if (i < listPattern.size())
            return true;

        return false;
    }

    protected void printJavaScript_(IMarkupWriter writer, int mode) {
        writer.begin("script");
        writer.attribute("type", "text/javascript");
        writer.print("init(" + mode + ");");
        writer.end("script");
    }

    /**
     * The span id "selectToAdd"+id is the one that printCheckbox's onclick handler refers to. The
     * image URL is built through the asset service from the classpath path.
     */
    protected void printSelectToAdd(IMarkupWriter writer, String id, IRequestCycle cycle) {
        writer.begin("span");
        writer.attribute("id", "selectToAdd" + id);
        writer.attribute("class", "posRecurrence"); // classname for an HTML
                                                    // element
        writer.begin("img");
        IEngineService asset = this.getAssetService();
        // The argument false is passed as the first parameter of IEngineService.getLink, and the
        // resulting link's URL becomes the img src.
        writer.attribute("src", asset.getLink(false, "/ch/dunes/vso/web/webform/components/editors/arrowLeft.gif")
                .getURL());
        writer.end();
        writer.print(" select to add");
        writer.end("span");
    }

    /**
     * Opens a hidden div and leaves it open; callers close it after writing their rows.
     */
    protected void printDiv(IMarkupWriter writer, String id) {
        writer.begin("div");
        writer.attribute("id", id);
        writer.attribute("style", "visibility:hidden; display:none;");
        writer.attribute("class", "posRecurrence"); // classname for an HTML
                                                    // element
        printNewLine(writer);
    }

    protected void printCheckbox(IMarkupWriter writer, String id, boolean checked) {
        writer.beginEmpty("input");
        writer.attribute("id", "checkbox" + id);
        writer.attribute("name", getParameterNameWithPrefix("checkbox" + id));
        writer.attribute("type", "checkbox");
        if (checked) {
            writer.attribute("checked", "true");
        }
        // Passes the ids of this row's field span and its hint span, as written by printSpan and
        // printSelectToAdd with the same id.
        writer.attribute("onclick", "onChangeCheckbox(this, 'span" + id + "','selectToAdd" + id + "')");
        writer.attribute("title", "Select to add");
        printNewLine(writer);
    }

    /**
     * Writes nothing when confirmation is false. Otherwise it writes the stored message of row
     * noLine, which is empty for rows outside 0 to 2.
     */
    protected void printError(IMarkupWriter writer, int noLine, boolean confirmation, ScheduleFormFields scheduleFormFields) {
        if (!confirmation) {
            return;
        }

        writer.begin("span");
        writer.attribute("class", "webformFieldErrorMessage"); // classname
                                                               // for an HTML
                                                               // element.

        writer.print(getMessageInvalidLine(noLine, scheduleFormFields));
        writer.end("span");
    }

    /**
     * Opens a hidden span that callers close with writer.end("span") after writing the row's
     * inputs.
     */
    protected void printSpan(IMarkupWriter writer, String id) {
        writer.begin("span");
        writer.attribute("id", "span" + id);
        writer.attribute("style", "visibility:hidden; display:none");
        printNewLine(writer);
    }

    /**
     * The id and name are the type followed by the row id, for example "minutes21", which gets the
     * prefix in the name. The size and maxlength of 2 match two-digit values such as those made by
     * to2digits. The text is printed after the input as its unit label.
     */
    protected void printInput(IMarkupWriter writer, String id, String type, String title, String text, String val) {
        writer.beginEmpty("input");
        writer.attribute("id", type + id);
        writer.attribute("name", getParameterNameWithPrefix(type + id));
        writer.attribute("type", "text");
        writer.attribute("size", 2);
        writer.attribute("maxlength", 2);
        writer.attribute("class", "text2char"); // classname for an HTML element
        writer.attribute("title", title);
        writer.attribute("value", val);
        writer.print(text);
        printNewLine(writer);
    }

    protected void printInputSeconds(IMarkupWriter writer, String id, String val) {
        this.printInput(writer, id, "seconds", "Seconds", "s", val);
    }

    protected void printInputMinutes(IMarkupWriter writer, String id, String val) {
        this.printInput(writer, id, "minutes", "Minutes", "m", val);
    }

    protected void printInputHours(IMarkupWriter writer, String id, String val) {
        this.printInput(writer, id, "hours", "Hours", "h", val);
    }

    protected void printInputDay(IMarkupWriter writer, String id, String val) {
        this.printInput(writer, id, "day", "Day", "-", val);
    }

    /**
     * Checks the box of every weekday found in the pattern. Calendar's DAY_OF_WEEK 1..7 maps to
     * index 0..6, the same order as daysOfTheWeek and as the save mapping.
     */
    protected void printInputsDaysOfWeek(IMarkupWriter writer, String id, List<Calendar> patternList, boolean mustBeTrueToFillPattern) {
        String[] daysOfWeek = daysOfTheWeek();
        boolean[] daysChecked = { false, false, false, false, false, false, false };
        if (mustBeTrueToFillPattern && !(patternList.isEmpty())) {
            Iterator<Calendar> iter = patternList.iterator();
            while (iter.hasNext()) {
                Calendar cal = iter.next();
                int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
                daysChecked[dayOfWeek - 1] = true;
            }
        }


        for (int i = 0; i < daysOfWeek.length; i++) {
            writer.beginEmpty("input");
            writer.attribute("id", "dayOfWeek" + id + i);
            writer.attribute("name", getParameterNameWithPrefix("dayOfWeek" + id + i));
            writer.attribute("type", "checkbox");
            if (daysChecked[i]) {
                writer.attribute("checked", "true");
            }
            writer.print(daysOfWeek[i]);
            // A line break after the third day splits the seven checkboxes into a row of three and
            // a row of four.
            if (i == 2) {
                writer.beginEmpty("br");
            }
            printNewLine(writer);
        }
    }

    protected void printNewLine(IMarkupWriter writer) {
        writer.print("\n\n");
    }

    /**
     * The form-related accessors return fixed values, and the setters discard their argument.
     */
    public IForm getForm() {
        return null;
    }

    public String getName() {
        return null;
    }

    public boolean isDisabled() {
        return false;
    }

    public void setForm(IForm form) {
        // ignore
    }

    public void setName(String name) {
        // ignore
    }

    /**
     * Formats each weekday with the pattern "EEE" in the default locale. Index 0 is Sunday because
     * Calendar.DAY_OF_WEEK starts at 1 for Sunday.
     */
    public static String[] daysOfTheWeek() {
        SimpleDateFormat stringFormat = new SimpleDateFormat("EEE");
        int DAYS_IN_WEEK = 7;
        String[] result = new String[DAYS_IN_WEEK];
        Calendar cal = Calendar.getInstance();
        for (int day = 0; day < DAYS_IN_WEEK; day++) {
            // 1->Sunday, 2->Monday etc...
            cal.set(Calendar.DAY_OF_WEEK, day + 1);
            String str = stringFormat.format(cal.getTime());
            result[day] = str;
        }
        return (result);
    }

    /**
     * Only rows 0, 1 and 2 have stored messages; any other row number gives an empty string.
     */
    public String getMessageInvalidLine(int noLine, ScheduleFormFields scheduleFormFields) {
        switch (noLine) {
        case 0:
            return scheduleFormFields.getRecurrenceErrorMessage(0);
        case 1:
            return scheduleFormFields.getRecurrenceErrorMessage(1);
        case 2:
            return scheduleFormFields.getRecurrenceErrorMessage(2);

        }
        return "";
    }

}
