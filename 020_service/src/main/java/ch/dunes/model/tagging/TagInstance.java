package ch.dunes.model.tagging;

import java.io.Serializable;

/**
 * A tag with its value, set on the object with the given URI.
 */
public class TagInstance implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Tag tag;
    private final String value;
    private final String refObjUri;

    public TagInstance(Tag tag, String value, String refObjUri) {
        this.tag = tag;
        this.value = value;
        this.refObjUri = refObjUri;
    }

    public Tag getTag() {
        return tag;
    }

    public String getValue() {
        return value;
    }

    public String getRefObjUri() {
        return refObjUri;
    }

    @Override
    public String toString() {
        // Shows the object, then the tag as Tag prints it; global tag x with value v gives "uri
        // [:x=v]".
        return refObjUri + " [" + tag + "=" + value + "]";
    }
}
