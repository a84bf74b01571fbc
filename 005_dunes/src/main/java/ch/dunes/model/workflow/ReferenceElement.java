package ch.dunes.model.workflow;

import java.io.Serializable;

import ch.dunes.model.client.IVSOFactoryClient;

/**
 * A reference from a workflow item to another model object (a workflow or an action), by id.
 */
public abstract class ReferenceElement implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Only the id is held. The object is read again on each getReferencedElement call and is not
     * cached here.
     */
    private String referencedId;

    protected ReferenceElement(String referencedId) {
        this.referencedId = referencedId;
    }

    public String getReferencedId() {
        return referencedId;
    }

    public void setReferencedId(String referencedId) {
        this.referencedId = referencedId;
    }

    /**
     * The type name of the referenced object ("Workflow", "ScriptModule").
     */
    public abstract String getReferencedType();

    /**
     * Reads the referenced object through the given factory.
     */
    public abstract Object getReferencedElement(IVSOFactoryClient factory) throws Exception;

    @Override
    public String toString() {
        // The prefix comes from the subclass, for example "ScriptModule:" followed by the id.
        return getReferencedType() + ":" + referencedId;
    }
}
