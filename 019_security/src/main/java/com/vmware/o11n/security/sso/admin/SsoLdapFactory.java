/*
 * Exposes the users and groups of the SSO service's identity sources through the LDAP factory
 * interface, turning SSO PersonUser and Group objects and SAML token subjects into LdapUser and
 * LdapGroup objects keyed by a "domain\name" dn. connect() has to run first: it collects the
 * domain names from every identity source and sets up the two ehcache caches. The search and
 * lookup methods walk those domains through the admin client's PrincipalDiscovery and consult the
 * caches by dn before calling SSO. searchElements routes a query by its mask to the user or group
 * search. findUser answers from the caller's own SAML token when the caller asks for themselves.
 */
package com.vmware.o11n.security.sso.admin;

import ch.dunes.login.ldap.ILdapFactory;
import ch.dunes.login.ldap.LdapAuthenticationException;
import ch.dunes.login.ldap.LdapDomain;
import ch.dunes.login.ldap.LdapElement;
import ch.dunes.login.ldap.LdapGroup;
import ch.dunes.login.ldap.LdapUser;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryExpressionLdap;
import ch.dunes.util.StringUtil;

import com.vmware.o11n.security.ServerSecurityContext;
import com.vmware.o11n.security.auth.IVcoUserToken;
import com.vmware.o11n.security.auth.sso.SamlAuthenticationToken;
import com.vmware.o11n.security.sso.SSOCache;
import com.vmware.o11n.security.support.SecurityContextHolder;
import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.admin.Domain;
import com.vmware.vim.sso.admin.Group;
import com.vmware.vim.sso.admin.IdentitySource;
import com.vmware.vim.sso.admin.IdentitySourceManagement;
import com.vmware.vim.sso.admin.IdentitySources;
import com.vmware.vim.sso.admin.PersonUser;
import com.vmware.vim.sso.admin.PrincipalDiscovery;
import com.vmware.vim.sso.admin.exception.ServiceException;
import com.vmware.vim.sso.client.SamlToken;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.ldap.InitialLdapContext;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheException;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.management.ManagementService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages elements in LDAP directory.
 */
public class SsoLdapFactory implements ILdapFactory {
	private final static Logger logger = LoggerFactory.getLogger(SsoLdapFactory.class);
	/**
	 * Cache names looked up in ldapCacheManager by the cache helpers; initCache adds both caches
	 * when the configuration file does not define them.
	 */
	public static final String SSO_CACHE_NAME_USERS = "sso-users";
	public static final String SSO_CACHE_NAME_GROUPS = "sso-groups";
	/**
	 * Sorted set of domain names, assigned only by connect(); all-domain searches and unqualified
	 * dn lookups iterate it in alphabetical order.
	 */
	private TreeSet<String> domains;
	/**
	 * Set again by initCache; while false, the put helpers do nothing and the get helpers return
	 * null, so every lookup goes to SSO.
	 */
	private boolean isUsingCache = true;
	/**
	 * Created in initCache and only touched by the cache helpers while isUsingCache is true.
	 */
	private CacheManager ldapCacheManager;
	/**
	 * Supplies the admin client on every call, so each lookup fetches PrincipalDiscovery or
	 * IdentitySourceManagement fresh from it.
	 */
	private SSOCache ssoCache;

	/**
	 * Constructs a ldap factory instances.
	 */
	public SsoLdapFactory(SSOCache ssoCache) {
		this.ssoCache = ssoCache;
	}

	@Override
	public URI[] getLdapUri() {
		logger.info("Method [getLdapUri] Not implemented yet!!!");
		return new URI[0];
	}

	@Override
	public String getFormattedNamesapce(String basePattern) {
		logger.info("Method [getFormattedNamesapce] Not implemented yet!!!");
		return "";
	}

	@Override
	public void reloadElement(LdapElement element) throws NamingException {
		logger.info("Method [reloadElement] Not implemented yet!!!");
	}

	// ************************************************
	// ** User and Groups
	// ************************************************

