package ch.dunes.model.ar;

import ch.dunes.model.client.IVSOFactoryClient;

/**
 * Runs a callback with extra access rights granted to the current thread (pass-through rights), and takes
 * them back afterwards.
 */
public class AccessRightsTemplate {

    private final IVSOFactoryClient factory;

    public AccessRightsTemplate(IVSOFactoryClient factory) {
        this.factory = factory;
    }

    public <T> T executeWithAccessRights(AccessRightsCallback<T> callback, AccessRights rights) throws Exception {
        // Pushed before the try and popped in finally, so the grant ends even when the callback
        // throws.
        AccessRightsHelper.pushPassthroughRights(rights);
        try {
            return callback.execute(factory);
        } finally {
            AccessRightsHelper.popPassthroughRights();
        }
    }
}
