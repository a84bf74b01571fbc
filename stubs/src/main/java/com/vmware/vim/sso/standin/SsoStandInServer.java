// Stand-in for the sign-on server (not rebuilt): an in-process directory of principals, groups, solution
// users and roles that issues and checks its own tokens and keeps admin sessions.
package com.vmware.vim.sso.standin;

import com.vmware.vim.binding.sso.PrincipalId;
import com.vmware.vim.binding.sso.admin.GroupDetails;
import com.vmware.vim.binding.sso.admin.PersonDetails;
import com.vmware.vim.binding.sso.admin.SolutionDetails;
import com.vmware.vim.binding.sso.fault.InvalidCredentials;
import com.vmware.vim.binding.sso.fault.InvalidPrincipalFault;
import com.vmware.vim.binding.sso.fault.NoPermission;
import com.vmware.vim.binding.sso.fault.NotAuthenticated;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.exception.InvalidTokenException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The in-process sign-on server. Everything is kept in memory for the life of the process, and in
 * the store file of the settings when there is one (read at the start, written on each change). The
 * first administrator comes from {@link SsoStandInSettings}; further principals are created through
 * the admin API.
 */
public final class SsoStandInServer {

    private static final Logger log = LoggerFactory.getLogger(SsoStandInServer.class);

    public static final String ROLE_ADMINISTRATOR = "Administrator";
    public static final String ROLE_REGULAR_USER = "RegularUser";
    public static final String ROLE_GUEST_USER = "GuestUser";
    public static final String WSTRUST_ACT_AS_USER = "ActAsUser";

    /** Clock tolerance used when checking token validity. */
    static final long CLOCK_TOLERANCE_MS = 5 * 60 * 1000L;

    private static final SsoStandInServer INSTANCE = new SsoStandInServer();

    private final TokenSigner _signer;
    private final String _systemDomain;
    private final Map<String, Person> _persons = new LinkedHashMap<String, Person>();
    private final Map<String, Solution> _solutions = new LinkedHashMap<String, Solution>();
    private final Map<String, Group> _groups = new LinkedHashMap<String, Group>();
    private final Map<String, String> _roles = new LinkedHashMap<String, String>();
    private final Set<String> _actAsUsers = new HashSet<String>();
    private final Map<String, String> _trustedCertificates = new LinkedHashMap<String, String>();
    private final Map<Object, SamlToken> _sessions = new WeakHashMap<Object, SamlToken>();

    private SsoStandInServer() {
        _systemDomain = SsoStandInSettings.getSystemDomain();
        _signer = load();
        String admin = System.getProperty(SsoStandInSettings.ADMIN_PROPERTY);
        String adminPassword = System.getProperty(SsoStandInSettings.ADMIN_PASSWORD_PROPERTY);
        if (admin != null && !admin.trim().isEmpty() && adminPassword != null && !adminPassword.isEmpty()) {
            PrincipalId id = parseName(admin.trim());
            Person p = new Person(id, new PersonDetails("Administrator", null, null, null, admin.trim()));
            p.setPassword(adminPassword);
            _persons.put(key(id), p);
            _roles.put(key(id), ROLE_ADMINISTRATOR);
        } else {
            log.warn("No administrator configured for the sign-on stand-in ({} / {})", SsoStandInSettings.ADMIN_PROPERTY,
                    SsoStandInSettings.ADMIN_PASSWORD_PROPERTY);
        }
        loadTrustedCertificates(System.getProperty(SsoStandInSettings.CERTIFICATES_PROPERTY));
    }

    public static SsoStandInServer getInstance() {
        return INSTANCE;
    }

    TokenSigner getSigner() {
        return _signer;
    }

    public String getSystemDomain() {
        return _systemDomain;
    }

    // ------------------------------------------------------------------ names

