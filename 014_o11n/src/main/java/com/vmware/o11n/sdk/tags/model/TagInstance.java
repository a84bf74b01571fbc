package com.vmware.o11n.sdk.tags.model;

import ch.dunes.util.URI;

import com.vmware.o11n.sdk.common.SdkObjectRef;
import com.vmware.o11n.sdk.util.DunesURIHelper;

/**
 * A tag and value associated with an object. The object is identified by the
 * reference.
 */
public class TagInstance {

    /**
     * The tag (name and global flag)
     */
    private final Tag tag;
    /**
     * Value for this tag
     */
    private final String value;
    /**
     * Representation of an existing SdkObject (by namespace, type and id).
     */
    private final SdkObjectRef objectRef;

    public TagInstance(final Tag tag, final String value, final SdkObjectRef objectRef) {
        this.tag = tag;
        this.value = value;
        this.objectRef = objectRef;
    }

    public Tag getTag() {
        return this.tag;
    }

    public String getValue() {
        return this.value;
    }

    public SdkObjectRef getObjectRef() {
        return this.objectRef;
    }

    static public TagInstance fromTagInstance(
            final ch.dunes.model.tagging.TagInstance newTag) {
        // Only name and global flag are carried over into the SDK tag; the object reference is
        // rebuilt from the server URI string.
        final Tag tag = new Tag(newTag.getTag().getName(), newTag.getTag().isGlobal());
        final URI uri = DunesURIHelper.toUri(newTag.getRefObjUri());
        return new TagInstance(tag, newTag.getValue(), SdkObjectRef.fromUri(uri.getURI()));
    }

    @Override
    public String toString() {
        return objectRef + " [" + tag + "=" + value + "]";
    }
}
