package ch.dunes.model.presentation;

/**
 * Gives the text that replaces each "${...}" argument of a presentation description.
 */
public interface PresentationDescriptionFormatDelegate {

    /**
     * Called once for each "${...}" occurrence, with the trimmed text between the braces.
     */
    String convertTextArgument(String value);
}
