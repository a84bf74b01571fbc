package ch.dunes.model.tagging;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import ch.dunes.util.URI;

/**
 * Removes tags from one object, the caller's own or the global ones.
 */
public class UntagObjectCommand implements Serializable {

    private static final long serialVersionUID = 1L;

    private URI objectUri;
    /**
     * Holds trimmed, non-blank names in first-seen order; " a" and "a" end up as one entry.
     */
    private final Set<String> tags = new LinkedHashSet<String>();
    private boolean global;

    public UntagObjectCommand() {
    }

    public UntagObjectCommand object(URI objectUri) {
        this.objectUri = objectUri;
        return this;
    }

    public UntagObjectCommand withTags(String... tagNames) {
        // A null array adds nothing, and null or blank names inside it are skipped.
        if (tagNames != null) {
            for (String name : tagNames) {
                String normalized = Tag.normalizeOrNull(name);
                if (normalized != null) {
                    tags.add(normalized);
                }
            }
        }
        return this;
    }

    public UntagObjectCommand withTags(Collection<String> tagNames) {
        if (tagNames != null) {
            // Goes through the array form, so the same trimming and skipping apply. A null
            // collection is ignored.
            withTags(tagNames.toArray(new String[tagNames.size()]));
        }
        return this;
    }

    public UntagObjectCommand globally() {
        this.global = true;
        return this;
    }

    public URI getObjectUri() {
        return objectUri;
    }

    public Set<String> getTags() {
        return tags;
    }

    public boolean isGlobal() {
        return global;
    }
}
