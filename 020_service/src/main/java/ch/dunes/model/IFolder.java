package ch.dunes.model;

/**
 * A folder of a tree of folders.
 */
public interface IFolder {

    String getName();

    IFolder getParentFolder();
}
