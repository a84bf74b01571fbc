package ch.dunes.model.tagging;

import java.io.Serializable;

import ch.dunes.util.URI;

/**
 * Sets one tag (with an optional value) on one object, for the caller or globally.
 */
public class TagObjectCommand implements Serializable {

    private static final long serialVersionUID = 1L;

    private URI objectUri;
    private String tag;
    private String value;
    private boolean global;

    public TagObjectCommand() {
    }

    public TagObjectCommand object(URI objectUri) {
        this.objectUri = objectUri;
        return this;
    }

    public TagObjectCommand withTag(String tag) {
        // Stored trimmed. A null or blank tag becomes null, so a null test covers both.
        this.tag = Tag.normalizeOrNull(tag);
        return this;
    }

    public TagObjectCommand withTagValue(String value) {
        // The value is kept as given, untrimmed and possibly null.
        this.value = value;
        return this;
    }

    public TagObjectCommand globally() {
        // Nothing sets this back to false; a command made global stays global.
        this.global = true;
        return this;
    }

    public URI getObjectUri() {
        return objectUri;
    }

    public String getTag() {
        return tag;
    }

    public String getValue() {
        return value;
    }

    public boolean isGlobal() {
        return global;
    }
}
