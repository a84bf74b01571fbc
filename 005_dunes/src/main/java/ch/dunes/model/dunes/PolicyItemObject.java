package ch.dunes.model.dunes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ch.dunes.model.IVSOFactory;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.util.URI;

/**
 * A policy item that watches one plug-in object, given by its URI and SDK type.
 */
public class PolicyItemObject extends PolicyItem {

    private static final long serialVersionUID = 1L;

    private static final Logger log = LoggerFactory.getLogger(PolicyItemObject.class);

    private URI uri;
    private String sdkType;
    private transient Object object;

    public PolicyItemObject(String tag, URI uri) {
        super(tag);
        this.uri = uri;
        if (uri != null) {
            // The SDK type defaults to the object name carried by the URI. setSdkType can override
            // it later.
            this.sdkType = uri.getDunesObjectName();
        }
    }

    public URI getUri() {
        return uri;
    }

    public void setUri(URI uri) {
        this.uri = uri;
        // Drops the cached object so that the next getObject looks up the new URI.
        this.object = null;
    }

    public String getSdkType() {
        return sdkType;
    }

    public void setSdkType(String sdkType) {
        this.sdkType = sdkType;
    }

    /**
     * The watched object, found through the factory of the policy; null when it cannot be found.
     */
    public Object getObject() {
        // While the lookup returns null or fails, it is retried on every call. A found object
        // stays cached; it is transient, so it is not serialized.
        if (object == null && uri != null && getPolicyGeneric() != null) {
            IVSOFactory factory = getPolicyGeneric().getVSOFactory();
            if (factory != null) {
                String type = sdkType != null ? sdkType : uri.getDunesObjectName();
                try {
                    object = factory.findForId(type, uri.getId(), ConvertorContext.SERVER_CONTEXT);
                } catch (Exception e) {
                    // A failed lookup is logged and getObject returns null instead of throwing.
                    log.warn("Unable to find the policy item object '" + uri + "' : " + e.getMessage());
                }
            }
        }
        return object;
    }
}
