/*
 * Serializable pair of SSO configuration properties and keystore bytes, written by
 * Config_SSO.saveToStream and read back by loadFromStream.
 */
package ch.dunes.vso.configuration.web.commons.authentication;

import java.io.Serializable;
import java.util.Properties;

/* package */class SsoConfigSeriallizationBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /* package */Properties      properties;
    /* package */byte[]          keyStore;

}
