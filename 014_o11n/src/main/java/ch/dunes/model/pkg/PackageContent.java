package ch.dunes.model.pkg;

import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.IDunesObjectContent;

/**
 * The stored content of a package: the XML list of its elements.
 */
public class PackageContent extends DunesObject implements IDunesObjectContent {
    private static final long serialVersionUID = 1L;

    /**
     * Id of the package this content belongs to.
     */
    private String packageId;
    /**
     * XML in the form read by Package: element tags with a uri attribute.
     */
    private String xmlContent;

    public PackageContent(String id) {
        super(id);
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getXmlContent() {
        return xmlContent;
    }

    public void setXmlContent(String xmlContent) {
        this.xmlContent = xmlContent;
    }
}
