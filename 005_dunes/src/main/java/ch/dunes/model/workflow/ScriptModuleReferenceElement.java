package ch.dunes.model.workflow;

import ch.dunes.model.client.IVSOFactoryClient;

/**
 * A reference to an action (script module).
 */
public class ScriptModuleReferenceElement extends ReferenceElement {

    private static final long serialVersionUID = 1L;

    public ScriptModuleReferenceElement(String scriptModuleId) {
        super(scriptModuleId);
    }

    @Override
    public String getReferencedType() {
        return "ScriptModule";
    }

    @Override
    public Object getReferencedElement(IVSOFactoryClient factory) throws Exception {
        // The factory gets the same type string that getReferencedType returns, so the two must
        // stay in step.
        return factory.findDunesObjectForId(getReferencedType(), getReferencedId());
    }
}