    /**
     * Reads "name@domain" or "domain\name"; a bare name is in the system domain.
     */
    public PrincipalId parseName(String name) {
        int at = name.lastIndexOf('@');
        if (at > 0) {
            return new PrincipalId(name.substring(0, at), name.substring(at + 1));
        }
        int bs = name.indexOf('\\');
        if (bs > 0) {
            return new PrincipalId(name.substring(bs + 1), name.substring(0, bs));
        }
        return new PrincipalId(name, _systemDomain);
    }

    static String key(PrincipalId id) {
        String domain = id.getDomain() == null ? "" : id.getDomain();
        return (id.getName() + "@" + domain).toLowerCase(Locale.ENGLISH);
    }

    private String key(String nameInSystemDomain) {
        return key(new PrincipalId(nameInSystemDomain, _systemDomain));
    }

    // ------------------------------------------------------------------ tokens

    /**
     * Checks the password of a person user.
     */
    synchronized PrincipalId authenticate(String subject, String password) {
        PrincipalId id = parseName(subject);
        Person p = _persons.get(key(id));
        // A wrong password only returns null here and never locks the person, unlike the real
        // sign-on server, whose lockout policy locks an account after repeated failed logins.
        if (p == null || p.disabled || p.locked || !p.checkPassword(password)) {
            return null;
        }
        return p.id;
    }

    /**
     * The solution user registered with this certificate, or null.
     */
    synchronized PrincipalId findSolutionByCertificate(X509Certificate certificate) {
        String encoded = encode(certificate);
        for (Solution s : _solutions.values()) {
            if (!s.disabled && encoded.equals(s.details.getCertificate())) {
                return s.id;
            }
        }
        return null;
    }

    synchronized boolean isSolution(PrincipalId id) {
        return _solutions.containsKey(key(id));
    }

    synchronized boolean isActAsUser(PrincipalId id) {
        return _actAsUsers.contains(key(id));
    }

    synchronized SamlTokenImpl issue(PrincipalId subject, long lifetimeSec, boolean delegable, boolean renewable,
            List<SamlToken.TokenDelegate> chain, X509Certificate confirmation) {
        List<com.vmware.vim.sso.PrincipalId> groups = new ArrayList<com.vmware.vim.sso.PrincipalId>();
        for (String g : nestedGroupsOf(key(subject))) {
            PrincipalId gid = _groups.get(g).id;
            groups.add(new com.vmware.vim.sso.PrincipalId(gid.getName(), gid.getDomain()));
        }
        long now = System.currentTimeMillis();
        return new SamlTokenImpl("_" + UUID.randomUUID(), new com.vmware.vim.sso.PrincipalId(subject.getName(),
                subject.getDomain()), groups, new Date(now), new Date(now + lifetimeSec * 1000L), delegable, renewable,
                isSolution(subject), chain, confirmation, _signer);
    }

    /**
     * Reads back a token this process issued and checks that it is valid now.
     */
    SamlTokenImpl validate(SamlToken token) throws InvalidTokenException {
        if (token == null) {
            throw new InvalidTokenException("No token");
        }
        SamlTokenImpl parsed = SamlTokenImpl.parse(token.toXml());
        if (!parsed.isValidAt(System.currentTimeMillis(), CLOCK_TOLERANCE_MS)) {
            throw new InvalidTokenException("Token is expired or not yet valid");
        }
        return parsed;
    }

    // ------------------------------------------------------------------ sessions

    /**
     * Logs the session of the given client in with the token of its signed request.
     */
    void login(Object sessionKey, SamlToken token) {
        SamlTokenImpl valid;
        try {
            valid = validate(token);
        } catch (InvalidTokenException e) {
            throw new InvalidCredentials(e.getMessage());
        }
        synchronized (this) {
            _sessions.put(sessionKey, valid);
        }
    }

    synchronized void logout(Object sessionKey) {
        _sessions.remove(sessionKey);
    }

