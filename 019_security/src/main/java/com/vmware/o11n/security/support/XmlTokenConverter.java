package com.vmware.o11n.security.support;

import ch.dunes.vso.sdk.api.IUserToken;

/**
 * Turns one kind of user token into XML and back.
 */
public interface XmlTokenConverter {

    /**
     * The name of the token kind written in the XML.
     */
    String getType();

    IUserToken read(String xml) throws TokenConversionException;

    String write(IUserToken token);
}
