package ch.dunes.model.configuration;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.ContentSignature;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.IContentApproval;

import java.nio.charset.StandardCharsets;

/**
 * The attributes of a configuration element, kept as XML.
 */
public class ConfigurationElementContent extends DunesObject implements IContentApproval {

    private static final long serialVersionUID = 1L;

    private String configurationElementId;

    private String xmlContent;

    public ConfigurationElementContent() {
        super();
    }

    public ConfigurationElementContent(String id) {
        super(id);
    }

    public String getConfigurationElementId() {
        return configurationElementId;
    }

    public void setConfigurationElementId(String configurationElementId) {
        this.configurationElementId = configurationElementId;
    }

    public String getXmlContent() {
        return xmlContent;
    }

    public void setXmlContent(String xmlContent) {
        this.xmlContent = xmlContent;
    }

    /**
     * Transient: not serialized, so it must be loaded again through loadContentSignature after
     * deserialization.
     */
    private transient ContentSignature contentSignature;

    @Override
    public byte[] getDataToSign() {
        // The signed bytes are the UTF-8 encoding of the XML. Changing the encoding would stop
        // existing signatures from matching. Returns null when there is no content.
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

    /**
     * Reads the signature of this content through the factory.
     */
    @Override
    public void loadContentSignature(IVSOFactoryClient factory) {
        // A failure is wrapped as unchecked and leaves the previous signature in place.
        try {
            contentSignature = factory.getContentSignature(getId());
        } catch (Exception e) {
            throw new IllegalStateException("Unable to read the signature of content '" + getId() + "'", e);
        }
    }
}
