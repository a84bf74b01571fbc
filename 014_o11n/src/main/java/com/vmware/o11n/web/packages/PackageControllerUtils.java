package com.vmware.o11n.web.packages;

import ch.dunes.model.IPackageable;
import ch.dunes.model.pkg.impexp.PackageImportElement;

import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * Auxiliary class for the PackageController. Provides useful constants
 * and additional methods.
 *
 */
public class PackageControllerUtils {
    /**
     * Root path of every mapping in PackageController.
     */
    public static final String PACKAGE_SERVICE_ROOT_PATH = "/packages";

    /*
     * Valid options for DELETE package.
     */
    // delete only the package
    public static final String PACKAGE_DELETE_PACKAGE_ONLY = "deletePackage";
    // delete the package and all its content
    public static final String PACKAGE_DELETE_PACKAGE_WITH_CONTENT = "deletePackageWithContent";
    // delete the package and all its content, except shared elements
    public static final String PACKAGE_DELETE_PACKAGE_KEEPING_SHARED = "deletePackageKeepingShared";
    /**
     * Takes four arguments: the rejected option and then the three valid option names, in that
     * order.
     */
    public static final String INVALID_OPTION_MESSAGE =
	"Option '%s' not recognized. Please use one of the following: %s, %s, %s";

    /*
     * Message used when importing a package fails because of older versions;
     * %s is replaced by the list of conflicting elements.
     */
    private static final String PACKAGE_ELEMENTS_VERSION_CONFLICT =
	"The following package import elements have an older version: %s "
	+ "specify '?overwrite=true' parameter to overwrite all elements.";
    /*
     * We need four arguments: type of the package element, name of the package element,
     * import version and server version of the package element
     */
    private static final String PACKAGE_ELEMENT_VERSION_MESSAGE =
	"%s '%s': import version: %s, server version: %s, ";
    public static final String PACKAGE_IMPORT_CONFLICT_STATUS_MESSAGE =
	"One or more package elements have an older version.";


    /**
     * Given package import elements with older versions than the ones on the
     * server, formats a message that includes for each element:
     *		element type, element name, import version, server version
     *
     * @param conflictElements package import elements with conflicting versions
     * @return the formatted message
     */
    public static String formatVersionErrorMessage(List<PackageImportElement> conflictElements) {
	// A null list is rejected with an IllegalArgumentException; an empty list still produces the
	// outer message with an empty element list.
	Validate.notNull(conflictElements);

	StringBuilder sb = new StringBuilder();
	for (PackageImportElement element : conflictElements) {

	    // The type comes from the imported object, but the name comes from the server copy; both
	    // objects are cast to IPackageable, so each must implement it.
	    String objectType = element.getToImportObject().getDunesObjectName();
	    String importVersion = ((IPackageable) element.getToImportObject()).getVersion();
	    String serverVersion = ((IPackageable) element.getFactoryObject()).getVersion();
	    String name = ((IPackageable) element.getFactoryObject()).getName();
	    // Each entry ends with ", " so the entries join directly; the last separator stays before
	    // the closing sentence.
	    sb.append(String.format(PACKAGE_ELEMENT_VERSION_MESSAGE,
		objectType,
		name,
		importVersion,
		serverVersion));
	}

	return String.format(PACKAGE_ELEMENTS_VERSION_CONFLICT, sb.toString());
    }
}
