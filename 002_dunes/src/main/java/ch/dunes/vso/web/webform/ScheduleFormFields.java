package ch.dunes.vso.web.webform;

import ch.dunes.model.task.Task;
import ch.dunes.util.RecurrencePattern;
import ch.dunes.util.StringUtil;
import ch.dunes.vso.web.UtilDate;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 *
 * Schedule form fields
 */
public class ScheduleFormFields implements Serializable {

    /**
     * Serial version UID
     */
    private static final long serialVersionUID = 1L;

    /**
     * Schedule prefix.
     */
    private static final String SCHEDULE_PREFIX = "schdl_";

    /**
     * Task name
     */
    protected String taskName;

    /**
     * Get form field name.
     * @return The form field name.
     */
    public String getFormTaskName() {
        // Every field name carries the "schdl_" prefix, e.g. "schdl_taskName". getForm() returns
        // the bare prefix.
        return SCHEDULE_PREFIX + "taskName";
    }

    /**
     * Get form field name.
     * @return The form field name.
     */
    public String getFormExecutionDate() {
        return SCHEDULE_PREFIX + "executionDate";
    }

    /**
     * Get form field name.
     * @return The form field name.
     */
    public String getFormEndDate() {
        return SCHEDULE_PREFIX + "endDate";
    }

    /**
     * Get form field name.
     * @return The form field name.
     */
    public String getFormSpecifiedEndDate() {
        return SCHEDULE_PREFIX + "specifiedEndDate";
    }
    public String getForm() {
        return SCHEDULE_PREFIX;
    }

    /**
     * Is the task name valid
     */
    protected boolean taskNameValid = true;

    /**
     * The error message to display if the task name is not valid
     */
    protected String taskNameErrorMessage = "Task name not valid.";

    /**
     * Recurrence pattern
     */
    protected RecurrencePattern recurrencePattern;

    /**
     * Is the recurrence pattern valid
     */
    protected boolean validRecurrencePattern = true;

    /**
     * Recurrence error message
     */
    protected String recurrenceErrorMessage1;
    protected String recurrenceErrorMessage2;
    protected String recurrenceErrorMessage3;

    /**
     * Specified end date : true if an end date will be specified
     */
    protected boolean specifiedEndDate = false;

    /**
     * Execution date parameter
     */
    protected WebformParameter executionDateParameter;

    /**
     * End date parameter
     */
    protected WebformParameter endDateParameter;

    /**
     * Simple constructor
     * @param defaultTaskName
     */
    public ScheduleFormFields(String defaultTaskName) {

        // The name is not checked here. A blank name is only flagged when validParameters() runs.
        taskName = defaultTaskName;

        // Define new pattern
        recurrencePattern = new RecurrencePattern();

        // Execution date parameter
        executionDateParameter = new WebformParameter(getFormExecutionDate(), "Date");

        // End date parameter
        endDateParameter = new WebformParameter(getFormEndDate(), "Date");
    }

    /**
     * Constructor
     * @param task
     */
    public ScheduleFormFields(Task task) throws ParseException {

        taskName = task.getName();

        // Execution date parameter
        executionDateParameter = new WebformParameter(getFormExecutionDate(), "Date");
        executionDateParameter.setEditorValue(task.getExecutionDate());

        // End date parameter
        endDateParameter = new WebformParameter(getFormEndDate(), "Date");
        if (task.getRecurrenceEndDate() == null) {

            // No end date specified
            setSpecifiedEndDate(false);
            // Default end date shown when the task has none: now plus 5 minutes with seconds
            // zeroed, then plus one hour. E.g. 10:12:40 becomes 11:17:00. Milliseconds are not
            // zeroed.
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MINUTE, 5);
            c.set(Calendar.SECOND, 0);
            c.add(Calendar.HOUR, 1);
            endDateParameter.setEditorValue(UtilDate.Convert(c));
        } else {
            // End date
            setSpecifiedEndDate(true);
            endDateParameter.setEditorValue(task.getRecurrenceEndDate());
        }

