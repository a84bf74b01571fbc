/*
 * Builds a tag request with chained calls and converts it into the server's TagObjectCommand.
 * Setters return this, so a caller can write object("ns", "Type",
 * "id").withTag("env").withTagValue("prod").globally() and pass the result to
 * TaggingService.tagObject, which calls toTagObjectCommand. The object must be set before
 * conversion, because the server URI is built from namespace, type and id at that moment.
 */
package com.vmware.o11n.sdk.tags.model;

import ch.dunes.util.URI;

import com.vmware.o11n.sdk.common.SdkObjectRef;
import com.vmware.o11n.sdk.util.DunesURIHelper;

/**
 * Handy java facade to the {@link ch.dunes.model.tagging.TagObjectCommand} command. It doesn't make much sense
 * to separate it from the underlying command as this class is just a wrapper.
 * Note: {@link com.vmware.o11n.sdk.tags.TaggingService#tagObject(TagObjectCommand)}
 * requires this command.
 */
public class TagObjectCommand {

    private String tag;
    private String value;

    @Override
    public String toString() {
        return "TagObjectCommand [objects=" + namespace + "." + type + "/"
                + getId() + ", global=" + global + ", tag " + tag + "=" + value
                + " ]";
    }

    /**
     * Tags are private unless globally() is called; privately() sets the flag back to false, and
     * the last of the two calls wins.
     */
    private boolean global = false;

    public String getTag() {
        return this.tag;
    }

    public String getValue() {
        return this.value;
    }

    public boolean isGlobal() {
        return this.global;
    }

    private String namespace;
    private String type;
    private String id;

    public TagObjectCommand object(final String namespace, final String type, final String id) {
        this.namespace = namespace;
        this.type = type;
        this.id = id;
        return this;
    }

    /**
     * Only the three values are copied out of the reference at call time; the reference itself is
     * not kept.
     */
    public TagObjectCommand object(final SdkObjectRef obj) {
        this.namespace = obj.getSdkNamespace();
        this.type = obj.getSdkType();
        this.id = obj.getId();
        return this;
    }

    public TagObjectCommand withTag(final String tag) {
        this.tag = tag;
        return this;
    }

    public TagObjectCommand withTagValue(final String value) {
        this.value = value;
        return this;
    }

    public TagObjectCommand privately() {
        this.global = false;
        return this;
    }

    public TagObjectCommand globally() {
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

    public ch.dunes.model.tagging.TagObjectCommand toTagObjectCommand() {
        // The URI is built from the current namespace, type and id, so calling object(...)
        // afterwards does not change a server command that has already been returned.
        final URI objUri = DunesURIHelper.toUri(DunesURIHelper.createDunesUri(getNamespace(), getType(), getId()));
        final ch.dunes.model.tagging.TagObjectCommand srvCmd = new ch.dunes.model.tagging.TagObjectCommand();
        srvCmd.object(objUri).withTag(getTag()).withTagValue(getValue());
        // The server command is switched to global only when the flag is set; otherwise it keeps
        // whatever state its constructor gave it.
        if (isGlobal()) {
            srvCmd.globally();
        }
        return srvCmd;
    }
}
