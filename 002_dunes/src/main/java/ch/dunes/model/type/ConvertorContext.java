package ch.dunes.model.type;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * State of one conversion: where it runs (server or remote client), whether only the objects the
 * user is authorized on may be resolved, and the containers already visited while writing nested
 * values.
 */
public class ConvertorContext {

    /**
     * Where the conversion runs.
     */
    public enum Mode {
        Server, Remote
    }

    /**
     * The shared contexts skip addReference, so cycle checks need a fresh context.
     */
    public static final ConvertorContext REMOTE_CONTEXT = new ConvertorContext(Mode.Remote);

    public static final ConvertorContext SERVER_CONTEXT = new ConvertorContext(Mode.Server);

    private final Mode mode;

    private boolean authorizedOnly;

    /**
     * Maps each written object to the container it was written in, by identity, so equal but
     * distinct objects are tracked apart.
     */
    private final Map<Object, Object> references = new IdentityHashMap<Object, Object>();

    public ConvertorContext() {
        this(Mode.Server);
    }

    public ConvertorContext(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    public boolean isAuthorizedOnly() {
        return authorizedOnly;
    }

    public void setAuthorizedOnly(boolean authorizedOnly) {
        this.authorizedOnly = authorizedOnly;
    }

    /**
     * Records that object is written inside container, except in the shared static contexts,
     * which keep no references. An object that contains itself, directly or through its
     * containers, can not be written as a string.
     */
    public void addReference(Object object, Object container) throws ConvertorException {
        if (object == null || this == REMOTE_CONTEXT || this == SERVER_CONTEXT) {
            return;
        }
        // Walks up from the container through the recorded containers; if map A holds B and B
        // holds A, writing A inside B finds A above B.
        Object parent = container;
        while (parent != null) {
            if (parent == object) {
                throw new ConvertorException("Cyclic reference found while converting " + object.getClass().getName());
            }
            parent = references.get(parent);
        }
        // A later call for the same object replaces its recorded container.
        references.put(object, container);
    }
}