    /**
     * The principal of a logged-in session whose token is still valid.
     */
    synchronized PrincipalId sessionPrincipal(Object sessionKey) {
        SamlToken t = _sessions.get(sessionKey);
        if (t == null || t.getExpirationTime().getTime() + CLOCK_TOLERANCE_MS < System.currentTimeMillis()) {
            _sessions.remove(sessionKey);
            throw new NotAuthenticated("The session is not logged in");
        }
        return new PrincipalId(t.getSubject().getName(), t.getSubject().getDomain());
    }

    synchronized void requireAdministrator(Object sessionKey) {
        PrincipalId p = sessionPrincipal(sessionKey);
        if (!ROLE_ADMINISTRATOR.equals(effectiveRole(key(p)))) {
            throw new NoPermission(p.getName() + "@" + p.getDomain() + " is not an administrator");
        }
    }

    private String effectiveRole(String principalKey) {
        String role = _roles.get(principalKey);
        return role != null ? role : ROLE_GUEST_USER;
    }

    // ------------------------------------------------------------------ directory: reads

    synchronized com.vmware.vim.binding.sso.admin.PersonUser personUser(PrincipalId id) {
        Person p = _persons.get(key(id));
        return p == null ? null : p.toBinding();
    }

    synchronized com.vmware.vim.binding.sso.admin.SolutionUser solutionUser(String name) {
        Solution s = _solutions.get(key(name));
        return s == null ? null : s.toBinding();
    }

    synchronized com.vmware.vim.binding.sso.admin.SolutionUser solutionUserByCertDN(String certDN) {
        for (Solution s : _solutions.values()) {
            X509Certificate c = decode(s.details.getCertificate());
            if (c != null && c.getSubjectX500Principal().getName().equalsIgnoreCase(certDN)) {
                return s.toBinding();
            }
        }
        return null;
    }

    synchronized com.vmware.vim.binding.sso.admin.Group group(PrincipalId id) {
        Group g = _groups.get(key(id));
        return g == null ? null : g.toBinding();
    }

    synchronized List<com.vmware.vim.binding.sso.admin.PersonUser> persons(String search, String domain, int limit,
            boolean byNameOnly) {
        List<com.vmware.vim.binding.sso.admin.PersonUser> result = new ArrayList<com.vmware.vim.binding.sso.admin.PersonUser>();
        for (Person p : _persons.values()) {
            if (matches(p.id, search, domain) || (!byNameOnly && p.details != null && contains(p.details.getFirstName(),
                    search) | contains(p.details.getLastName(), search))) {
                add(result, p.toBinding(), limit);
            }
        }
        return result;
    }

    synchronized List<com.vmware.vim.binding.sso.admin.SolutionUser> solutions(String search, int limit,
            boolean disabledOnly) {
        List<com.vmware.vim.binding.sso.admin.SolutionUser> result = new ArrayList<com.vmware.vim.binding.sso.admin.SolutionUser>();
        for (Solution s : _solutions.values()) {
            if (matches(s.id, search, null) && (!disabledOnly || s.disabled)) {
                add(result, s.toBinding(), limit);
            }
        }
        return result;
    }

    synchronized List<com.vmware.vim.binding.sso.admin.Group> groups(String search, String domain, int limit) {
        List<com.vmware.vim.binding.sso.admin.Group> result = new ArrayList<com.vmware.vim.binding.sso.admin.Group>();
        for (Group g : _groups.values()) {
            if (matches(g.id, search, domain)) {
                add(result, g.toBinding(), limit);
            }
        }
        return result;
    }

    synchronized List<com.vmware.vim.binding.sso.admin.PersonUser> personsWhere(boolean locked, String search, int limit) {
        List<com.vmware.vim.binding.sso.admin.PersonUser> result = new ArrayList<com.vmware.vim.binding.sso.admin.PersonUser>();
        for (Person p : _persons.values()) {
            if ((locked ? p.locked : p.disabled) && matches(p.id, search, null)) {
                add(result, p.toBinding(), limit);
            }
        }
        return result;
    }

