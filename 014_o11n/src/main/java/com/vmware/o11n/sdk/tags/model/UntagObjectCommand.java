/*
 * Collects an object and a set of tag names with chained calls and converts them into the server's
 * UntagObjectCommand via toUntagObjectCommand. Tag names are normalized and kept sorted. The
 * object URI is built from namespace, type and id only at conversion time, so object(...) must be
 * called before that.
 */
package com.vmware.o11n.sdk.tags.model;

import ch.dunes.util.URI;

import com.vmware.o11n.sdk.util.DunesURIHelper;

import java.util.Set;
import java.util.TreeSet;

/**
 * Command to request the untagging of an object. It doesn't make much sense to
 * separate it from the underlying command as this class is just a wrapper.
 */
public class UntagObjectCommand {
    /**
     * The TreeSet keeps names sorted and stores each once, so names that normalize to the same
     * string are removed only once.
     */
    private Set<String> tags = new TreeSet<String>();
    private boolean global = false;
    private URI objectRef;

    public URI getObjectRef() {
        return this.objectRef;
    }

    /**
     * Returns a copy of the tags to remove.
     */
    public Set<String> getTags() {
        return new TreeSet<String>(this.tags);
    }

    public boolean isGlobal() {
        return this.global;
    }

    private String namespace;
    private String type;
    private String id;

    public UntagObjectCommand object(final String namespace, final String type, final String id) {
        this.namespace = namespace;
        this.type = type;
        this.id = id;
        return this;
    }

    /**
     * Each call adds to the set rather than replacing it. Every name goes through
     * Tag.normalizeOrNull and is dropped when that returns null, and a call with no arguments adds
     * nothing.
     */
    public UntagObjectCommand tags(final String... tags) {
        for (final String t : tags) {
            final String norm = ch.dunes.model.tagging.Tag.normalizeOrNull(t);
            if (norm != null) {
                this.tags.add(norm);
            }
        }
        return this;
    }

    public UntagObjectCommand privately() {
        this.global = false;
        return this;
    }

    public UntagObjectCommand globally() {
        this.global = true;
        return this;
    }

    public String getNamespace() {
        return this.namespace;
    }

    public String getType() {
        return this.type;
    }

    public String getId() {
        return this.id;
    }

    public ch.dunes.model.tagging.UntagObjectCommand toUntagObjectCommand() {
        final ch.dunes.model.tagging.UntagObjectCommand cmd = new ch.dunes.model.tagging.UntagObjectCommand();
        final URI objUri = DunesURIHelper.toUri(DunesURIHelper.createDunesUri(getNamespace(), getType(), getId()));
        // The server command receives a copy of the tag set from getTags, so tags added to this
        // builder later do not reach a command already built.
        cmd.object(objUri).withTags(getTags());
        if (isGlobal()) {
            cmd.globally();
        }
        return cmd;
    }

    @Override
    public String toString() {
        return "UntagObjectCommand [object=" + this.objectRef + ", global=" + this.global
                + ", tags=" + this.tags + "]";
    }
}
