package ch.dunes.model.resource;

import ch.dunes.model.AlreadyRegisteredException;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.ContentSignature;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.IContentApproval;

/**
 * The binary content of a resource element, with its checksum and the owner of its obfuscation.
 */
public class ResourceElementContent extends DunesObject implements IContentApproval {

    private static final long serialVersionUID = 1L;

    private String resourceElementId;

    private byte[] content;

    private String checksum;

    private String obfuscationOwner;

    public ResourceElementContent() {
        super();
    }

    public ResourceElementContent(String id) {
        super(id);
    }

    public ResourceElementContent(IVSOFactory factory, String id) {
        super(id);
        try {
            register(factory);
        } catch (AlreadyRegisteredException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getResourceElementId() {
        return resourceElementId;
    }

    public void setResourceElementId(String resourceElementId) {
        this.resourceElementId = resourceElementId;
    }

    /**
     * The array is stored and returned as given, without copying.
     */
    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public String getObfuscationOwner() {
        return obfuscationOwner;
    }

    public void setObfuscationOwner(String obfuscationOwner) {
        this.obfuscationOwner = obfuscationOwner;
    }

    /**
     * Not serialized: null after deserialization until set or loaded again.
     */
    private transient ContentSignature contentSignature;

    @Override
    public byte[] getDataToSign() {
        // The signed data is the content array itself, not a copy.
        return content;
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
        // Any failure, including a null factory, becomes an IllegalStateException and leaves the
        // previous signature in place.
        try {
            contentSignature = factory.getContentSignature(getId());
        } catch (Exception e) {
            throw new IllegalStateException("Unable to read the signature of content '" + getId() + "'", e);
        }
    }
}