    /**
     * Members of a group: persons, solutions and groups, filtered by the search string.
     */
    synchronized List<String> membersOf(PrincipalId groupId, String search) {
        Group g = _groups.get(key(groupId));
        if (g == null) {
            throw new InvalidPrincipalFault("No such group: " + groupId.getName());
        }
        List<String> result = new ArrayList<String>();
        for (String m : g.members) {
            if (search == null || search.isEmpty() || m.contains(search.toLowerCase(Locale.ENGLISH))) {
                result.add(m);
            }
        }
        return result;
    }

    synchronized Object principalByKey(String k) {
        if (_persons.containsKey(k)) {
            return _persons.get(k).toBinding();
        }
        if (_solutions.containsKey(k)) {
            return _solutions.get(k).toBinding();
        }
        if (_groups.containsKey(k)) {
            return _groups.get(k).toBinding();
        }
        return null;
    }

    synchronized boolean exists(PrincipalId id, boolean isGroup) {
        String k = key(id);
        return isGroup ? _groups.containsKey(k) : (_persons.containsKey(k) || _solutions.containsKey(k));
    }

    synchronized List<com.vmware.vim.binding.sso.admin.Group> directParentGroups(PrincipalId id) {
        List<com.vmware.vim.binding.sso.admin.Group> result = new ArrayList<com.vmware.vim.binding.sso.admin.Group>();
        String k = key(id);
        for (Group g : _groups.values()) {
            if (g.members.contains(k)) {
                result.add(g.toBinding());
            }
        }
        return result;
    }

    synchronized List<com.vmware.vim.binding.sso.admin.Group> nestedParentGroups(PrincipalId id) {
        List<com.vmware.vim.binding.sso.admin.Group> result = new ArrayList<com.vmware.vim.binding.sso.admin.Group>();
        for (String g : nestedGroupsOf(key(id))) {
            result.add(_groups.get(g).toBinding());
        }
        return result;
    }

    private Set<String> nestedGroupsOf(String principalKey) {
        Set<String> result = new LinkedHashSet<String>();
        List<String> todo = new ArrayList<String>();
        todo.add(principalKey);
        while (!todo.isEmpty()) {
            String k = todo.remove(0);
            for (Map.Entry<String, Group> e : _groups.entrySet()) {
                if (e.getValue().members.contains(k) && result.add(e.getKey())) {
                    todo.add(e.getKey());
                }
            }
        }
        return result;
    }

    synchronized boolean isMemberOf(PrincipalId user, PrincipalId group) {
        return nestedGroupsOf(key(user)).contains(key(group));
    }

    synchronized String role(PrincipalId id) {
        requireKnown(id);
        return effectiveRole(key(id));
    }

    synchronized Collection<String> trustedCertificates() {
        return new ArrayList<String>(_trustedCertificates.values());
    }

    // ------------------------------------------------------------------ directory: writes

    synchronized PrincipalId createGroup(String name, GroupDetails details) {
        PrincipalId id = new PrincipalId(name, _systemDomain);
        requireFree(id);
        _groups.put(key(id), new Group(id, details));
        return saved(id);
    }

    synchronized PrincipalId createPerson(String name, PersonDetails details, String password) {
        PrincipalId id = new PrincipalId(name, _systemDomain);
        requireFree(id);
        Person p = new Person(id, details);
        p.setPassword(password);
        _persons.put(key(id), p);
        _roles.put(key(id), ROLE_REGULAR_USER);
        return saved(id);
    }

    synchronized PrincipalId createSolution(String name, SolutionDetails details, boolean external) {
        PrincipalId id = new PrincipalId(name, _systemDomain);
        requireFree(id);
        X509Certificate cert = decode(details.getCertificate());
        if (cert == null) {
            throw new InvalidPrincipalFault("A solution user needs a valid certificate");
        }
        for (Solution s : _solutions.values()) {
            if (details.getCertificate().equals(s.details.getCertificate())) {
                throw new InvalidPrincipalFault("Another solution user holds this certificate: " + s.id.getName());
            }
        }
        _solutions.put(key(id), new Solution(id, details, external));
        _roles.put(key(id), ROLE_REGULAR_USER);
        return saved(id);
    }

