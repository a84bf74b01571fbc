package ch.dunes.vso.sdk;

import ch.dunes.model.sdk.ISDKModuleFactory;
import ch.dunes.model.sdk.SDKFinderException;
import ch.dunes.model.sdk.SDKNoSuchTypeException;
import ch.dunes.util.URI;
import ch.dunes.util.UserToken;

import org.mozilla.javascript.Scriptable;

/**
 * Module factory that can also resolve objects by URI for an owner and publish SDK models into a
 * script scope.
 */
public interface IModulesFactory extends ISDKModuleFactory {
    /**
     * Fetch an object (module element or attached) giving an owner object and his uri
     */
    public Object fetchObject(UserToken owner, URI uri) throws SDKNoSuchTypeException, SDKFinderException;

    /**
     * Really ugly trick to make dunes SDK models injected into global variable
     */
    public void defineInScope(Scriptable global);


}
