package ch.dunes.model.dunes;

/**
 * The signature of an object content, with the name of its signer (an X.500 name).
 */
public class ContentSignature extends DunesObject {

    private static final long serialVersionUID = 1L;

    /**
     * Id of the object whose content was signed.
     */
    private String dunesObjectId;
    private String signatureOwner;

    public ContentSignature() {
        super();
    }

    public ContentSignature(String id) {
        super(id);
    }

    public String getDunesObjectId() {
        return dunesObjectId;
    }

    public void setDunesObjectId(String dunesObjectId) {
        this.dunesObjectId = dunesObjectId;
    }

    public String getSignatureOwner() {
        return signatureOwner;
    }

    public void setSignatureOwner(String signatureOwner) {
        this.signatureOwner = signatureOwner;
    }


    /** The signature bytes; read directly by the signature services. */
    public byte[] signature;

    /**
     * Returns the stored array itself rather than a copy, so changes made by the caller alter the
     * kept signature.
     */
    public byte[] getSignature() {
        return signature;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

}