	@Override
	public DunesQueryResult searchElements(DunesQuery yquery) throws NamingException {
		// Any other query element type ends in an unchecked exception rather than a
		// NamingException.
		if (!(yquery.getQueryElement() instanceof QueryExpressionLdap)) {
			throw new RuntimeException("QueryElement != QueryExpressionLdap");
		}
		String queryText = ((QueryExpressionLdap) yquery.getQueryElement()).getInputText();
		// A trailing wildcard is dropped, so "adm*" is searched as "adm"; a "*" in any other
		// position is kept.
		if (queryText != null && queryText.endsWith("*")) {
			queryText = queryText.substring(0, queryText.length() - 1);
		}
		// A query max count of zero or less falls back to 100; a max count of 25 gives 25.
		int maxCount = 100;
		if (yquery.getQueryMaxCount() > 0) {
			maxCount = (new Long(yquery.getQueryMaxCount())).intValue();
		}
		int queryType = ((QueryExpressionLdap) yquery.getQueryElement()).getMask();
		// masks 2 and 5 select users, mask 1 selects groups
		if (2 == queryType || 5 == queryType) {
			return findUsers(queryText, maxCount);
		} else {
			if (1 == queryType) {
				return findGroups(queryText, maxCount);
			} else {
				// Any other mask yields an empty result with a total count of 0.
				logger.warn("Unsupported SSO query type: " + queryType + ".");
				return new DunesQueryResult(new ArrayList(), 0);
			}
		}
	}

	/**
	 * Case-insensitive prefix match that keeps the original case of each domain; for example "VS"
	 * against {"corp", "vsphere.local"} returns ["vsphere.local"], and an empty search returns
	 * every domain.
	 */
	public Collection<String> calculateDomainsToSearch(String search, Collection<String> domainsToSearch) {
		search = search.toLowerCase();
		List<String> domainsList = new ArrayList<String>();

		for (String domain : domainsToSearch) {
			if (domain.toLowerCase().startsWith(search)) {
				domainsList.add(domain);
			}
		}
		return domainsList;
	}

	/**
	 * Uses the domain part parsed from the query text to choose the mode: with no domain it runs a
	 * text search in every domain, and with one it does an exact-name lookup in each domain whose
	 * name starts with that part.
	 */
	private DunesQueryResult findGroups(String queryText, int maxCount) throws javax.naming.NamingException {
		PrincipalDiscovery principalDiscovery = this.ssoCache.getAdminClient().getPrincipalDiscovery();
		DunesQueryResult queryResult = new DunesQueryResult();
		int count = 0;
		SearchedPrincipalId searchPrincipalId = SearchedPrincipalId.createFromString(queryText);
		String searchedDomain = searchPrincipalId.getDomain();
		if (StringUtil.isBlank(searchedDomain)) {
			// The whole query text, not only the parsed name, becomes the search criteria here.
			count = searchGroupsInAllDomains(queryText, maxCount, principalDiscovery, queryResult);
		} else {
			// The parsed domain acts as a prefix, so "vs" looks the name up in "vsphere.local" and
			// any other domain starting with "vs"; each matching domain adds at most one group,
			// and maxCount is not applied on this path.
			Collection<String> domainNames = calculateDomainsToSearch(searchedDomain, this.domains);
			for (String domainName : domainNames) {
				try {
					Group group = principalDiscovery.findGroup(new PrincipalId(searchPrincipalId.getName(), domainName));
					if (group != null) {
						queryResult.addElement(convertToLdapGroup(group));
						count++;
					}
				} catch (Exception exception) {
					logger.warn("Exception while searching groups by: '" + queryText + "' in domain: " + domainName,
							exception);
				}
			}
		}
		// The total count is the number of elements actually added, not the number that SSO holds.
		queryResult.setTotalCount(count);
		return queryResult;
	}

	/**
	 * The limit is shared across domains: each domain is asked for up to maxCount groups, but once
	 * count reaches maxCount the inner break skips the rest. With maxCount 100, where domain A
	 * returns 70 and domain B returns 50, the result keeps all 70 from A and the first 30 from B.
	 * Later domains are still queried, and their results are skipped.
	 */
	private int searchGroupsInAllDomains(String queryText, int maxCount, PrincipalDiscovery principalDiscovery,
			DunesQueryResult queryResult) {
		int count = 0;
		for (String domain : domains) {
			PrincipalDiscovery.SearchCriteria searchCriteria = new PrincipalDiscovery.SearchCriteria(queryText, domain);
			try {
				Set<Group> groups = principalDiscovery.findGroups(searchCriteria, maxCount);
				if (groups != null && !groups.isEmpty()) {
					for (Group group : groups) {
						if (count >= maxCount) {
							break;
						}
						queryResult.addElement(convertToLdapGroup(group));
						count++;
					}
				}
			} catch (Exception exception) {
				logger.warn("Exception while searching groups by: '" + queryText + "' in domain: " + domain, exception);
			}
		}
		return count;
	}

