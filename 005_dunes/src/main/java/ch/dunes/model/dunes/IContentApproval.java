package ch.dunes.model.dunes;

import ch.dunes.model.client.IVSOFactoryClient;

/**
 * A content that can be signed: it gives the bytes to sign and holds its signature.
 */
public interface IContentApproval {

    String getId();

    /**
     * These are the bytes the signature covers, and the same bytes must be given when the
     * signature is checked.
     */
    byte[] getDataToSign();

    ContentSignature getContentSignature();

    void setContentSignature(ContentSignature signature);

    /**
     * Reads the signature of the content through the given factory.
     */
    void loadContentSignature(IVSOFactoryClient factory);
}
