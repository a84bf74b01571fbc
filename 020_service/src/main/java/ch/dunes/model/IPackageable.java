package ch.dunes.model;

/**
 * An object that can be put in a package.
 */
public interface IPackageable {

    String getName();

    String getPackageableId();

    String getVersion();
}