	/**
	 * Mirrors findGroups for person users, using the same domain-part parsing, domain prefix
	 * matching and per-domain error logging.
	 */
	private DunesQueryResult findUsers(String queryText, int maxCount) throws javax.naming.NamingException {
		PrincipalDiscovery principalDiscovery = this.ssoCache.getAdminClient().getPrincipalDiscovery();
		DunesQueryResult queryResult = new DunesQueryResult();
		int count = 0;
		SearchedPrincipalId searchedId = SearchedPrincipalId.createFromString(queryText);
		String searchedDomain = searchedId.getDomain();
		if (StringUtil.isBlank(searchedDomain)) {
			count = searchUsersInAllDomains(queryText, maxCount, principalDiscovery, queryResult);
		} else {
			Collection<String> domainNames = calculateDomainsToSearch(searchedDomain, this.domains);
			for (String domainName : domainNames) {
				try {
					PersonUser user = principalDiscovery
							.findPersonUser(new PrincipalId(searchedId.getName(), domainName));
					if (user != null) {
						queryResult.addElement(convertToUser(user));
						count++;
					}
				} catch (Exception exception) {
					logger.warn("Exception while searching users by: '" + queryText + "' in domain: " + domainName,
							exception);
				}
			}
		}
		queryResult.setTotalCount(count);
		return queryResult;
	}

	/**
	 * Same shared limit as searchGroupsInAllDomains: the count carries over between domains, and
	 * later domains are still queried after it is reached.
	 */
	private int searchUsersInAllDomains(String queryText, int maxCount, PrincipalDiscovery principalDiscovery,
			DunesQueryResult queryResult) {
		int count = 0;
		for (String domain : domains) {
			PrincipalDiscovery.SearchCriteria searchCriteria = new PrincipalDiscovery.SearchCriteria(queryText, domain);
			try {
				Set<PersonUser> users = principalDiscovery.findPersonUsers(searchCriteria, maxCount);
				if (users != null && !users.isEmpty()) {
					for (PersonUser user : users) {
						if (count >= maxCount) {
							break;
						}
						queryResult.addElement(convertToUser(user));
						count++;
					}
				}
			} catch (Exception exception) {
				logger.warn("Exception while searching users by: '" + queryText + "' in domain: " + domain, exception);
			}
		}
		return count;
	}

	private LdapUser convertToUser(PersonUser user) {
		// The dn joins domain and name with a backslash, for example "corp\jdoe"; this is the same
		// key that findUser, findPersonUser and the caches use.
		String dn = user.getId().getDomain() + "\\" + user.getId().getName();
		LdapUser ldapElement = getUserFromCache(dn);
		if (ldapElement != null) {
			return ldapElement;
		}
		LdapUser ldapUser = new LdapUser(this);
		Properties uProps = new Properties();
		uProps.setProperty("dn", dn);
		uProps.setProperty("userPrincipalName", user.getId().getName());
		// Each optional detail is set only when non-null, because Properties is a Hashtable and
		// setProperty rejects null values.
		if (user.getDetails().getFirstName() != null) {
			uProps.setProperty("givenName", user.getDetails().getFirstName());
		}
		if (user.getDetails().getLastName() != null) {
			uProps.setProperty("sn", user.getDetails().getLastName());
		}
		if (user.getDetails().getEmailAddress() != null) {
			uProps.setProperty(getMailTag(), user.getDetails().getEmailAddress());
		}
		// displayName, and cn with it, is built as first name, a space and last name; "Ana" and
		// "Lee" give "Ana Lee".
		if (user.getDetails().getFirstName() != null || user.getDetails().getLastName() != null) {
			uProps.setProperty("displayName", user.getDetails().getFirstName() + " " + user.getDetails().getLastName());
			uProps.setProperty(getCnTag(), uProps.getProperty("displayName"));
		}
		/*
		 * We expect cn attribute not to be empty, setting it to user name to satisfy that expectation
		 */
		String cn = uProps.getProperty(getCnTag());
		// A user without first and last name, or whose built cn is only whitespace, gets the
		// account name as cn, for example "jdoe".
		if (cn == null || StringUtil.isBlank(cn.trim())) {
			uProps.setProperty(getCnTag(), user.getId().getName());
		}
		if (user.getDetails().getDescription() != null) {
			uProps.setProperty("description", user.getDetails().getDescription());
		}
		// Only the properties collected above are used to set up the user.
		ldapUser.initWithProperties(uProps);
		// no groups or parent is added to user at this point!!!
		return ldapUser;
	}

