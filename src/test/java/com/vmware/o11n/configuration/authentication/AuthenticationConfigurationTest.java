package com.vmware.o11n.configuration.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

import com.vmware.o11n.configuration.authentication.ldap.LdapConfiguration;
import com.vmware.o11n.configuration.authentication.sso.SsoConfiguration;

/** The authentication settings files of the configuration tools: the LDAP settings and the chosen provider. */
public class AuthenticationConfigurationTest {

    @Test
    public void ldapSettingsAreStoredWithTheProviderAndLoadedBack() throws Exception {
        // Only the conf folder exists, so each test starts with no settings files.
        String install = install();
        LdapConfiguration ldap = (LdapConfiguration) AuthenticationConfiguration.loadAuthenticationConfiguration(install, "ldap");
        ldap.setLdapSoftware("Active Directory");
        ldap.setLdapUrl("ldap://localhost:389/dc=corp");
        ldap.setVSOAdmin("cn=vco-admins,dc=corp");
        ldap.setIgnoreReferralMode(true);
        // Storing also writes the chosen provider into vmo.properties, next to the LDAP settings.
        ldap.store();

        Properties vco = new Properties();
        vco.load(new FileInputStream(new File(install, "app-server/conf/vmo.properties")));
        assertEquals("ldap", vco.getProperty("ch.dunes.authentication.provider"));
        LdapConfiguration loaded = (LdapConfiguration) AuthenticationConfiguration.loadAuthenticationConfiguration(install, "ldap");
        assertEquals("ldap://localhost:389/dc=corp", loaded.getLdapUrl());
        assertEquals("cn=vco-admins,dc=corp", loaded.getVSOAdmin());
        assertTrue(loaded.isIgnoreReferralMode());
    }

    @Test
    public void legacyKeysAreReadAndMissingSoftwareMeansTheEmbeddedDirectory() throws Exception {
        String install = install();
        LdapConfiguration ldap = (LdapConfiguration) AuthenticationConfiguration.getAuthenticationConfiguration(install, "ldap");
        // The older key without a prefix is still read. The software key is present, so the given
        // URL is kept.
        ldap.load(new ByteArrayInputStream("ldap-url=ldap://localhost/dc=old\nch.dunes.ldap.ldap-software=OpenLdap\n".getBytes("ISO-8859-1")));
        assertEquals("ldap://localhost/dc=old", ldap.getLdapUrl());
        // With no software key, the embedded directory's defaults replace the URL given in the
        // file.
        ldap.load(new ByteArrayInputStream("ldap-url=ldap://localhost/dc=old\n".getBytes("ISO-8859-1")));
        assertEquals("Embedded LDAP", ldap.getLdapSoftware());
        assertEquals("ldap://localhost:12389/dc=vco", ldap.getLdapUrl());
    }

    @Test
    public void ssoSettingsAreStoredBeforeTheAdministratorsAreChosen() throws Exception {
        String install = install();
        SsoConfiguration sso = new SsoConfiguration(install, null);
        sso.load();
        sso.setSsoClockTolerance("60");
        sso.store();

        SsoConfiguration loaded = new SsoConfiguration(install, null);
        loaded.load();
        assertEquals("60", loaded.getSsoClockTolerance());
        // The administrators group stays unset until it is chosen; storing other settings does not
        // fill it in.
        assertNull(loaded.getSsoAdminGroupName());
    }

    private static String install() throws Exception {
        File install = Files.createTempDirectory("install").toFile();
        new File(install, "app-server/conf").mkdirs();
        return install.getPath();
    }

    @Test
    public void unknownOrDisabledModesAreRefused() throws Exception {
        String install = install();
        // Sign-on is refused by this factory even though SsoConfiguration exists, which is why it
        // is built directly above. The message format is matched exactly.
        for (String mode : new String[] { "sso", "kerberos" }) {
            try {
                AuthenticationConfiguration.getAuthenticationConfiguration(install, mode);
                fail(mode + " was accepted");
            } catch (IllegalArgumentException e) {
                assertEquals("Invalid mode '" + mode + "'", e.getMessage());
            }
        }
    }
}
