package com.vmware.o11n.security.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

import ch.dunes.util.UserToken;
import ch.dunes.util.security.AccessPointType;

import com.vmware.o11n.security.sso.support.TokenLifetimeConfiguration;
import com.vmware.o11n.security.support.SessionKeyFactoryImpl;

/** Single sign-on settings: the sso.properties file, token lifetimes and session keys. */
public class SsoSettingsTest {

    private static final String[] PROPERTIES = { "ch.dunes.install-path", "com.vmware.vco.sso.token.time-to-expire",
            "com.vmware.vco.sso.renew.check.interval" };

    @After
    public void clearProperties() {
        for (String name : PROPERTIES) {
            System.clearProperty(name);
        }
    }

    @Test
    public void settingsAreReadFromTheFileAndReloadedWhenItChanges() throws Exception {
        File install = Files.createTempDirectory("install").toFile();
        File file = new File(install, "app-server/conf/sso.properties");
        file.getParentFile().mkdirs();
        write(file, "com.vmware.o11n.sso.sts.url=https://localhost/sts\ncom.vmware.o11n.sso.token.lifetime=3600\n");
        System.setProperty("ch.dunes.install-path", install.getPath());
        SSOSettings settings = new SSOSettings();
        assertEquals("https://localhost/sts", settings.getSTSURI().toString());
        assertEquals(3600, settings.getTokenLifetimeInSeconds());
        assertEquals(1, settings.getTokenLifeTimeInDays());
        assertEquals(5, settings.getTokenDelegateCount());

        write(file, "com.vmware.o11n.sso.sts.url=https://localhost:7444/sts\ncom.vmware.o11n.sso.token.lifetime=many\n");
        file.setLastModified(file.lastModified() + 5000);
        assertEquals("https://localhost:7444/sts", settings.getSTSURL());
        assertEquals(90, settings.getTokenLifeTimeInDays());
    }

    @Test
    public void tokenRenewSettingsFallBackToDefaultsWhenInconsistent() {
        System.setProperty("com.vmware.vco.sso.token.time-to-expire", "30");
        System.setProperty("com.vmware.vco.sso.renew.check.interval", "20");
        assertEquals(30, TokenLifetimeConfiguration.getSecutiryTokenTimeToExpire());
        assertEquals(20, TokenLifetimeConfiguration.getSecutiryTokensRenewIntervalInMin());
        System.setProperty("com.vmware.vco.sso.renew.check.interval", "30");
        assertEquals(15, TokenLifetimeConfiguration.getSecutiryTokenTimeToExpire());
        assertEquals(10, TokenLifetimeConfiguration.getSecutiryTokensRenewIntervalInMin());
        System.setProperty("com.vmware.vco.sso.renew.check.interval", "-1");
        assertEquals(10, TokenLifetimeConfiguration.getRenewInterval());
        System.setProperty("com.vmware.vco.sso.renew.check.interval", "often");
        assertEquals(10, TokenLifetimeConfiguration.getRenewInterval());
    }

    @Test
    public void sessionKeysOfUsersAreLowerCaseAndDelegatedOnce() {
        SessionKeyFactoryImpl keys = new SessionKeyFactoryImpl("Vco-Solution");
        UserToken bob = new UserToken("Bob", "secret");
        assertEquals("rest:bob:vsphere.local:vco-solution;", keys.createPrincipalKey(bob, AccessPointType.rest));
        assertEquals("internal:bob:vsphere.local:vco-solution;", keys.createDelegatedForVcoPrincipalKey(bob));
        try {
            keys.createPrincipalKey(null, AccessPointType.web);
            fail("a key was made without token");
        } catch (IllegalArgumentException e) {
            // refused
        }
    }

    private static void write(File file, String content) throws Exception {
        Files.write(file.toPath(), content.getBytes("ISO-8859-1"));
    }
}
