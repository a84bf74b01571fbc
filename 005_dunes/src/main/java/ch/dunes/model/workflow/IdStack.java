package ch.dunes.model.workflow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A stack of ids or names kept in one string, the bottom first: "root|nested|current". A
 * separator or backslash inside an element is escaped with a backslash.
 */
public class IdStack implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final char SEPARATOR = '|';

    private final List<String> elements = new ArrayList<String>();

    public IdStack() {
        super();
    }

    /**
     * A null or empty text gives an empty stack. A stack holding one empty element also encodes to
     * "", so it decodes back as empty.
     */
    public IdStack(String encoded) {
        if (encoded == null || encoded.length() == 0) {
            return;
        }
        StringBuilder current = new StringBuilder();
        for (int i = 0; i < encoded.length(); i++) {
            char c = encoded.charAt(i);
            // A backslash makes the next character literal, so "a\|b|c" gives ["a|b", "c"]. A
            // trailing lone backslash has no next character and is kept as is.
            if (c == '\\' && i + 1 < encoded.length()) {
                current.append(encoded.charAt(++i));
            } else if (c == SEPARATOR) {
                elements.add(current.toString());
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        // The last element is always added, so "a|" gives ["a", ""] and "|" gives ["", ""].
        elements.add(current.toString());
    }

    public int getElementCount() {
        return elements.size();
    }

    public boolean hasMoreElement() {
        return !elements.isEmpty();
    }

    /**
     * The bottom element (the root), or null.
     */
    public String getFirstStackId() {
        return elements.isEmpty() ? null : elements.get(0);
    }

    /**
     * The top element (the current one), or null.
     */
    public String getLastStackId() {
        return elements.isEmpty() ? null : elements.get(elements.size() - 1);
    }

    /**
     * Removes and returns the top element, or null when the stack is empty.
     */
    public String popId() {
        return elements.isEmpty() ? null : elements.remove(elements.size() - 1);
    }

    public void pushId(String id) {
        // Null is stored as "" because toString reads the length of every element.
        elements.add(id != null ? id : "");
    }

    /**
     * Replaces the top element (pushes it on an empty stack).
     */
    public void replaceLastId(String id) {
        if (!elements.isEmpty()) {
            elements.remove(elements.size() - 1);
        }
        pushId(id);
    }

    public String getId(int index) {
        // Throws IndexOutOfBoundsException outside 0 to count - 1, unlike the other getters, which
        // return null on an empty stack.
        return elements.get(index);
    }

    /**
     * The encoded form.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < elements.size(); i++) {
            if (i > 0) {
                result.append(SEPARATOR);
            }
            String element = elements.get(i);
            for (int j = 0; j < element.length(); j++) {
                char c = element.charAt(j);
                // Both the separator and the backslash are escaped, so the constructor splits only
                // on unescaped separators. ["a|b", "c\"] encodes to a\|b|c\\.
                if (c == SEPARATOR || c == '\\') {
                    result.append('\\');
                }
                result.append(c);
            }
        }
        return result.toString();
    }
}
