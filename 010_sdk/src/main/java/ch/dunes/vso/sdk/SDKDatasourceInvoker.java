package ch.dunes.vso.sdk;

import ch.dunes.model.sdk.SDKFinderException;
import ch.dunes.vso.sdk.api.IPluginFactory;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.TimeoutException;

/**
 * Calls the plug-in factory of one session, created on first use, directly or with a timeout; a datasource
 * that does not allow concurrent calls gets one call at a time.
 */
public class SDKDatasourceInvoker {

    private final SDKDatasource datasource;
    private final SDKSession session;
    private final PluginFactoryCreator creator;
    private final IInvoker invoker;
    /**
     * Serialises calls only among the callers of this invoker. A datasource that disallows
     * concurrent calls still gets parallel calls from different sessions.
     */
    private final Object callLock = new Object();

    public SDKDatasourceInvoker(SDKDatasource datasource, SDKSession session, PluginFactoryCreator creator,
            boolean direct, ClassLoader classLoader) {
        this.datasource = datasource;
        this.session = session;
        this.creator = creator;
        // Direct mode calls on the caller's thread with the plug-in class loader. Otherwise the
        // call goes through the timeout invoker.
        this.invoker = direct ? new DirectInvoker(classLoader) : new TimeoutedInvoker();
    }

    /**
     * The plug-in factory if it was already created, else null.
     */
    public IPluginFactory getCurrentPluginFactory() {
        return creator.getCurrentPluginFactory();
    }

    /**
     * Calls a method of the session's plug-in factory (creating the factory first if needed).
     */
    public Object invoke(String method, Class<?>[] params, Object[] args, long timeout) throws SDKFinderException {
        // The factory is created on the first call. Null means creation failed, and the creator
        // keeps the reason.
        IPluginFactory factory = creator.getPluginFactory();
        if (factory == null) {
            throw new SDKFinderException("No plug-in factory for datasource '" + datasource.getName() + "' in session '"
                    + session.getId() + "' : " + creator.getErrorMessage());
        }
        try {
            // Concurrent datasources skip the lock, so slow calls do not queue behind each other.
            if (datasource.isAllowsConcurrentCall()) {
                return invoker.invoke(factory, method, params, args, timeout);
            }
            synchronized (callLock) {
                return invoker.invoke(factory, method, params, args, timeout);
            }
        } catch (InvocationTargetException e) {
            // Reports the plug-in's own exception message rather than the reflective wrapper's.
            Throwable cause = e.getTargetException();
            throw new SDKFinderException("Plug-in call '" + method + "' failed : " + (cause != null ? cause.getMessage() : e.getMessage()));
        } catch (NoSuchMethodException e) {
            throw new SDKFinderException("Plug-in factory has no method '" + method + "' : " + e.getMessage());
        } catch (TimeoutException e) {
            throw new SDKFinderException("Plug-in call '" + method + "' timed out after " + timeout + " ms");
        } catch (ConcurrentInvocationException e) {
            throw new SDKFinderException("Plug-in call '" + method + "' refused : " + e.getMessage());
        }
    }
}
