/*
 * JAXB-mapped web model of a scheduled task, bound by field (not by getter), so the XML element
 * names come from the field annotations. The Task constructor copies an SDK task's name, user,
 * description, recurrence pattern, start and end dates, and passes its cycle, state and start mode
 * through TaskControllerUtils into the three nested enums. Each enum's toString returns the same
 * text as its XML value. Parameters and workflow are not touched by that constructor and must be
 * set through their setters.
 */
package com.vmware.o11n.web.task.model;

import com.vmware.o11n.sdk.task.Task;
import com.vmware.o11n.web.UnsafeCharacterTrimmer;
import com.vmware.o11n.web.common.model.Linkable;
import com.vmware.o11n.web.common.model.WsParameter;
import com.vmware.o11n.web.task.TaskControllerUtils;
import com.vmware.o11n.web.workflow.model.WsWorkflow;

import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlType(name = "task")
@XmlRootElement(name = "task")
@XmlAccessorType(XmlAccessType.FIELD)
public class WsTask extends Linkable {

    @XmlEnum
    public enum TaskState {
        @XmlEnumValue("finished")
        FINISHED("finished"),
        @XmlEnumValue("canceled")
        CANCELED("canceled"),
        @XmlEnumValue("error")
        ERROR("error"),
        @XmlEnumValue("pending")
        PENDING("pending"),
        @XmlEnumValue("running")
        RUNNING("running"),
        @XmlEnumValue("suspended")
        SUSPENDED("suspended"),
        @XmlEnumValue("unknown")
        UNKNOWN("unknown");

        /**
         * Public and final, so callers can read the XML text without going through the annotation.
         */
        public final String xmlEnumValue;

        TaskState(String xmlEnumValue) {
            this.xmlEnumValue = xmlEnumValue;
        }

        @Override
        public String toString() {
            return xmlEnumValue;
        }
    }

    /**
     * Repeat interval of a task; ONE_TIME is the default held by WsTask's recurrenceCycle field.
     */
    @XmlEnum
    public enum RecurrenceCycle {
        @XmlEnumValue("one-time")
        ONE_TIME("one-time"),
        @XmlEnumValue("every-minutes")
        EVERY_MINUTES("every-minutes"),
        @XmlEnumValue("every-hours")
        EVERY_HOURS("every-hours"),
        @XmlEnumValue("every-days")
        EVERY_DAYS("every-days"),
        @XmlEnumValue("every-weeks")
        EVERY_WEEKS("every-weeks"),
        @XmlEnumValue("every-months")
        EVERY_MONTHS("every-months");

        public final String xmlEnumValue;

        RecurrenceCycle(String xmlEnumValue) {
            this.xmlEnumValue = xmlEnumValue;
        }

        @Override
        public String toString() {
            return xmlEnumValue;
        }
    }

    /**
     * Whether a task starts normally or with a start date in the past; toString again yields the
     * XML text.
     */
    @XmlEnum
    public enum StartMode {
        @XmlEnumValue("normal")
        NORMAL("normal"),
        @XmlEnumValue("start-in-the-past")
        START_IN_THE_PAST("start-in-the-past");

        public final String xmlEnumValue;

        StartMode(String xmlEnumValue) {
            this.xmlEnumValue = xmlEnumValue;
        }

        @Override
        public String toString() {
            return xmlEnumValue;
        }
    }

    /**
     * No-argument constructor used by JAXB when unmarshalling. It leaves every field null except
     * recurrenceCycle, which keeps its ONE_TIME initialiser.
     */
    public WsTask() {
    }

    /**
     * Builds the model from an SDK task. The ONE_TIME default of recurrenceCycle is replaced by
     * whatever computeRecurrenceCycle returns, so that default only survives on the no-argument
     * path.
     */
    public WsTask(Task task) {
        setName(task.getName());
        setUserName(task.getUser());
        setDescription(task.getDescription());
        setRecurrencePattern(task.getRecurrencePattern());
        setRecurrenceCycle(TaskControllerUtils.computeRecurrenceCycle(task.getRecurrenceCycle()));

        setStartDate(task.getStartDate());
        setEndDate(task.getEndDate());
        setState(TaskControllerUtils.computeTaskState(task.getState()));
        setStartMode(TaskControllerUtils.computeStartMode(task.getStartMode()));
    }

    /**
     * The adapter runs on both marshal and unmarshal, so the name is filtered in both directions;
     * description gets the same treatment.
     */
    @XmlElement(name = "name")
    @XmlJavaTypeAdapter(UnsafeCharacterTrimmer.class)
    private String name;

    /**
     * Written as element "user", not "userName".
     */
    @XmlElement(name = "user")
    private String userName;

    @XmlElement(name = "description")
    @XmlJavaTypeAdapter(UnsafeCharacterTrimmer.class)
    private String description;

    @XmlElement(name = "recurrence-pattern")
    private String recurrencePattern;

    /**
     * Field initialiser, applied before either constructor body runs.
     */
    @XmlElement(name = "recurrence-cycle")
    private RecurrenceCycle recurrenceCycle = RecurrenceCycle.ONE_TIME; // default value

    /**
     * Wrapped in an input-parameters element with one parameter child per entry; because nillable
     * is false, a null list emits no wrapper at all.
     */
    @XmlElementWrapper(name = "input-parameters", required = false, nillable = false)
    @XmlElement(name = "parameter")
    private List<WsParameter> parameters;

    @XmlElement(name = "state")
    private TaskState state;

    /**
     * required=true shapes the generated schema only; JAXB still marshals a null date by omitting
     * the element.
     */
    @XmlElement(name = "recurrence-start-date", required = true)
    private Date startDate;

    @XmlElement(name = "recurrence-end-date")
    private Date endDate;

    /**
     * Required in the schema, but no constructor here sets it; it must come from setWorkflow or
     * from unmarshalling.
     */
    @XmlElement(name = "workflow", required = true)
    private WsWorkflow workflow;

    /**
     * No default value, unlike recurrenceCycle, so it stays null until set.
     */
    @XmlElement(name = "start-mode")
    private StartMode startMode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRecurrencePattern() {
        return recurrencePattern;
    }

    public void setRecurrencePattern(String recurrencePattern) {
        this.recurrencePattern = recurrencePattern;
    }

    public List<WsParameter> getParameters() {
        return parameters;
    }

    public void setParameters(List<WsParameter> parameters) {
        this.parameters = parameters;
    }

    public TaskState getState() {
        return state;
    }

    public void setState(TaskState state) {
        this.state = state;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public WsWorkflow getWorkflow() {
        return workflow;
    }

    public void setWorkflow(WsWorkflow workflow) {
        this.workflow = workflow;
    }

    public RecurrenceCycle getRecurrenceCycle() {
        return recurrenceCycle;
    }

    public void setRecurrenceCycle(RecurrenceCycle recurrenceCycle) {
        this.recurrenceCycle = recurrenceCycle;
    }

    public StartMode getStartMode() {
        return startMode;
    }

    public void setStartMode(StartMode startMode) {
        this.startMode = startMode;
    }
}
