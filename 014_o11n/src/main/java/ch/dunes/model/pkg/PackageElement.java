package ch.dunes.model.pkg;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.IPackageable;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.util.URI;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One element of a package, named by its URI; the object itself is looked up through the factory on demand.
 */
public class PackageElement implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final Logger log = LoggerFactory.getLogger(PackageElement.class);

    private final URI uri;
    /**
     * Factory and object are not serialized; after deserialization getObject() returns null.
     */
    private transient IObjectFactory factory;
    private transient IPackageable object;

    public PackageElement(URI uri, IObjectFactory factory) {
        this.uri = uri;
        this.factory = factory;
    }

    public URI getUri() {
        return uri;
    }

    /**
     * The packaged object, or null when it no longer exists or cannot be read.
     */
    public IPackageable getObject() {
        // Only a found object is cached; a miss or an error is retried on the next call.
        if (object == null && factory != null) {
            try {
                Object found = URIGenerator.fromUri(uri, factory, ConvertorContext.SERVER_CONTEXT);
                // A found object that is not IPackageable counts as missing.
                if (found instanceof IPackageable) {
                    object = (IPackageable) found;
                }
            } catch (Exception e) {
                log.warn("Unable to find package element '" + uri + "' : " + e.getMessage());
            }
        }
        return object;
    }
}