    synchronized void deletePrincipal(String name) {
        String k = key(name);
        if (_persons.remove(k) == null && _solutions.remove(k) == null && _groups.remove(k) == null) {
            throw new InvalidPrincipalFault("No such local principal: " + name);
        }
        _roles.remove(k);
        _actAsUsers.remove(k);
        for (Group g : _groups.values()) {
            g.members.remove(k);
        }
        save();
    }

    synchronized boolean addToGroup(PrincipalId member, String groupName, boolean memberIsGroup) {
        Group g = _groups.get(key(groupName));
        if (g == null) {
            throw new InvalidPrincipalFault("No such group: " + groupName);
        }
        if (!exists(member, memberIsGroup)) {
            throw new InvalidPrincipalFault("No such principal: " + member.getName());
        }
        String mk = key(member);
        if (memberIsGroup && (mk.equals(key(g.id)) || nestedGroupsOf(key(g.id)).contains(mk))) {
            throw new com.vmware.vim.binding.sso.admin.fault.GroupCyclicDependencyFault(
                    "Adding " + member.getName() + " to " + groupName + " makes a cycle");
        }
        return saved(g.members.add(mk));
    }

    synchronized boolean removeFromGroup(PrincipalId member, String groupName) {
        Group g = _groups.get(key(groupName));
        if (g == null) {
            throw new InvalidPrincipalFault("No such group: " + groupName);
        }
        return saved(g.members.remove(key(member)));
    }

    synchronized void resetPassword(String userName, String currentPassword, String newPassword) {
        Person p = _persons.get(key(userName));
        if (p == null) {
            throw new InvalidPrincipalFault("No such person user: " + userName);
        }
        if (currentPassword != null && !p.checkPassword(currentPassword)) {
            throw new InvalidCredentials("The current password is wrong");
        }
        p.setPassword(newPassword);
        save();
    }

    synchronized boolean setAccountState(PrincipalId id, Boolean disabled, Boolean locked) {
        Person p = _persons.get(key(id));
        if (p != null) {
            boolean changed = false;
            if (disabled != null && p.disabled != disabled.booleanValue()) {
                p.disabled = disabled.booleanValue();
                changed = true;
            }
            if (locked != null && p.locked != locked.booleanValue()) {
                p.locked = locked.booleanValue();
                changed = true;
            }
            return saved(changed);
        }
        Solution s = _solutions.get(key(id));
        if (s != null && disabled != null) {
            boolean changed = s.disabled != disabled.booleanValue();
            s.disabled = disabled.booleanValue();
            return saved(changed);
        }
        throw new InvalidPrincipalFault("No such user: " + id.getName());
    }

    synchronized PrincipalId updateGroup(String name, GroupDetails details) {
        Group g = _groups.get(key(name));
        if (g == null) {
            throw new InvalidPrincipalFault("No such group: " + name);
        }
        g.details = details;
        return saved(g.id);
    }

    synchronized PrincipalId updatePerson(String name, PersonDetails details) {
        Person p = _persons.get(key(name));
        if (p == null) {
            throw new InvalidPrincipalFault("No such person user: " + name);
        }
        p.details = details;
        return saved(p.id);
    }

    synchronized PrincipalId updateSolution(String name, SolutionDetails details) {
        Solution s = _solutions.get(key(name));
        if (s == null) {
            throw new InvalidPrincipalFault("No such solution user: " + name);
        }
        if (decode(details.getCertificate()) == null) {
            throw new InvalidPrincipalFault("A solution user needs a valid certificate");
        }
        s.details = details;
        return saved(s.id);
    }