	private LdapGroup convertToLdapGroup(Group group) {
		// Groups use the same "domain\name" dn; cn and description both hold the plain group name.
		String dn = group.getId().getDomain() + "\\" + group.getId().getName();
		LdapGroup ldapElement = getGroupFromCache(dn);
		if (null != ldapElement) {
			return ldapElement;
		}
		LdapGroup ldapGroup = new LdapGroup(this);
		Properties gprop = new Properties();
		gprop.setProperty("dn", dn);
		gprop.setProperty("cn", group.getId().getName());
		gprop.setProperty("description", group.getId().getName());
		ldapGroup.initWithProperties(gprop);
		// Caching the new group lets later findGroup or search calls with the same dn skip the SSO
		// round trip while the entry lives.
		putGroupInCache(dn, ldapGroup);
		// no parent is added to group at this point!!!
		return ldapGroup;
	}

	@Override
	public LdapElement findLdapElement(InitialLdapContext context, String dn) throws NamingException {
		logger.info("Method [findLdapElement] Not implemented yet!!!");
		return null;
	}

	@Override
	public LdapElement findElement(String fqdn) throws NamingException {
		// Resolves the dn only as a group, so a user dn reaches SSO as a group lookup.
		return this.findGroup(fqdn);
	}

	@Override
	public LdapUser findUser(String dn) throws NamingException {
		// A null context, or a dn other than the caller's own distinguished name, falls through to
		// the SSO lookup below.
		ServerSecurityContext securityContext = SecurityContextHolder.currentSecurityConext();
		if (securityContext != null
				&& dn.equals(securityContext.getUserToken().getVcoUser().getDistinguishedName())) {
			IVcoUserToken token = securityContext.getUserToken();
			// For a SAML-authenticated caller the user is built from the token's subject and group
			// list, with no SSO query, and is cached under the dn so later calls for the same
			// caller reuse it.
			if (token instanceof SamlAuthenticationToken) {
				LdapUser ldapUser = this.getUserFromCache(dn);
				if (ldapUser == null) {
					SamlAuthenticationToken samlAuthToken = (SamlAuthenticationToken) token;
					ldapUser = this.createLdapUser(samlAuthToken.getToken().getSamlToken());
					this.putUserInCache(dn, ldapUser);
				}
				return ldapUser;
			}
		}
		return this.findPersonUser(dn);
	}

	/**
	 * Splits the dn at the first backslash: "corp\jdoe" asks domain "corp" for "jdoe", while a dn
	 * without a backslash tries each known domain in sorted order and returns the first match.
	 */
	private LdapUser findPersonUser(String dn) throws NamingException {
		LdapUser ldapUser = this.getUserFromCache(dn);
		if (ldapUser != null) {
			return ldapUser;
		}
		int indexOf = dn.indexOf('\\');
		String searchText = dn;
		String searchDomain = null;
		PrincipalDiscovery principalDiscovery = this.ssoCache.getAdminClient().getPrincipalDiscovery();
		try {
			if (indexOf != -1) {
				// someone want to find user in specific domain
				searchText = dn.substring(indexOf + 1);
				searchDomain = dn.substring(0, indexOf);
				PersonUser user = principalDiscovery.findPersonUser(new PrincipalId(searchText, searchDomain));
				if (user != null) {
					return this.convertToUser(user);
				} else {
					return null;// not found
				}
			} else {
				// find person user in all domains we have
				for (String domain : this.domains) {
					try {
						PersonUser user = principalDiscovery.findPersonUser(new PrincipalId(searchText, domain));
						if (user != null) {
							return this.convertToUser(user);
						}
					} catch (ServiceException e) {
						logger.error("Cannot find user " + dn + ": " + e.getMessage(), e);
					}
				}
			}
		} catch (ServiceException e) {
			// Every other failure, including a ServiceException on the single-domain path, becomes
			// a NamingException carrying only the message.
			throw new NamingException("Error...:[" + e.getMessage() + "]");
		} catch (Throwable e) {
			throw new NamingException("Error...:[" + e.getMessage() + "]");
		}
		// Reached when no domain holds the name, or when the domain set is empty.
		return null;
	}

