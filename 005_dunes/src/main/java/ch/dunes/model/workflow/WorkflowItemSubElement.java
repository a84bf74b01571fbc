package ch.dunes.model.workflow;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One workflow started by a multiple-workflows item, locally or on a remote server (server URI),
 * with the credentials of the caller (inherit), fixed ones (static) or ones taken from a
 * credential parameter.
 */
public class WorkflowItemSubElement extends WorkflowItem {

    private static final long serialVersionUID = 1L;

    /**
     * The values of credentialMode as written in the content. A parameter-mode item takes its
     * credentials from the parameter named by linkedCredentialParameterName.
     */
    public static final String CREDENTIAL_INHERIT = "inherit";
    public static final String CREDENTIAL_STATIC = "static";
    public static final String CREDENTIAL_PARAMETER = "parameter";

    private String linkedWorkflowId;
    private String serverUri;
    /**
     * Inherit is the default, both for a new item and for content without a credential-mode
     * attribute.
     */
    private String credentialMode = CREDENTIAL_INHERIT;
    private String runningUserName;
    private String runningPassword;
    private String linkedCredentialParameterName;

    @Override
    public String getItemType() {
        // Not a key of newItemOfType. These items are read only inside a multiple item.
        return "sub-element";
    }

    public String getLinkedWorkflowId() {
        return linkedWorkflowId;
    }

    public void setLinkedWorkflowId(String linkedWorkflowId) {
        this.linkedWorkflowId = linkedWorkflowId;
    }

    public String getServerUri() {
        return serverUri;
    }

    public void setServerUri(String serverUri) {
        this.serverUri = serverUri;
    }

    /**
     * True when the workflow runs on another server.
     */
    public boolean isRemote() {
        // A blank or whitespace-only URI means the workflow runs locally.
        return serverUri != null && serverUri.trim().length() > 0;
    }

    public String getCredentialMode() {
        return credentialMode;
    }

    public void setCredentialMode(String credentialMode) {
        this.credentialMode = credentialMode;
    }

    public boolean isCredentialInherit() {
        return CREDENTIAL_INHERIT.equals(credentialMode);
    }

    public boolean isCredentialStatic() {
        return CREDENTIAL_STATIC.equals(credentialMode);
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

    public String getLinkedCredentialParameterName() {
        return linkedCredentialParameterName;
    }

    public void setLinkedCredentialParameterName(String linkedCredentialParameterName) {
        this.linkedCredentialParameterName = linkedCredentialParameterName;
    }

    @Override
    protected void readXml(Element element) {
        linkedWorkflowId = attr(element, "linked-workflow-id");
        serverUri = attr(element, "server-uri");
        // Only an explicit attribute replaces the inherit default.
        if (attr(element, "credential-mode") != null) {
            credentialMode = attr(element, "credential-mode");
        }
        runningUserName = attr(element, "user");
        // The content holds the password in the form produced by encrypt in writeXml. The field
        // holds the decrypted value.
        runningPassword = ch.dunes.util.EncryptHelper.decrypt(attr(element, "password"));
        linkedCredentialParameterName = attr(element, "credential-parameter");
    }

    @Override
    protected void writeXml(Document doc, Element element) {
        setAttr(element, "linked-workflow-id", linkedWorkflowId);
        setAttr(element, "server-uri", serverUri);
        setAttr(element, "credential-mode", credentialMode);
        setAttr(element, "user", runningUserName);
        // Encrypted again on write, so the field's value is never written as it stands.
        setAttr(element, "password", ch.dunes.util.EncryptHelper.encrypt(runningPassword));
        setAttr(element, "credential-parameter", linkedCredentialParameterName);
    }
}
