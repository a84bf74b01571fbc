package ch.dunes.scripting.server.notifier;

import ch.dunes.util.URI;

/**
 * Reference count for a registered URI; starts at 1 for the registering caller.
 */
class RegistrationElement {

    public int retainCount;
    public URI uri;

    public RegistrationElement(URI u) {
        uri = u;
        retainCount = 1;
    }
    
    /**
     * True at zero or below, so an extra release still reports removal.
     */
    public boolean shouldRelease() {
        return retainCount <= 0;
    }

    public void retain() {
        retainCount++;
    }
    
    /**
     * @return true if the object should be removed because we should release
     */
    public boolean release() {
        retainCount--;
        return shouldRelease();
    }

    public URI getUri() {
        return uri;
    }
}
