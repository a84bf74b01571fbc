package com.vmware.o11n.service.ldap;

import ch.dunes.login.ldap.LdapFactory;
import ch.dunes.util.EncryptHelper;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.RDN;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URI;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;

/**
 * The directory server embedded in the installation (ldap-software "Embedded LDAP" in ldap.properties):
 * an in-memory LDAP server in this process, listening on the host and port of ch.dunes.ldap.url, with
 * the base DN of that URL. It holds what the settings name: the base entry, the user and group search
 * bases, the search account (ch.dunes.ldap.principal, password ch.dunes.ldap.password) and the
 * administrators group (ch.dunes.ldap.vso-admin-group) holding that account, in the schema that
 * LdapFactory reads for this software (inetOrgPerson, groupOfUniqueNames with uniqueMember).
 */
public class EmbeddedLDAPService implements IEmbeddedLDAPService, DisposableBean {

    private static final Logger log = LoggerFactory.getLogger(EmbeddedLDAPService.class);

    private String ldapPropertiesPath;

    private InMemoryDirectoryServer server;

    public void setLdapPropertiesPath(String ldapPropertiesPath) {
        this.ldapPropertiesPath = ldapPropertiesPath;
    }

    @Override
    public synchronized void startService() {
        // Starts once; a later call while a server is running does nothing. Synchronized with
        // destroy so a start and a stop never interleave.
        if (server != null) {
            return;
        }
        try {
            Properties settings = new Properties();
            // The settings file is read on every start; a missing or unreadable file ends in the
            // IOException branch as IllegalStateException.
            InputStream in = new FileInputStream(ldapPropertiesPath);
            try {
                settings.load(in);
            } finally {
                in.close();
            }
            // the URL and the search bases are read as the directory's client reads them
            LdapFactory names = new LdapFactory(settings);
            // Only the first URI in the settings is served.
            URI url = names.getLdapUri()[0];
            DN base = new DN(names.getFormattedNamesapce(null));
            InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(base);
            // Turned off so entries are added without the single-structural-class check.
            config.setEnforceSingleStructuralObjectClass(false);
            config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("embedded",
                    InetAddress.getByName(url.getHost()), url.getPort() > 0 ? url.getPort() : 389, null));
            InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
            // The base goes in first. A search base outside the base DN is skipped without error
            // by addContainer.
            addContainer(directory, base, base);
            addContainer(directory, base, new DN(names.getFormattedNamesapce(settings.getProperty(LdapFactory.USER_SEARCH))));
            addContainer(directory, base, new DN(names.getFormattedNamesapce(settings.getProperty(LdapFactory.GROUP_SEARCH))));
            String principal = settings.getProperty(LdapFactory.PRINCIPAL);
            if (principal != null) {
                // The principal must be a full DN under the base. Its parent containers are
                // created first, because directory.add fails when the parent entry does not exist.
                DN account = new DN(principal);
                addContainer(directory, base, account.getParent());
                // The first value of the naming attribute is reused for cn, sn and uid. For
                // example, "cn=svc,ou=users,dc=example,dc=com" gives "svc".
                String name = account.getRDN().getAttributeValues()[0];
                Entry user = new Entry(account);
                user.addAttribute("objectClass", "top", "person", "organizationalPerson", "inetOrgPerson");
                user.addAttribute(account.getRDN().getAttributeNames()[0], name);
                user.addAttribute("cn", name);
                user.addAttribute("sn", name);
                user.addAttribute("uid", name);
                // The setting holds the password encrypted; it is stored decrypted as userPassword
                // for binds to compare against.
                user.addAttribute("userPassword", EncryptHelper.decrypt(settings.getProperty(LdapFactory.PASSWORD)));
                directory.add(user);
                String adminGroup = settings.getProperty("ch.dunes.ldap.vso-admin-group");
                // The group is only created when the principal exists, and the principal is its
                // only member.
                if (adminGroup != null) {
                    DN groupDn = new DN(adminGroup);
                    addContainer(directory, base, groupDn.getParent());
                    Entry group = new Entry(groupDn);
                    group.addAttribute("objectClass", "top", "groupOfUniqueNames");
                    group.addAttribute("cn", groupDn.getRDN().getAttributeValues()[0]);
                    group.addAttribute("uniqueMember", principal);
                    directory.add(group);
                }
            }
            // Listening starts only after every entry is added, so clients never see a partly
            // filled directory.
            directory.startListening();
            // Stored only after a successful start, so a failed start leaves server null and a
            // later call tries again.
            server = directory;
            // getListenPort reports the port actually bound.
            log.info("Embedded LDAP server started on {}:{} ({})", url.getHost(), directory.getListenPort(), base);
        } catch (LDAPException e) {
            throw new IllegalStateException("Unable to start the embedded LDAP server: " + e.getMessage(), e);
        } catch (IOException e) {
            throw new IllegalStateException("Unable to start the embedded LDAP server: " + e.getMessage(), e);
        }
    }

    /**
     * Adds the entry of a container (domain, organization or organizational unit, after the attribute
     * of its name) and those above it up to the base, unless there.
     */
    private static void addContainer(InMemoryDirectoryServer directory, DN base, DN dn) throws LDAPException {
        // Stops at null, at a DN outside the base and at an entry that already exists. Recursing
        // on the parent first means each add finds its parent in place.
        if (dn == null || !dn.isDescendantOf(base, true) || directory.getEntry(dn.toString()) != null) {
            return;
        }
        if (!dn.equals(base)) {
            addContainer(directory, base, dn.getParent());
        }
        RDN rdn = dn.getRDN();
        // Lower-cased so "DC" and "dc" pick the same object class.
        String attribute = rdn.getAttributeNames()[0].toLowerCase();
        Entry entry = new Entry(dn);
        // dc gives domain, o gives organization, ou gives organizationalUnit, and any other
        // attribute gives extensibleObject.
        entry.addAttribute("objectClass", "top", "dc".equals(attribute) ? "domain"
                : "o".equals(attribute) ? "organization" : "ou".equals(attribute) ? "organizationalUnit" : "extensibleObject");
        entry.addAttribute(rdn.getAttributeNames()[0], rdn.getAttributeValues()[0]);
        directory.add(entry);
    }

    @Override
    public synchronized void destroy() {
        if (server != null) {
            // true also closes client connections that are still open.
            server.shutDown(true);
            // Cleared so a later startService builds a new server.
            server = null;
            log.info("Embedded LDAP server stopped.");
        }
    }
}