    synchronized boolean setRole(PrincipalId id, String role) {
        requireKnown(id);
        if (!ROLE_ADMINISTRATOR.equals(role) && !ROLE_REGULAR_USER.equals(role) && !ROLE_GUEST_USER.equals(role)) {
            throw new com.vmware.vim.binding.vmodl.fault.InvalidArgument("Unknown role " + role);
        }
        return saved(!role.equals(_roles.put(key(id), role)));
    }

    synchronized boolean setActAs(PrincipalId id, String role, boolean grant) {
        requireKnown(id);
        if (!WSTRUST_ACT_AS_USER.equals(role)) {
            throw new com.vmware.vim.binding.vmodl.fault.InvalidArgument("Unknown token service role " + role);
        }
        return saved(grant ? _actAsUsers.add(key(id)) : _actAsUsers.remove(key(id)));
    }

    synchronized boolean addTrustedCertificate(String base64) {
        X509Certificate c = decode(base64);
        if (c == null) {
            throw new com.vmware.vim.binding.vmodl.fault.InvalidArgument("Malformed certificate");
        }
        return saved(_trustedCertificates.put(fingerprint(c), base64) == null);
    }

    synchronized String findTrustedCertificate(String fingerprint) {
        return _trustedCertificates.get(normalize(fingerprint));
    }

    synchronized boolean deleteTrustedCertificate(String fingerprint) {
        return saved(_trustedCertificates.remove(normalize(fingerprint)) != null);
    }

    private void requireFree(PrincipalId id) {
        String k = key(id);
        if (_persons.containsKey(k) || _solutions.containsKey(k) || _groups.containsKey(k)) {
            throw new InvalidPrincipalFault("Principal already exists: " + id.getName());
        }
    }

    private void requireKnown(PrincipalId id) {
        String k = key(id);
        if (!_persons.containsKey(k) && !_solutions.containsKey(k) && !_groups.containsKey(k)) {
            throw new InvalidPrincipalFault("No such principal: " + id.getName() + "@" + id.getDomain());
        }
    }

    // ------------------------------------------------------------------ helpers

    private static boolean matches(PrincipalId id, String search, String domain) {
        if (domain != null && !domain.isEmpty() && !domain.equalsIgnoreCase(id.getDomain())) {
            return false;
        }
        return contains(id.getName(), search);
    }

    private static boolean contains(String value, String search) {
        if (search == null || search.isEmpty()) {
            return true;
        }
        return value != null && value.toLowerCase(Locale.ENGLISH).contains(search.toLowerCase(Locale.ENGLISH));
    }

    private static <T> void add(List<T> list, T item, int limit) {
        if (limit <= 0 || list.size() < limit) {
            list.add(item);
        }
    }

    static String encode(X509Certificate c) {
        try {
            return java.util.Base64.getEncoder().encodeToString(c.getEncoded());
        } catch (java.security.cert.CertificateEncodingException e) {
            throw new IllegalArgumentException("Cannot encode certificate", e);
        }
    }