	private void putUserInCache(String dn, LdapUser ldapUser) {
		// Does nothing while caching is off; otherwise the entry expires under the users cache's
		// own idle and live settings.
		if (this.isUsingCache()) {
			Cache cache = this.ldapCacheManager.getCache(SSO_CACHE_NAME_USERS);
			Element cacheElement = new Element(dn, ldapUser);
			cache.put(cacheElement);
		}
	}

	private void putGroupInCache(String dn, LdapGroup ldapGroup) {
		if (this.isUsingCache()) {
			Cache cache = this.ldapCacheManager.getCache(SSO_CACHE_NAME_GROUPS);
			Element cacheElement = new Element(dn, ldapGroup);
			cache.put(cacheElement);
		}
	}

	/**
	 * Builds a user purely from the SAML subject. Subject name "jdoe" in domain "corp" gives dn
	 * "corp\jdoe", userPrincipalName "jdoe@corp", and "jdoe" as cn, description and displayName.
	 */
	private LdapUser createLdapUser(SamlToken samlToken) {
		// compose user without fetching other props:
		LdapUser user = new LdapUser(this);
		Properties prop = new Properties();
		prop.setProperty("dn", samlToken.getSubject().getDomain() + "\\" + samlToken.getSubject().getName());
		prop.setProperty("cn", samlToken.getSubject().getName());
		prop.setProperty("description", samlToken.getSubject().getName());
		prop.setProperty("displayName", samlToken.getSubject().getName());
		prop.setProperty("userPrincipalName",
				samlToken.getSubject().getName() + '@' + samlToken.getSubject().getDomain());
		user.initWithProperties(prop);

		List<PrincipalId> groupList = samlToken.getGroupList();
		// Each group in the token becomes an LdapGroup attached to the user; these groups go only
		// on the user and are not put in the groups cache.
		for (PrincipalId principalId : groupList) {
			LdapGroup group = new LdapGroup(this);
			Properties gprop = new Properties();
			gprop.setProperty("dn", principalId.getDomain() + "\\" + principalId.getName());
			gprop.setProperty("cn", principalId.getName());
			gprop.setProperty("description", principalId.getName());
			gprop.setProperty("displayName", principalId.getName());
			group.initWithProperties(gprop);
			user.addGroup(group);
		}
		return user;
	}

	/**
	 * Checks the groups cache by dn, then applies the same backslash split and first-match domain
	 * walk as findPersonUser.
	 */
	@Override
	public LdapGroup findGroup(String dn) throws NamingException {
		LdapGroup ldapElement = this.getGroupFromCache(dn);
		if (null != ldapElement) {
			return ldapElement;
		}

		int indexOf = dn.indexOf('\\');
		String searchText = dn;
		String searchDomain = null;
		PrincipalDiscovery principalDiscovery = this.ssoCache.getAdminClient().getPrincipalDiscovery();
		try {
			if (indexOf != -1) {
				// someone want to find group in specific domain
				searchText = dn.substring(indexOf + 1);
				searchDomain = dn.substring(0, indexOf);
				Group group = principalDiscovery.findGroup(new PrincipalId(searchText, searchDomain));
				if (null != group) {
					return convertToLdapGroup(group);
				} else {
					return null;// not found
				}
			} else {
				// find group in all domains we have
				for (String domain : this.domains) {
					try {
						Group group = principalDiscovery.findGroup(new PrincipalId(searchText, domain));
						if (null != group) {
							return convertToLdapGroup(group);
						}
					} catch (ServiceException e) {
						// A ServiceException from one domain is logged and the next domain is
						// tried; other failures leave the method as a NamingException below.
						logger.error("Cannot list groups: " + e.getMessage(), e);
					}
				}
			}
		} catch (ServiceException e) {
			throw new NamingException("Error...:[" + e.getMessage() + "]");
		} catch (Throwable e) {
			throw new NamingException("Error...:[" + e.getMessage() + "]");
		}
		return null;
	}

