package ch.dunes.model.tagging;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ch.dunes.util.URI;

/**
 * Imports a set of tags (for example the tags of a package) with the given import mode.
 */
public class ImportTagsCommand implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * One tag to import: object, tag, value and whether it is global.
     */
    public static class TagData implements Serializable {

        private static final long serialVersionUID = 1L;

        private final URI objectUri;
        private final String tag;
        private final String value;
        private final boolean global;

        public TagData(URI objectUri, String tag, String value, boolean global) {
            this.objectUri = objectUri;
            // The tag name is normalized when the data is built, so every queued tag is in
            // normalized form.
            this.tag = Tag.normalizeOrNull(tag);
            this.value = value;
            this.global = global;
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

    private final TagImportMode importMode;
    /**
     * Keeps the order of the addTag calls, duplicates included.
     */
    private final List<TagData> tags = new ArrayList<TagData>();

    public ImportTagsCommand(TagImportMode importMode) {
        this.importMode = importMode;
    }

    public ImportTagsCommand addTag(URI objectUri, String tag, String value, boolean global) {
        tags.add(new TagData(objectUri, tag, value, global));
        // Returns this so calls can chain.
        return this;
    }

    public TagImportMode getImportMode() {
        return importMode;
    }

    public List<TagData> getTags() {
        // The list itself is returned; changes by callers change what gets imported.
        return tags;
    }
}
