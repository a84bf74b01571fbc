package ch.dunes.login.ldap;

import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryElement;
import ch.dunes.query.QueryExpressionLdap;
import ch.dunes.util.EncryptHelper;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A directory server reached over LDAP (JNDI). It is set up with the "ch.dunes.ldap.*" settings:
 * ldap-software (Active Directory, OpenLdap, eDirectory, Sun One Directory, Embedded LDAP), url
 * ("ldap://host:port/base DN"), principal and password of the account used to search, user-search
 * and group-search (the base DNs of users and groups), deref-link-in-search, timeout (ms), and
 * optionally java.naming.referral and java.naming.security.authentication. The schema names
 * follow the directory software; "ch.dunes.ldap.custom.<name>" settings give the custom ones.
 * The connection is opened on first use or by {@link #connect()}.
 */
public class LdapFactory implements ILdapFactory {

    private static final Logger log = LoggerFactory.getLogger(LdapFactory.class);

    public static final String SOFTWARE = "ch.dunes.ldap.ldap-software";
    public static final String URL = "ch.dunes.ldap.url";
    public static final String PRINCIPAL = "ch.dunes.ldap.principal";
    public static final String PASSWORD = "ch.dunes.ldap.password";
    public static final String USER_SEARCH = "ch.dunes.ldap.user-search";
    public static final String GROUP_SEARCH = "ch.dunes.ldap.group-search";
    public static final String DEREF = "ch.dunes.ldap.deref-link-in-search";
    public static final String TIMEOUT = "ch.dunes.ldap.timeout";
    public static final String CUSTOM_PREFIX = "ch.dunes.ldap.custom.";

    private static final int GROUP_MASK = 1;
    private static final int USER_MASK = 2;
    private static final int MAX_GROUP_DEPTH = 20;

    private final Properties config = new Properties();
    private Schema schema;
    private InitialLdapContext context;
    private int requestTimeout;

    public LdapFactory(Map<?, ?> configuration) {
        configure(configuration);
    }

    private void configure(Map<?, ?> configuration) {
        config.clear();
        for (Map.Entry<?, ?> entry : configuration.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                config.setProperty(entry.getKey().toString(), entry.getValue().toString());
            }
        }
        schema = Schema.forSoftware(getM_ldapSoftware());
        String timeout = config.getProperty(TIMEOUT);
        if (timeout != null) {
            try {
                requestTimeout = Integer.parseInt(timeout.trim());
            } catch (NumberFormatException e) {
                log.warn("Invalid LDAP timeout '" + timeout + "'");
            }
        }
    }

    // ---------------------------------------------------------------- connection

    @Override
    public synchronized ILdapFactory connect() throws NamingException, LdapAuthenticationException {
        disconnect();
        context = openContext(config.getProperty(PRINCIPAL), EncryptHelper.decrypt(config.getProperty(PASSWORD)));
        return this;
    }

    @Override
    public synchronized ILdapFactory connect(Properties props) throws NamingException, LdapAuthenticationException {
        configure(props);
        return connect();
    }

    @Override
    public synchronized void disconnect() throws NamingException {
        if (context != null) {
            try {
                context.close();
            } finally {
                context = null;
            }
        }
    }

    @Override
    public void invalidate() throws NamingException {
        disconnect();
    }

    private InitialLdapContext openContext(String principal, String password)
            throws NamingException, LdapAuthenticationException {
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, getProviderUrl());
        String authentication = config.getProperty(Context.SECURITY_AUTHENTICATION);
        env.put(Context.SECURITY_AUTHENTICATION, authentication != null ? authentication : "simple");
        if (principal != null) {
            env.put(Context.SECURITY_PRINCIPAL, principal);
        }
        if (password != null) {
            env.put(Context.SECURITY_CREDENTIALS, password);
        }
        String referral = config.getProperty(Context.REFERRAL);
        env.put(Context.REFERRAL, referral != null ? referral : "follow");
        env.put("java.naming.ldap.derefAliases", Boolean.parseBoolean(config.getProperty(DEREF)) ? "always" : "never");
        env.put("java.naming.ldap.attributes.binary", "objectSid objectGUID");
        if (requestTimeout > 0) {
            env.put("com.sun.jndi.ldap.connect.timeout", Integer.toString(requestTimeout));
            env.put("com.sun.jndi.ldap.read.timeout", Integer.toString(requestTimeout));
        }
        try {
            return new InitialLdapContext(env, null);
        } catch (AuthenticationException e) {
            throw new LdapAuthenticationException("LDAP authentication failed for '" + principal + "': " + e.getMessage());
        }
    }

    private synchronized InitialLdapContext context() throws NamingException {
        if (context == null) {
            try {
                connect();
            } catch (LdapAuthenticationException e) {
                NamingException ne = new AuthenticationException(e.getMessage());
                ne.setRootCause(e);
                throw ne;
            }
        }
        return context;
    }

    // ---------------------------------------------------------------- locations

    /**
     * The server part of the URL ("ldap://host:port"); several URLs may be given separated by
     * spaces.
     */
    private String getProviderUrl() {
        StringBuilder sb = new StringBuilder();
        for (URI uri : getLdapUri()) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(uri.getScheme()).append("://").append(uri.getHost());
            if (uri.getPort() > 0) {
                sb.append(':').append(uri.getPort());
            }
        }
        return sb.toString();
    }

    /**
     * The base DN: the path of the URL.
     */
    private String getBaseDn() {
        URI[] uris = getLdapUri();
        if (uris.length == 0 || uris[0].getPath() == null) {
            return "";
        }
        String path = uris[0].getPath();
        return path.startsWith("/") ? path.substring(1) : path;
    }

    @Override
    public URI[] getLdapUri() {
        String url = config.getProperty(URL);
        List<URI> result = new ArrayList<URI>();
        if (url != null) {
            for (String part : url.trim().split("\\s+")) {
                if (part.length() == 0) {
                    continue;
                }
                try {
                    result.add(new URI(part.replace(" ", "%20")));
                } catch (URISyntaxException e) {
                    log.warn("Invalid LDAP URL '" + part + "'");
                }
            }
        }
        return result.toArray(new URI[result.size()]);
    }

    /**
     * The pattern made absolute below the base DN (unless it already ends with it).
     */
    @Override
    public String getFormattedNamesapce(String basePattern) {
        String base = getBaseDn();
        if (basePattern == null || basePattern.trim().length() == 0) {
            return base;
        }
        if (base.length() == 0 || basePattern.toLowerCase().endsWith(base.toLowerCase())) {
            return basePattern;
        }
        return basePattern + "," + base;
    }

    private String userBase() {
        return getFormattedNamesapce(config.getProperty(USER_SEARCH));
    }

    private String groupBase() {
        return getFormattedNamesapce(config.getProperty(GROUP_SEARCH));
    }

    // ---------------------------------------------------------------- elements

    private LdapElement createElement(String dn, Attributes attributes) throws NamingException {
        Set<String> classes = new HashSet<String>();
        Attribute objectClass = attributes.get("objectClass");
        if (objectClass != null) {
            NamingEnumeration<?> values = objectClass.getAll();
            while (values.hasMore()) {
                classes.add(String.valueOf(values.next()).toLowerCase());
            }
        }
        LdapElement element;
        if (classes.contains(getGroupObjectClass().toLowerCase())
                || classes.contains(getCustomGroupObjectClass().toLowerCase())) {
            element = new LdapGroup(this);
        } else if (classes.contains(getUserObjectClass().toLowerCase())
                || classes.contains(getCustomUserObjectClass().toLowerCase())) {
            element = new LdapUser(this);
        } else if (classes.contains(getDomainObjectClass().toLowerCase())) {
            element = new LdapDomain(this);
        } else {
            element = new LdapElement(this);
        }
        element.initWithProperties(toProperties(dn, attributes));
        return element;
    }

    private static Properties toProperties(String dn, Attributes attributes) throws NamingException {
        Properties props = new Properties();
        NamingEnumeration<? extends Attribute> all = attributes.getAll();
        while (all.hasMore()) {
            Attribute attribute = all.next();
            Object value = attribute.get();
            if (value instanceof byte[]) {
                if ("objectSid".equalsIgnoreCase(attribute.getID())) {
                    props.setProperty("objectSid", sidToString((byte[]) value));
                }
            } else if (value != null) {
                props.setProperty(attribute.getID(), value.toString());
            }
        }
        props.setProperty(LdapElement.DN, dn);
        return props;
    }

    private LdapElement read(DirContext ctx, String dn, boolean withMembership) throws NamingException {
        Attributes attributes;
        try {
            attributes = ctx.getAttributes(dn);
        } catch (NameNotFoundException e) {
            return null;
        }
        LdapElement element = createElement(dn, attributes);
        if (withMembership) {
            addGroups(ctx, element, attributes, new HashSet<String>(), 0);
        }
        return element;
    }

    /**
     * Adds to a user (its groups) or a group (the groups it is in) the groups it belongs to,
     * following groups of groups.
     */
    private void addGroups(DirContext ctx, LdapElement element, Attributes attributes, Set<String> visited, int depth)
            throws NamingException {
        if (depth > MAX_GROUP_DEPTH || !visited.add(element.getDistinguishedName().toLowerCase())) {
            return;
        }
        for (String groupDn : groupDnsOf(ctx, element.getDistinguishedName(), attributes)) {
            Attributes groupAttributes;
            try {
                groupAttributes = ctx.getAttributes(groupDn);
            } catch (NameNotFoundException e) {
                continue;
            }
            LdapElement group = createElement(groupDn, groupAttributes);
            if (!(group instanceof LdapGroup)) {
                continue;
            }
            if (element instanceof LdapUser) {
                ((LdapUser) element).addGroup((LdapGroup) group);
            } else if (element instanceof LdapGroup) {
                ((LdapGroup) group).addSubgroup((LdapGroup) element);
            }
            addGroups(ctx, group, groupAttributes, visited, depth + 1);
        }
    }

    private List<String> groupDnsOf(DirContext ctx, String dn, Attributes attributes) throws NamingException {
        List<String> result = new ArrayList<String>();
        String memberOf = getMemberOfTag();
        Attribute attribute = memberOf.length() > 0 ? attributes.get(memberOf) : null;
        if (attribute == null && memberOf.length() > 0) {
            Attributes operational = ctx.getAttributes(dn, new String[] {memberOf});
            attribute = operational.get(memberOf);
        }
        if (attribute != null) {
            NamingEnumeration<?> values = attribute.getAll();
            while (values.hasMore()) {
                result.add(String.valueOf(values.next()));
            }
            return result;
        }
        String filter = "(&(objectClass=" + getGroupObjectClass() + ")(" + getMemberTag() + "={0}))";
        SearchControls controls = new SearchControls(SearchControls.SUBTREE_SCOPE, 0, requestTimeout,
                new String[] {"objectClass"}, false, false);
        NamingEnumeration<SearchResult> found = ctx.search(groupBase(), filter, new Object[] {dn}, controls);
        while (found.hasMore()) {
            result.add(found.next().getNameInNamespace());
        }
        return result;
    }

    @Override
    public LdapElement findLdapElement(InitialLdapContext ctx, String fullName) throws NamingException {
        return read(ctx, fullName, true);
    }

    @Override
    public LdapElement findElement(String fullName) throws NamingException {
        return read(context(), fullName, true);
    }

    @Override
    public LdapUser findUser(String fullName) throws NamingException {
        LdapElement element = findElement(fullName);
        return element instanceof LdapUser ? (LdapUser) element : null;
    }

    @Override
    public LdapGroup findGroup(String fullName) throws NamingException {
        LdapElement element = findElement(fullName);
        return element instanceof LdapGroup ? (LdapGroup) element : null;
    }

    @Override
    public LdapGroup findGroupByObjectSID(String objectSid) throws NamingException {
        String filter = "(&(objectClass=" + getGroupObjectClass() + ")(objectSid={0}))";
        Object sid = objectSid != null && objectSid.startsWith("S-") ? sidToBytes(objectSid) : objectSid;
        SearchControls controls = new SearchControls(SearchControls.SUBTREE_SCOPE, 1, requestTimeout, null, false, false);
        NamingEnumeration<SearchResult> found = context().search(groupBase(), filter, new Object[] {sid}, controls);
        if (found.hasMore()) {
            return findGroup(found.next().getNameInNamespace());
        }
        return null;
    }

    @Override
    public void reloadElement(LdapElement element) throws NamingException {
        Attributes attributes = context().getAttributes(element.getDistinguishedName());
        element.initWithProperties(toProperties(element.getDistinguishedName(), attributes));
    }

    @Override
    public LdapDomain getRootDomain() throws NamingException {
        String base = getBaseDn();
        Attributes attributes = context().getAttributes(base);
        LdapDomain domain = new LdapDomain(this);
        domain.initWithProperties(toProperties(base, attributes));
        return domain;
    }

    @Override
    public LdapUser loginUser(String username, char[] password) throws NamingException, LdapAuthenticationException {
        String filter = "(&(objectClass=" + getUserObjectClass() + ")(|(" + getUserIdTag()
                + "={0})(userPrincipalName={0})(" + getCnTag() + "={0})(" + getMailTag() + "={0})))";
        SearchControls controls = new SearchControls(SearchControls.SUBTREE_SCOPE, 2, requestTimeout,
                new String[] {"objectClass"}, false, false);
        NamingEnumeration<SearchResult> found = context().search(userBase(), filter, new Object[] {username}, controls);
        if (!found.hasMore()) {
            throw new LdapAuthenticationException("Unknown username");
        }
        String dn = found.next().getNameInNamespace();
        if (password == null || password.length == 0) {
            throw new LdapAuthenticationException("Bad password");
        }
        InitialLdapContext userContext = openContext(dn, new String(password));
        userContext.close();
        return findUser(dn);
    }

    @Override
    public Object getAttribute(LdapElement element, String key, InitialLdapContext ctx) throws NamingException {
        DirContext dirContext = ctx != null ? ctx : context();
        Attribute attribute = dirContext.getAttributes(element.getDistinguishedName(), new String[] {key}).get(key);
        if (attribute == null) {
            return null;
        }
        if (attribute.size() <= 1) {
            return attribute.get();
        }
        List<Object> values = new ArrayList<Object>();
        NamingEnumeration<?> all = attribute.getAll();
        while (all.hasMore()) {
            values.add(all.next());
        }
        return values;
    }

    @Override
    public void setAttribute(LdapElement element, String key, Object value, InitialLdapContext ctx)
            throws NamingException {
        DirContext dirContext = ctx != null ? ctx : context();
        ModificationItem item = value == null
                ? new ModificationItem(DirContext.REMOVE_ATTRIBUTE, new BasicAttribute(key))
                : new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute(key, value));
        dirContext.modifyAttributes(element.getDistinguishedName(), new ModificationItem[] {item});
    }

    @Override
    public Attributes getElementAttributes(String name) throws NamingException {
        return context().getAttributes(name);
    }

    @Override
    public boolean hasUsers() {
        try {
            SearchControls controls = new SearchControls(SearchControls.SUBTREE_SCOPE, 1, requestTimeout,
                    new String[] {"objectClass"}, false, false);
            return context().search(userBase(), "(objectClass=" + getUserObjectClass() + ")", controls).hasMore();
        } catch (NamingException e) {
            log.warn("Unable to look for users: " + e.getMessage());
            return false;
        }
    }

    // ---------------------------------------------------------------- searches

    @Override
    public DunesQueryResult searchElements(DunesQuery query) throws NamingException {
        return search(query, true);
    }

    @Override
    public DunesQueryResult searchElementsWithoutMembers(DunesQuery query) throws NamingException {
        return search(query, false);
    }

    /**
     * Finds the users and/or groups (mask 2 and 1 of the LDAP expression; 0 for both) whose
     * names match the text, '*' being a wildcard.
     */
    private DunesQueryResult search(DunesQuery query, boolean withMembership) throws NamingException {
        QueryElement element = query.getQueryElement();
        int mask = 0;
        String text = "*";
        if (element instanceof QueryExpressionLdap) {
            mask = ((QueryExpressionLdap) element).getMask();
            if (((QueryExpressionLdap) element).getInputText() != null) {
                text = ((QueryExpressionLdap) element).getInputText();
            }
        } else if (element != null) {
            text = element.toString();
        }
        long max = query.getQueryMaxCount() > 0 ? query.getQueryMaxCount() : 0;
        List<Object> elements = new ArrayList<Object>();
        String value = escapeFilterValue(text);
        if (mask == 0 || (mask & GROUP_MASK) != 0) {
            String filter = "(&(objectClass=" + getGroupObjectClass() + ")(|(" + getCnTag() + "=" + value + ")("
                    + getGroupNameTag() + "=" + value + ")))";
            collect(groupBase(), filter, max, withMembership, elements);
        }
        if (mask == 0 || (mask & USER_MASK) != 0) {
            String filter = "(&(objectClass=" + getUserObjectClass() + ")(|(" + getCnTag() + "=" + value + ")("
                    + getUserIdTag() + "=" + value + ")(" + getUserNameTag() + "=" + value + ")(" + getMailTag()
                    + "=" + value + ")))";
            collect(userBase(), filter, max, withMembership, elements);
        }
        if (max > 0 && elements.size() > max) {
            elements = new ArrayList<Object>(elements.subList(0, (int) max));
        }
        return new DunesQueryResult(elements, elements.size());
    }

    private void collect(String base, String filter, long max, boolean withMembership, List<Object> result)
            throws NamingException {
        DirContext ctx = context();
        SearchControls controls = new SearchControls(SearchControls.SUBTREE_SCOPE, max, requestTimeout, null, false,
                false);
        NamingEnumeration<SearchResult> found = ctx.search(base, filter, controls);
        try {
            while (found.hasMore()) {
                SearchResult sr = found.next();
                String dn = sr.getNameInNamespace();
                LdapElement element = createElement(dn, sr.getAttributes());
                if (withMembership) {
                    addGroups(ctx, element, sr.getAttributes(), new HashSet<String>(), 0);
                }
                result.add(element);
            }
        } catch (javax.naming.SizeLimitExceededException e) {
            log.debug("LDAP search limited to " + max + " entries");
        }
    }

    /**
     * Escapes a filter value (RFC 4515) but keeps '*' as a wildcard.
     */
    private static String escapeFilterValue(String value) {
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\\':
                    sb.append("\\5c");
                    break;
                case '(':
                    sb.append("\\28");
                    break;
                case ')':
                    sb.append("\\29");
                    break;
                case '\u0000':
                    sb.append("\\00");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- SIDs

    static String sidToString(byte[] sid) {
        if (sid.length < 8) {
            return "";
        }
        StringBuilder sb = new StringBuilder("S-").append(sid[0] & 0xff);
        long authority = 0;
        for (int i = 2; i < 8; i++) {
            authority = (authority << 8) | (sid[i] & 0xff);
        }
        sb.append('-').append(authority);
        int count = sid[1] & 0xff;
        for (int i = 0; i < count && 8 + i * 4 + 3 < sid.length; i++) {
            int offset = 8 + i * 4;
            long sub = (sid[offset] & 0xffL) | ((sid[offset + 1] & 0xffL) << 8) | ((sid[offset + 2] & 0xffL) << 16)
                    | ((sid[offset + 3] & 0xffL) << 24);
            sb.append('-').append(sub);
        }
        return sb.toString();
    }

    static byte[] sidToBytes(String sid) {
        String[] parts = sid.split("-");
        int count = parts.length - 3;
        byte[] result = new byte[8 + 4 * count];
        result[0] = (byte) Integer.parseInt(parts[1]);
        result[1] = (byte) count;
        long authority = Long.parseLong(parts[2]);
        for (int i = 7; i >= 2; i--) {
            result[i] = (byte) (authority & 0xff);
            authority >>= 8;
        }
        for (int i = 0; i < count; i++) {
            long sub = Long.parseLong(parts[3 + i]);
            for (int j = 0; j < 4; j++) {
                result[8 + i * 4 + j] = (byte) ((sub >> (8 * j)) & 0xff);
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- schema

    @Override
    public void setRequestTimeout(int requestTimeout) {
        this.requestTimeout = requestTimeout;
    }

    @Override
    public int getRequestTimeout() {
        return requestTimeout;
    }

    @Override
    public String getM_ldapSoftware() {
        String software = config.getProperty(SOFTWARE);
        return software != null ? software : Schema.ACTIVE_DIRECTORY;
    }

    private String custom(String name) {
        String value = config.getProperty(CUSTOM_PREFIX + name);
        return value != null ? value : "";
    }

    private String tag(String customName, String standard) {
        String custom = custom(customName);
        return custom.length() > 0 ? custom : standard;
    }

    @Override
    public String getUserObjectClass() {
        return tag("user-object-class", schema.userObjectClass);
    }

    @Override
    public String getGroupObjectClass() {
        return tag("group-object-class", schema.groupObjectClass);
    }

    @Override
    public String getMemberTag() {
        return tag("member", schema.member);
    }

    @Override
    public String getMemberOfTag() {
        return tag("member-of", schema.memberOf);
    }

    @Override
    public String getMemberAttrValueTag() {
        return tag("member-attr-value", "dn");
    }

    @Override
    public String getDomainObjectClass() {
        return tag("domain-object-class", schema.domainObjectClass);
    }

    @Override
    public String getComputerObjectClass() {
        return tag("computer-object-class", schema.computerObjectClass);
    }

    @Override
    public String getOuObjectClass() {
        return tag("ou-object-class", "organizationalUnit");
    }

    @Override
    public String getContainerObjectClass() {
        return tag("container-object-class", "container");
    }

    @Override
    public String getDomainIdTag() {
        return tag("domain-id", "dc");
    }

    @Override
    public String getGroupNameTag() {
        return tag("group-name", schema.groupName);
    }

    @Override
    public String getUserNameTag() {
        return tag("user-name", "displayName");
    }

    @Override
    public String getMailTag() {
        return tag("mail", "mail");
    }

    @Override
    public String getUserIdTag() {
        return tag("user-id", schema.userId);
    }

    @Override
    public String getCnTag() {
        return tag("cn", "cn");
    }

    @Override
    public String getDescriptionTag() {
        return tag("description", "description");
    }

    @Override
    public String getPartId() {
        return "|(" + getGroupNameTag() + "=$INPUT)(" + getUserIdTag() + "=$INPUT)(ou=$INPUT)(" + getDomainIdTag()
                + "=$INPUT)";
    }

    @Override
    public String getCustomUserObjectClass() {
        return custom("user-object-class");
    }

    @Override
    public String getCustomGroupObjectClass() {
        return custom("group-object-class");
    }

    @Override
    public String getCustomMemberTag() {
        return custom("member");
    }

    @Override
    public String getCustomMemberOfTag() {
        return custom("member-of");
    }

    @Override
    public String getCustomMemberAttrValueTag() {
        return custom("member-attr-value");
    }

    @Override
    public String getCustomDomainObjectClass() {
        return custom("domain-object-class");
    }

    @Override
    public String getCustomComputerObjectClass() {
        return custom("computer-object-class");
    }

    @Override
    public String getCustomOuObjectClass() {
        return custom("ou-object-class");
    }

    @Override
    public String getCustomContainerObjectClass() {
        return custom("container-object-class");
    }

    @Override
    public String getCustomDomainIdTag() {
        return custom("domain-id");
    }

    @Override
    public String getCustomGroupNameTag() {
        return custom("group-name");
    }

    @Override
    public String getCustomUserNameTag() {
        return custom("user-name");
    }

    @Override
    public String getCustomMailTag() {
        return custom("mail");
    }

    @Override
    public String getCustomUserIdTag() {
        return custom("user-id");
    }

    @Override
    public String getCustomCnTag() {
        return custom("cn");
    }

    @Override
    public String getCustomDescriptionTag() {
        return custom("description");
    }

    @Override
    public String getCustomIdPart() {
        return custom("id-part");
    }

    @Override
    public String[] getCustomLdapUsedAttributes() {
        String value = custom("used-attributes").trim();
        return value.length() == 0 ? new String[0] : value.split("\\s*,\\s*");
    }

    /**
     * The schema names of a directory software.
     */
    private static final class Schema {

        static final String ACTIVE_DIRECTORY = "Active Directory";

        final String userObjectClass;
        final String groupObjectClass;
        final String member;
        final String memberOf;
        final String userId;
        final String groupName;
        final String domainObjectClass;
        final String computerObjectClass;

        private Schema(String userObjectClass, String groupObjectClass, String member, String memberOf, String userId,
                String groupName, String domainObjectClass, String computerObjectClass) {
            this.userObjectClass = userObjectClass;
            this.groupObjectClass = groupObjectClass;
            this.member = member;
            this.memberOf = memberOf;
            this.userId = userId;
            this.groupName = groupName;
            this.domainObjectClass = domainObjectClass;
            this.computerObjectClass = computerObjectClass;
        }

        static Schema forSoftware(String software) {
            String name = software == null ? "" : software.toLowerCase();
            if (name.contains("active directory")) {
                return new Schema("user", "group", "member", "memberOf", "sAMAccountName", "name", "domain",
                        "computer");
            }
            if (name.contains("edirectory")) {
                return new Schema("inetOrgPerson", "groupOfNames", "member", "groupMembership", "uid", "cn",
                        "domain", "device");
            }
            if (name.contains("sun")) {
                return new Schema("inetOrgPerson", "groupOfUniqueNames", "uniqueMember", "isMemberOf", "uid", "cn",
                        "domain", "device");
            }
            // OpenLDAP, the embedded directory and any other LDAP v3 server
            return new Schema("inetOrgPerson", "groupOfUniqueNames", "uniqueMember", "", "uid", "cn", "domain",
                    "device");
        }
    }
}