	@Override
	public LdapGroup findGroupByObjectSID(String objectSID) throws NamingException {
		logger.info("Method [findGroupByObjectSID] Not implemented yet!!!");
		return null;
	}

	@Override
	public LdapUser loginUser(String key, char[] password) throws NamingException, LdapAuthenticationException {
		logger.info("Method [loginUser] Not implemented yet!!!");
		return null;
	}

	/**
	 * Collects domain names from every identity source; the TreeSet removes duplicates and sorts
	 * them, and sources that report null domains are skipped.
	 */
	@Override
	public ILdapFactory connect() throws NamingException, LdapAuthenticationException {
		try {
			IdentitySourceManagement isManagement = this.ssoCache.getAdminClient().getIdentitySourceManagement();
			TreeSet<String> domains = new TreeSet<String>();
			IdentitySources identitySourcesRoot = isManagement.get();
			Set<IdentitySource> identitySources = identitySourcesRoot.getAll();
			for (IdentitySource idSource : identitySources) {
				Set<Domain> idSourceDomains = idSource.getDomains();
				if (idSourceDomains != null) {
					for (Domain dom : idSourceDomains) {
						domains.add(dom.getName());
					}
				}
			}
			// The field is replaced only after every source has been read, so a ServiceException
			// leaves the previous domain set in place and is raised as
			// LdapAuthenticationException.
			this.domains = domains;
		} catch (ServiceException e) {
			throw new LdapAuthenticationException("Error...[" + e.getMessage() + "]");
		}
		// The cache is set up on each successful connect; callers can chain on the returned
		// instance.
		initCache();
		return this;
	}

	private void initCache() {
		// Setting the system property ch.dunes.ldap.cache-disabled to true turns caching off
		// entirely, and every lookup then goes to SSO.
		if (Boolean.getBoolean("ch.dunes.ldap.cache-disabled")) {
			isUsingCache = false;
			logger.info(
					"LDAP Cache is disabled by the property 'ch.dunes.ldap.cache-disabled', this may slow down vCO Server !");
		} else {
			try {
				String jbossPath = System.getProperty("server.home.dir");
				// The configuration is read from "<server.home.dir>/conf/caches/ldap-cache.xml";
				// when the property is unset or empty the base is "./", giving
				// ".//conf/caches/ldap-cache.xml".
				if (jbossPath == null || jbossPath.equals("")) {
					jbossPath = "./";
				}

				try {
					this.ldapCacheManager = CacheManager.newInstance(jbossPath + "/conf/caches/ldap-cache.xml");
				} catch (CacheException ex) {
					if (ex.getCause() instanceof FileNotFoundException) {
						logger.info("Unable to load LDAP cache config file '" + ex.getCause().getMessage()
								+ "': setting the default values programmatically");
					} else {
						logger.info(
								"Unable to initialize LDAP cache from a config file : setting the default values programmatically");
					}

					// Fallback defaults: at most 200 entries in memory, evicted least recently
					// used, expiring after 300 seconds idle or 300 seconds since creation, with
					// nothing written to disk.
					CacheConfiguration defaultCacheConfig = new CacheConfiguration();
					defaultCacheConfig.setMaxElementsInMemory(200);
					defaultCacheConfig.setEternal(false);
					defaultCacheConfig.setTimeToIdleSeconds(300);
					defaultCacheConfig.setTimeToLiveSeconds(300);
					defaultCacheConfig.setMemoryStoreEvictionPolicy("LRU");
					defaultCacheConfig.setOverflowToDisk(false);

					Configuration config = new Configuration();
					config.setDefaultCacheConfiguration(defaultCacheConfig);
					config.setName("ldapCacheManager");
					this.ldapCacheManager = new CacheManager(config);
				}

				// addCache(name) builds a cache from the manager's default configuration, so
				// without the file both caches get the fallback settings above.
				if (this.ldapCacheManager.getCache(SSO_CACHE_NAME_USERS) == null) {
					this.ldapCacheManager.addCache(SSO_CACHE_NAME_USERS);
				}
				if (this.ldapCacheManager.getCache(SSO_CACHE_NAME_GROUPS) == null) {
					this.ldapCacheManager.addCache(SSO_CACHE_NAME_GROUPS);
				}

				try {
					// Registers statistics on the first MBean server found; if none exists, next()
					// throws, the failure is logged at debug level, and caching stays on.
					MBeanServer mBeanServer = MBeanServerFactory.findMBeanServer(null).iterator().next();
					ManagementService.registerMBeans(this.ldapCacheManager, mBeanServer, true, true, true, true);
				} catch (Exception e) {
					logger.debug("LdapFactory() --> Unable to register ehcache 'statistics' MBean");
				}

				// Reached only once the manager exists and both named caches are present.
				isUsingCache = true;
			} catch (Exception e) {
				// Any failure while building the manager or adding the caches turns caching off,
				// and lookups then go straight to SSO.
				isUsingCache = false;
				logger.warn("Unable to initialize LDAP cache, this may slow down vCO Server !", e);
			}
		}
	}

