package ch.dunes.vso.sdk;

/**
 * Services the server offers to plug-ins, looked up by name.
 */
public interface IServiceRegistry {

    /**
     * The name given here is the key later passed to getService.
     */
    void registerService(String name, Object instance);

    Object getService(String name);
}
