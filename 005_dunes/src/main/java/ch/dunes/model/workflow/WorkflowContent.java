package ch.dunes.model.workflow;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.ContentSignature;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.IContentApproval;
import ch.dunes.model.dunes.IDunesObjectContent;
import java.nio.charset.StandardCharsets;

/**
 * The XML content of a workflow (its schema).
 */
public class WorkflowContent extends DunesObject implements IDunesObjectContent, IContentApproval {

    private static final long serialVersionUID = 1L;

    private String workflowId;
    private String xmlContent;
    private String obfuscationOwner;

    public WorkflowContent() {
        super();
    }

    public WorkflowContent(String id) {
        super(id);
    }

    public String getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
    }

    public String getXmlContent() {
        return xmlContent;
    }

    public void setXmlContent(String xmlContent) {
        this.xmlContent = xmlContent;
    }

    public String getObfuscationOwner() {
        return obfuscationOwner;
    }

    public void setObfuscationOwner(String obfuscationOwner) {
        this.obfuscationOwner = obfuscationOwner;
    }


    /**
     * Transient: the signature is not serialized and must be read again through
     * loadContentSignature after deserialization.
     */
    private transient ContentSignature contentSignature;

    @Override
    public byte[] getDataToSign() {
        // The signed data is the UTF-8 bytes of the XML, so any change to xmlContent changes what
        // a signature must match. Null content gives null data.
        return xmlContent != null ? xmlContent.getBytes(StandardCharsets.UTF_8) : null;
    }

    @Override
    public ContentSignature getContentSignature() {
        return contentSignature;
    }

    @Override
    public void setContentSignature(ContentSignature contentSignature) {
        this.contentSignature = contentSignature;
    }

    @Override
    public void loadContentSignature(IVSOFactoryClient factory) {
        try {
            // Every failure is wrapped, including a NullPointerException from a null factory, so
            // callers only see IllegalStateException.
            contentSignature = factory.getContentSignature(getId());
        } catch (Exception e) {
            throw new IllegalStateException("Unable to read the signature of content '" + getId() + "'", e);
        }
    }

}