	@Override
	public void disconnect() throws NamingException {
	}

	@Override
	public LdapDomain getRootDomain() throws NamingException {
		logger.info("Method [getRootDomain] Not implemented yet!!!");
		return null;
	}

	@Override
	public Object getAttribute(LdapElement element, String name, InitialLdapContext ictx) throws NamingException {
		logger.info("Method [getAttribute] Not implemented yet!!!");
		return null;
	}

	@Override
	public Attributes getElementAttributes(String dn) throws NamingException {
		logger.info("Method [getElementAttributes] Not implemented yet!!!");
		return null;
	}

	@Override
	public void setAttribute(LdapElement element, String name, Object value, InitialLdapContext ictx)
			throws NamingException {
		logger.info("Method [setAttribute] Not implemented yet!!!");
	}

	@Override
	public void invalidate() throws NamingException {
		logger.info("Method [invalidate] Not implemented yet!!!");
	}

	@Override
	public boolean hasUsers() {
		logger.info("Method [hasUsers] Not implemented yet!!!");
		return false;
	}

	@Override
	public void setRequestTimeout(int sec) {
	}

	@Override
	public int getRequestTimeout() {
		logger.info("Method [getRequestTimeout] Not implemented yet!!!");
		return 10;
	}

	private LdapGroup getGroupFromCache(String dn) {
		if (!this.isUsingCache()) {
			return null;
		}
		Cache cache = this.ldapCacheManager.getCache(SSO_CACHE_NAME_GROUPS);
		// An entry is used only if present and not expired; the cast relies on putGroupInCache
		// storing only LdapGroup values under this cache.
		Element cacheElement = cache.get(dn);
		if (cacheElement != null && !cacheElement.isExpired()) {
			Serializable value = cacheElement.getValue();
			return (LdapGroup) value;
		}
		return null;
	}

	private LdapUser getUserFromCache(String dn) {
		if (!this.isUsingCache()) {
			return null;
		}
		Cache cache = this.ldapCacheManager.getCache(SSO_CACHE_NAME_USERS);
		// Same rules as the group cache; findUser is the only shown method that stores users here.
		Element cacheElement = cache.get(dn);
		if (cacheElement != null && !cacheElement.isExpired()) {
			Serializable value = cacheElement.getValue();
			return (LdapUser) value;
		}
		return null;
	}

	private boolean isUsingCache() {
		return this.isUsingCache;
	}

	// ************************************************
	// ** LDAP Properties mapping
	// ************************************************

	@Override
	public ILdapFactory connect(Properties configuration) throws NamingException, LdapAuthenticationException {
		// The configuration argument is ignored; domains come from SSO and cache settings from
		// system properties.
		return this.connect();
	}

	@Override
	public String getUserObjectClass() {
		logger.info("Method [getUserObjectClass] Not implemented yet!!!");
		return "user";
	}

	@Override
	public String getGroupObjectClass() {
		logger.info("Method [getUserObjectClass] Not implemented yet!!!");
		return "group";
	}

	@Override
	public String getMemberTag() {
		logger.info("Method [ getMemberTag] Not implemented yet!!!");
		return "member";
	}

	@Override
	public String getMemberOfTag() {
		logger.info("Method [getMemberOfTag] Not implemented yet!!!");
		return "memberOf";
	}

	@Override
	public String getMemberAttrValueTag() {
		// Matches the "dn" key set on every user and group built by this factory.
		return "dn";
	}

	@Override
	public String getDomainObjectClass() {
		return "domain";
	}

	@Override
	public String getComputerObjectClass() {
		return "computer";
	}

	@Override
	public String getOuObjectClass() {
		return "organizationalUnit";
	}