    static X509Certificate decode(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                    new java.io.ByteArrayInputStream(java.util.Base64.getMimeDecoder().decode(base64)));
        } catch (Exception e) {
            return null;
        }
    }

    static String fingerprint(X509Certificate c) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(c.getEncoded());
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot compute fingerprint", e);
        }
    }

    private static String normalize(String fingerprint) {
        return fingerprint == null ? null : fingerprint.replace(":", "").toUpperCase(Locale.ENGLISH);
    }

    private void loadTrustedCertificates(String file) {
        if (file == null || file.trim().isEmpty()) {
            return;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file.trim());
            for (Certificate c : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                X509Certificate x = (X509Certificate) c;
                _trustedCertificates.put(fingerprint(x), encode(x));
            }
        } catch (Exception e) {
            log.warn("Cannot read the sign-on stand-in certificates from " + file + ": " + e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    log.debug("Cannot close " + file, e);
                }
            }
        }
    }

    // ------------------------------------------------------------------ store

    /**
     * Reads the directory and the token key kept in the store file of the settings, if there is one;
     * answers the token signer (a new key when nothing is stored).
     */
    @SuppressWarnings("unchecked")
    private TokenSigner load() {
        File store = SsoStandInSettings.getStore();
        if (store == null || !store.isFile()) {
            return new TokenSigner();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(store))) {
            Object[] state = (Object[]) in.readObject();
            _persons.putAll((Map<String, Person>) state[1]);
            _solutions.putAll((Map<String, Solution>) state[2]);
            _groups.putAll((Map<String, Group>) state[3]);
            _roles.putAll((Map<String, String>) state[4]);
            _actAsUsers.addAll((Set<String>) state[5]);
            _trustedCertificates.putAll((Map<String, String>) state[6]);
            log.info("Sign-on stand-in directory read from {}", store);
            return new TokenSigner((byte[]) state[0]);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the sign-on stand-in store " + store, e);
        }
    }

    /**
     * Keeps the directory and the token key in the store file of the settings (none without it), so
     * that the stand-in of another process on this machine knows them.
     */
    private void save() {
        File store = SsoStandInSettings.getStore();
        if (store == null) {
            return;
        }
        File temp = new File(store.getPath() + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temp))) {
            out.writeObject(new Object[] { _signer.getKey(), _persons, _solutions, _groups, _roles, _actAsUsers,
                    _trustedCertificates });
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write the sign-on stand-in store " + store, e);
        }
        if (!temp.renameTo(store)) {
            throw new IllegalStateException("Cannot write the sign-on stand-in store " + store);
        }
    }

    private <T> T saved(T result) {
        save();
        return result;
    }

    // ------------------------------------------------------------------ records

    private static final class Person implements Serializable {

        final PrincipalId id;
        PersonDetails details;
        boolean disabled;
        boolean locked;
        private byte[] salt;
        private byte[] hash;

        Person(PrincipalId id, PersonDetails details) {
            this.id = id;
            this.details = details;
        }

        /**
         * Only an empty password is refused here, while the real sign-on server also applies its
         * configured password policy (length and character rules) and raises this same fault for
         * any password that breaks it.
         */
        void setPassword(String password) {
            if (password == null || password.isEmpty()) {
                throw new com.vmware.vim.binding.sso.admin.fault.PasswordPolicyViolationFault("Empty password");
            }
            salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            hash = digest(salt, password);
        }

        boolean checkPassword(String password) {
            return hash != null && password != null && MessageDigest.isEqual(hash, digest(salt, password));
        }

        private static byte[] digest(byte[] salt, String password) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.update(salt);
                return md.digest(password.getBytes(StandardCharsets.UTF_8));
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }

        com.vmware.vim.binding.sso.admin.PersonUser toBinding() {
            return new com.vmware.vim.binding.sso.admin.PersonUser(id, null, details, disabled, locked);
        }
    }

    private static final class Solution implements Serializable {

        final PrincipalId id;
        SolutionDetails details;
        boolean disabled;
        final boolean external;

        Solution(PrincipalId id, SolutionDetails details, boolean external) {
            this.id = id;
            this.details = details;
            this.external = external;
        }

        com.vmware.vim.binding.sso.admin.SolutionUser toBinding() {
            return new com.vmware.vim.binding.sso.admin.SolutionUser(id, null, details, disabled, Boolean.valueOf(external));
        }
    }

    private static final class Group implements Serializable {

        final PrincipalId id;
        GroupDetails details;
        final Set<String> members = new LinkedHashSet<String>();

        Group(PrincipalId id, GroupDetails details) {
            this.id = id;
            this.details = details;
        }

        com.vmware.vim.binding.sso.admin.Group toBinding() {
            return new com.vmware.vim.binding.sso.admin.Group(id, null, details);
        }
    }
}
