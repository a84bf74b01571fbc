/*
 * Declares an empty class with no fields or methods.
 */
package ch.dunes.vso.sdk.xml;

public class APIModuleDescriptionHelper {
}
