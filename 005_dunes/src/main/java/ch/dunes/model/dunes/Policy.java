package ch.dunes.model.dunes;

/**
 * A policy: a set of items (watched objects, schedules) whose events run scripts or start workflows, under the credentials of its running user.
 */
public class Policy extends PolicyGeneric {

    private static final long serialVersionUID = 1L;

    private int version;
    private String holderId;
    private String policyTemplateId;
    private String objectName;
    private int startMode;
    private int priority;
    /**
     * Events of the policy run under this user's credentials.
     */
    private String runningUserName;
    private String runningPassword;
    private String runningInstanceId;
    private int sealed;
    private int lockedAsInt;
    /**
     * The state is free text, and no values are checked here.
     */
    private String state;

    /**
     * The content (items, attributes, events) is not read here; PolicyGeneric loads it through the
     * factory on first access.
     */
    public Policy() {
        super();
    }

    public Policy(String id) {
        super(id);
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getHolderId() {
        return holderId;
    }

    public void setHolderId(String holderId) {
        this.holderId = holderId;
    }

    public String getPolicyTemplateId() {
        return policyTemplateId;
    }

    public void setPolicyTemplateId(String policyTemplateId) {
        this.policyTemplateId = policyTemplateId;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public int getStartMode() {
        return startMode;
    }

    public void setStartMode(int startMode) {
        this.startMode = startMode;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getRunningUserName() {
        return runningUserName;
    }

    public void setRunningUserName(String runningUserName) {
        this.runningUserName = runningUserName;
    }

    public String getRunningPassword() {
        return runningPassword;
    }

    public void setRunningPassword(String runningPassword) {
        this.runningPassword = runningPassword;
    }

    public String getRunningInstanceId() {
        return runningInstanceId;
    }

    public void setRunningInstanceId(String runningInstanceId) {
        this.runningInstanceId = runningInstanceId;
    }

    public int getSealed() {
        return sealed;
    }

    public void setSealed(int sealed) {
        this.sealed = sealed;
    }

    public int getLockedAsInt() {
        return lockedAsInt;
    }

    public void setLockedAsInt(int lockedAsInt) {
        this.lockedAsInt = lockedAsInt;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

}
