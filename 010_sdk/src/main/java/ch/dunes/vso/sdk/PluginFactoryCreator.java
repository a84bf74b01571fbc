/*
 * Builds a plugin factory lazily, at most once per instance, by calling the subclass's create()
 * with the given class loader set as the thread context loader. A create() that fails can record a
 * message and exception through markAsError, and callers inspect these with hasError.
 */
package ch.dunes.vso.sdk;

import ch.dunes.vso.sdk.api.IPluginFactory;

abstract class PluginFactoryCreator {
    private final Object lock = new Object();
    private IPluginFactory pluginFactory = null;
    private String errorMessage;
    private Exception referenceException;
    private boolean markAsError = false;
    private boolean initialized = false;
    private final ClassLoader classLoader;

    public PluginFactoryCreator(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    public IPluginFactory getPluginFactory() {
        synchronized (lock) {
            if (!initialized) {
                // The flag is set before create() runs, so a create() that throws or returns null
                // is never retried. Every later call returns the stored result.
                initialized = true;
                ClassLoader callerClassLoader = Thread.currentThread().getContextClassLoader();
                try {
                    Thread.currentThread().setContextClassLoader(classLoader);
                    pluginFactory = create();
                } finally {
                    // The caller's context loader is restored even if create() throws.
                    Thread.currentThread().setContextClassLoader(callerClassLoader);
                }
            }
        }
        return pluginFactory;
    }

    /**
     * Unlike getPluginFactory, this never triggers creation. It is null until creation has run and
     * produced a factory.
     */
    public IPluginFactory getCurrentPluginFactory() {
        return pluginFactory;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Exception getException() {
        return referenceException;
    }

    /**
     * Returns null so create() can end with "return markAsError(...)" and leave no factory.
     */
    public IPluginFactory markAsError(Exception e, String message) {
        this.errorMessage = message;
        this.referenceException = e;
        markAsError = true;
        return null;
    }

    public abstract IPluginFactory create();

    public boolean hasError() {
        return markAsError;
    }
}
