package ch.dunes.vso.sdk.api;

import java.io.Serializable;

/**
 * The identity of a user as handed to plug-ins: a principal and its XML form.
 */
public interface IUserToken extends Serializable {

    public Object getPrincipal();

    /**
     * Implementations must be Serializable, because this interface extends it.
     */
    public String toXml();
}
