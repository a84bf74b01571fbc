package ch.dunes.model.webview;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.ContentSignature;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.IDunesObjectContent;
import ch.dunes.model.dunes.IContentApproval;

/**
 * The files of a web view, kept as one zip archive.
 */
public class WebViewContent extends DunesObject implements IDunesObjectContent, IContentApproval {

    private static final long serialVersionUID = 1L;

    /**
     * The web view this archive belongs to.
     */
    private String webViewId;

    /**
     * The zip archive that WebView reads its files from.
     */
    private byte[] content;

    public WebViewContent() {
        super();
    }

    public WebViewContent(String id) {
        super(id);
    }

    public String getWebViewId() {
        return webViewId;
    }

    public void setWebViewId(String webViewId) {
        this.webViewId = webViewId;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    /**
     * Transient: not serialized, so it must be loaded again through loadContentSignature.
     */
    private transient ContentSignature contentSignature;

    @Override
    public byte[] getDataToSign() {
        // The signature covers the archive bytes exactly as held, returned without a copy.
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
        try {
            // Any failure is raised unchecked, naming the content id.
            contentSignature = factory.getContentSignature(getId());
        } catch (Exception e) {
            throw new IllegalStateException("Unable to read the signature of content '" + getId() + "'", e);
        }
    }
}
