package ch.dunes.model.dunes;

import ch.dunes.model.client.IVSOFactoryClient;
import java.nio.charset.StandardCharsets;

/**
 * The XML content of a policy or policy template (items, attributes and events).
 */
public class PolicyContent extends DunesObject implements IDunesObjectContent, IContentApproval {

    private static final long serialVersionUID = 1L;

    /**
     * Id and type name of the owning policy or template, as savePolicyContent sets them for new
     * content.
     */
    private String parentObjectId;
    private String parentObjectType;
    private String xmlContent;
    private String obfuscationOwner;

    public PolicyContent() {
        super();
    }

    public PolicyContent(String id) {
        super(id);
    }

    public String getParentObjectId() {
        return parentObjectId;
    }

    public void setParentObjectId(String parentObjectId) {
        this.parentObjectId = parentObjectId;
    }

    public String getParentObjectType() {
        return parentObjectType;
    }

    public void setParentObjectType(String parentObjectType) {
        this.parentObjectType = parentObjectType;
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
     * Transient, so after deserialization this is null until loadContentSignature or
     * setContentSignature is called.
     */
    private transient ContentSignature contentSignature;

    @Override
    public byte[] getDataToSign() {
        // The signed data is the UTF-8 bytes of the XML text. Null content gives null, which
        // checkSignatureAndRaise reports as not signed.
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
            contentSignature = factory.getContentSignature(getId());
        } catch (Exception e) {
            // Any factory failure, checked or not, becomes an unchecked exception, so callers need
            // no throws clause.
            throw new IllegalStateException("Unable to read the signature of content '" + getId() + "'", e);
        }
    }

}
