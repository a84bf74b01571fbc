package ch.dunes.model.presentation;

/**
 * Formats presentation titles and descriptions: each "${argument}" is replaced by the text the
 * delegate gives for the argument.
 */
public class PresentationDescriptionFormat {

    private final PresentationDescriptionFormatDelegate delegate;

    public PresentationDescriptionFormat(PresentationDescriptionFormatDelegate delegate) {
        this.delegate = delegate;
    }

    public String format(String text) {
        // Text without "${" is returned unchanged as the same object; null stays null.
        if (text == null || text.indexOf("${") < 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        while (pos < text.length()) {
            int start = text.indexOf("${", pos);
            if (start < 0) {
                sb.append(text.substring(pos));
                break;
            }
            // A "${" with no closing brace ends the scan and the rest is copied as is: with x
            // giving "1", "a ${x} b ${y" becomes "a 1 b ${y".
            int end = text.indexOf('}', start + 2);
            if (end < 0) {
                sb.append(text.substring(pos));
                break;
            }
            sb.append(text, pos, start);
            // The argument is trimmed, so "${ name }" passes "name"; a null result from the
            // delegate is appended as "null".
            String argument = text.substring(start + 2, end).trim();
            sb.append(delegate.convertTextArgument(argument));
            pos = end + 1;
        }
        return sb.toString();
    }
}
