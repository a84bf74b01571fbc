package ch.dunes.login.ldap;

import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;

import java.net.URI;
import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.ldap.InitialLdapContext;

/**
 * A directory of users and groups (LDAP, SSO or in-memory) with its schema names.
 */
public interface ILdapFactory {

    URI[] getLdapUri();

    String getFormattedNamesapce(String basePattern);

    void reloadElement(LdapElement element) throws NamingException;

    DunesQueryResult searchElements(DunesQuery query) throws NamingException;

    DunesQueryResult searchElementsWithoutMembers(DunesQuery query) throws NamingException;

    LdapElement findLdapElement(InitialLdapContext context, String fullName) throws NamingException;

    LdapElement findElement(String fullName) throws NamingException;

    LdapUser findUser(String fullName) throws NamingException;

    LdapGroup findGroup(String fullName) throws NamingException;

    LdapGroup findGroupByObjectSID(String objectSid) throws NamingException;

    LdapUser loginUser(String username, char[] password) throws NamingException, LdapAuthenticationException;

    ILdapFactory connect() throws NamingException, LdapAuthenticationException;

    ILdapFactory connect(Properties props) throws NamingException, LdapAuthenticationException;

    void disconnect() throws NamingException;

    LdapDomain getRootDomain() throws NamingException;

    Object getAttribute(LdapElement element, String key, InitialLdapContext context) throws NamingException;

    void setAttribute(LdapElement element, String key, Object value, InitialLdapContext context)
            throws NamingException;

    Attributes getElementAttributes(String name) throws NamingException;

    void invalidate() throws NamingException;

    boolean hasUsers();

    void setRequestTimeout(int requestTimeout);

    int getRequestTimeout();

    String getUserObjectClass();

    String getGroupObjectClass();

    String getMemberTag();

    String getMemberOfTag();

    String getMemberAttrValueTag();

    String getDomainObjectClass();

    String getComputerObjectClass();

    String getOuObjectClass();

    String getContainerObjectClass();

    String getDomainIdTag();

    String getGroupNameTag();

    String getUserNameTag();

    String getMailTag();

    String getUserIdTag();

    String getCnTag();

    String getDescriptionTag();

    String getPartId();

    String getCustomUserObjectClass();

    String getCustomGroupObjectClass();

    String getCustomMemberTag();

    String getCustomMemberOfTag();

    String getCustomMemberAttrValueTag();

    String getCustomDomainObjectClass();

    String getCustomComputerObjectClass();

    String getCustomOuObjectClass();

    String getCustomContainerObjectClass();

    String getCustomDomainIdTag();

    String getCustomGroupNameTag();

    String getCustomUserNameTag();

    String getCustomMailTag();

    String getCustomUserIdTag();

    String getCustomCnTag();

    String getCustomDescriptionTag();

    String getCustomIdPart();

    String[] getCustomLdapUsedAttributes();

    String getM_ldapSoftware();
}
