package ch.dunes.model.pkg.impexp;

import ch.dunes.model.IFolder;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.IDunesObjectContent;

import java.io.Serializable;

/**
 * One element of a package being imported: the object read from the archive, its content and categories,
 * the matching object already on the server, and whether to import it.
 */
public class PackageImportElement implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Not set by the constructor.
     */
    private String id;
    private DunesObject toImportObject;
    private IDunesObjectContent toImportContent;
    /**
     * From the reader, never null; empty when the archive has no category path.
     */
    private IFolder[] toImportCategories;
    /**
     * The matching object already on the server. It is used when the element is not imported or
     * its import returns null.
     */
    private DunesObject factoryObject;
    /**
     * False by default, so nothing is imported unless it is set.
     */
    private boolean importIt;

    public PackageImportElement(DunesObject toImportObject, IDunesObjectContent toImportContent,
            IFolder[] toImportCategories) {
        this.toImportObject = toImportObject;
        this.toImportContent = toImportContent;
        this.toImportCategories = toImportCategories;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public DunesObject getToImportObject() {
        return toImportObject;
    }

    public IDunesObjectContent getToImportContent() {
        return toImportContent;
    }

    public void setToImportContent(IDunesObjectContent toImportContent) {
        this.toImportContent = toImportContent;
    }

    /**
     * The category path of the element in the archive, from the root category down.
     */
    public IFolder[] getToImportCategories() {
        return toImportCategories;
    }

    public DunesObject getFactoryObject() {
        return factoryObject;
    }

    public void setFactoryObject(DunesObject factoryObject) {
        this.factoryObject = factoryObject;
    }

    public boolean isImportIt() {
        return importIt;
    }

    public void setImportIt(boolean importIt) {
        this.importIt = importIt;
    }
}