        // Define new pattern
        recurrencePattern = new RecurrencePattern();

        // Set value
        int mode = RecurrencePattern.getCycleAsInt(task.getRecurrenceCycle());
        try {
            recurrencePattern.setRecurrencePattern(mode, task.getRecurrencePattern());
        } catch (ParseException ex) {
            throw ex;
        }
    }

    public Date getEndDate() {
        // Assumes the editor value is a Date, matching the "Date" type given to the parameter, or
        // null.
        return (Date) getEndDateParameter().getEditorValue();
    }

    public Date getExecutionDate() {
        return (Date) getExecutionDateParameter().getEditorValue();
    }

    public RecurrencePattern getRecurrencePattern() {
        return recurrencePattern;
    }

    public void setRecurrencePattern(RecurrencePattern recurrencePattern) {
        this.recurrencePattern = recurrencePattern;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskNameErrorMessage() {
        return taskNameErrorMessage;
    }

    public boolean isTaskNameValid() {
        return taskNameValid;
    }

    public boolean isSpecifiedEndDate() {
        return specifiedEndDate;
    }

    public void setSpecifiedEndDate(boolean specifiedEndDate) {
        this.specifiedEndDate = specifiedEndDate;
    }

    public WebformParameter getEndDateParameter() {
        return endDateParameter;
    }

    public void setEndDateParameter(WebformParameter endDateParameter) {
        this.endDateParameter = endDateParameter;
    }

    public WebformParameter getExecutionDateParameter() {
        return executionDateParameter;
    }

    public void setExecutionDateParameter(WebformParameter executionDateParameter) {
        this.executionDateParameter = executionDateParameter;
    }

    public boolean isValidRecurrencePattern() {
        return validRecurrencePattern;
    }

    public void setValidRecurrencePattern(boolean validRecurrencePattern) {
        this.validRecurrencePattern = validRecurrencePattern;
    }

    public String getRecurrenceErrorMessage(int noLine) {
        switch (noLine) {
            case 0 : return recurrenceErrorMessage1;
            case 1 : return recurrenceErrorMessage2;
            case 2 : return recurrenceErrorMessage3;
            default : return "";
        }
    }

    /**
     * Call this before re-validating; otherwise addRecurrenceErrorMessage keeps appending to the
     * old text.
     */
    public void reinitializeRecurrenceErrorMessages() {
        this.recurrenceErrorMessage1 = null;
        this.recurrenceErrorMessage2 = null;
        this.recurrenceErrorMessage3 = null;
    }

    /**
     * Appends to the message of the given line. Indices outside 0 to 2 are ignored.
     */
    public void addRecurrenceErrorMessage(int noLine, String errorMessage) {
        switch (noLine) {
            case 0 : recurrenceErrorMessage1 = addOrSet(recurrenceErrorMessage1, errorMessage); break;
            case 1 : recurrenceErrorMessage2 = addOrSet(recurrenceErrorMessage2, errorMessage); break;
            case 2 : recurrenceErrorMessage3 = addOrSet(recurrenceErrorMessage3, errorMessage); break;
        }
    }

    private String addOrSet(String s1, String s2) {
        // A blank existing message is replaced rather than extended. E.g. (null, "Bad day") gives
        // "Bad day" and ("A", "B") gives "A B".
        if (!StringUtil.isBlank(s1)) {
            return s1 + " " + s2;
        }
        return s2;
    }

    /**
     * Validate fields
     * @return true if the task name and the recurrence pattern are valid
     */
    public boolean validParameters() {

        // Check task name
        taskNameValid = !StringUtil.isBlank(taskName);

        // Return
        return taskNameValid && validRecurrencePattern;
    }

    /**
     * Read once at class load from the webview.raw.enabled system property, default false. Later
     * changes to the property are not seen.
     */
    private static boolean rawEnabled = Boolean.parseBoolean(System.getProperty("webview.raw.enabled", Boolean.FALSE.toString()));
    public boolean isRawEnabled() {
        return rawEnabled;
    }
}