	@Override
	public String getContainerObjectClass() {
		return "container";
	}

	@Override
	public String getDomainIdTag() {
		return "dc";
	}

	@Override
	public String getGroupNameTag() {
		return "name";
	}

	@Override
	public String getUserNameTag() {
		// Matches the "displayName" property written by convertToUser and createLdapUser.
		return "displayName";
	}

	@Override
	public String getMailTag() {
		// convertToUser uses this value as the property key for the e-mail address, so changing it
		// renames that property on built users.
		return "mail";
	}

	@Override
	public String getUserIdTag() {
		return "uid";
	}

	@Override
	public String getCnTag() {
		// convertToUser stores cn under this key and also reads it back to apply the account-name
		// fallback, so both steps follow any change here.
		return "cn";
	}

	@Override
	public String getDescriptionTag() {
		return "description";
	}

	@Override
	public String getPartId() {
		logger.info("Method [getPartId] Not implemented yet!!!");
		return "|(name=$INPUT)(uid=$INPUT)(ou=$INPUT)(dc=$INPUT)";
	}

	@Override
	public String getCustomUserObjectClass() {
		logger.info("Method [getCustomUserObjectClass] Not implemented yet!!!");
		return "";
	}

	@Override
	public String getCustomGroupObjectClass() {
		logger.info("Method [getCustomGroupObjectClass] Not implemented yet!!!");
		return "";
	}

	@Override
	public String getCustomMemberTag() {
		logger.info("Method [getCustomMemberTag] Not implemented yet!!!");
		return "";
	}

	@Override
	public String getCustomMemberOfTag() {
		logger.info("Method [getCustomMemberOfTag] Not implemented yet!!!");
		return "";
	}

	@Override
	public String getCustomMemberAttrValueTag() {
		logger.info("Method [getCustomMemberAttrValueTag] Not implemented yet!!!");
		return "";
	}

	@Override
	public String getCustomDomainObjectClass() {
		logger.info("Method [getCustomDomainObjectClass] Not implemented yet!!!");
		return "";
	}

	@Override
	public String getCustomComputerObjectClass() {
		logger.info("Method [getCustomComputerObjectClass] Not implemented yet!!!");
		return "";
	}

	@Override
	public String getCustomOuObjectClass() {
		logger.info("Method [getCustomOuObjectClass] Not implemented yet!!!");
		return "";
	}

	@Override
	public String getCustomContainerObjectClass() {
		logger.info("Method [getCustomContainerObjectClass] Not implemented yet!!!");
		return "";
	}

	@Override
	public String getCustomDomainIdTag() {
		logger.info("Method [getCustomDomainIdTag] Not implemented yet!!!");
		return "";
	}

	@Override
	public String getCustomGroupNameTag() {
		logger.info("Method [getCustomGroupNameTag] Not implemented yet!!!");
		return "";
	}

	@Override
	public String getCustomUserNameTag() {
		logger.info("Method [getCustomUserNameTag] Not implemented yet!!!");
		return "";
	}

	@Override
	public String getCustomMailTag() {
		logger.info("Method [getCustomMailTag] Not implemented yet!!!");
		return "";
	}

	@Override
	public String getCustomUserIdTag() {
		logger.info("Method [getCustomUserIdTag] Not implemented yet!!!");
		return "";
	}

	@Override
	public String getCustomCnTag() {
		logger.info("Method [getCustomCnTag] Not implemented yet!!!");
		return "";
	}

	@Override
	public String getCustomDescriptionTag() {
		logger.info("Method [getCustomDescriptionTag] Not implemented yet!!!");
		return "";
	}

	@Override
	public String getCustomIdPart() {
		logger.info("Method [getCustomIdPart] Not implemented yet!!!");
		return "";
	}

	@Override
	public String[] getCustomLdapUsedAttributes() {
		logger.info("Method [etCustomLdapUsedAttributes] Not implemented yet!!!");
		return new String[0];
	}

	@Override
	public String getM_ldapSoftware() {
		logger.info("Method [getM_ldapSoftware] Not implemented yet!!!");
		return "SSO";
	}

	@Override
	public DunesQueryResult searchElementsWithoutMembers(DunesQuery yquery) throws NamingException {
		logger.info("Method [searchElementsWithoutMembers] Not implemented yet!!!");
		return new DunesQueryResult();
	}

}
