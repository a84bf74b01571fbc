package ch.dunes.vso.sdk;

/**
 * Implemented by plug-in adaptors that want the server's service registry.
 */
public interface IServiceRegistryAdaptor {

    /**
     * Gives the adaptor the registry through which services are looked up by name.
     */
    void setServiceRegistry(IServiceRegistry registry);
}
