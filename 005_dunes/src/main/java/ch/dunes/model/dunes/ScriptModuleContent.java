package ch.dunes.model.dunes;

import ch.dunes.model.client.IVSOFactoryClient;
import java.nio.charset.StandardCharsets;

/**
 * The script of an action (script module).
 */
public class ScriptModuleContent extends DunesObject implements IDunesObjectContent, IContentApproval {

    /**
     * Kept fixed so that instances serialized before a compatible change can still be
     * deserialized. Change it only when the serialized form stops being compatible.
     */
    private static final long serialVersionUID = 1L;

    private String scriptModuleId;
    private String script;
    private String obfuscationOwner;

    public ScriptModuleContent() {
        super();
    }

    public ScriptModuleContent(String id) {
        super(id);
    }

    public String getScriptModuleId() {
        return scriptModuleId;
    }

    public void setScriptModuleId(String scriptModuleId) {
        this.scriptModuleId = scriptModuleId;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public String getObfuscationOwner() {
        return obfuscationOwner;
    }

    public void setObfuscationOwner(String obfuscationOwner) {
        this.obfuscationOwner = obfuscationOwner;
    }


    /**
     * Transient, so it is null after deserialization until it is set again or reloaded through
     * loadContentSignature.
     */
    private transient ContentSignature contentSignature;

    @Override
    public byte[] getDataToSign() {
        // The signed data is the script text as UTF-8 bytes. A null script gives null rather than
        // an empty array.
        return script != null ? script.getBytes(StandardCharsets.UTF_8) : null;
    }

    @Override
    public ContentSignature getContentSignature() {
        return contentSignature;
    }

    @Override
    public void setContentSignature(ContentSignature contentSignature) {
        this.contentSignature = contentSignature;
    }

    @Override
    public void loadContentSignature(IVSOFactoryClient factory) {
        // Any failure of the factory read, checked or unchecked, is rethrown as
        // IllegalStateException naming the content id.
        try {
            contentSignature = factory.getContentSignature(getId());
        } catch (Exception e) {
            throw new IllegalStateException("Unable to read the signature of content '" + getId() + "'", e);
        }
    }

}
