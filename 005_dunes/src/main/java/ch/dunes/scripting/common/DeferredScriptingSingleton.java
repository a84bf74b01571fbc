package ch.dunes.scripting.common;

/**
 * A script singleton created the first time a script uses it.
 */
public abstract class DeferredScriptingSingleton {

    private Object instance;

    /**
     * Creates the singleton.
     */
    protected abstract Object createInstance();

    /**
     * createInstance runs once. If it returns null, it runs again on the next call.
     */
    public synchronized Object getInstance() {
        if (instance == null) {
            instance = createInstance();
        }
        return instance;
    }
}
