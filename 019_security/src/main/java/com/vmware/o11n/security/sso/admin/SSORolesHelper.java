/*
 * Queries SSO identity sources through an AdminClient to list and search groups (roles) per
 * domain, checks that a configured admin group exists, and converts pre-Windows 2000 user names to
 * UPN form. Listing and searching first collect domain names from every identity source with
 * getDomains. They then run searchRolesInDomain for each domain and merge the per-domain maps into
 * one TreeMap. isSSOConfigurationValid reads URLs and group settings from configuration, builds an
 * admin factory, obtains a solution token using the server's root certificates, and then checks
 * the group. Any failure on that path is logged and yields false.
 */
package com.vmware.o11n.security.sso.admin;

import com.vmware.o11n.config.IConfigurationContext;
import com.vmware.o11n.security.JSSECACertsCache;
import com.vmware.o11n.security.SSOKeystoreCache;
import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.admin.Domain;
import com.vmware.vim.sso.admin.Group;
import com.vmware.vim.sso.admin.IdentitySource;
import com.vmware.vim.sso.admin.IdentitySourceManagement;
import com.vmware.vim.sso.admin.IdentitySources;
import com.vmware.vim.sso.admin.PrincipalDiscovery;
import com.vmware.vim.sso.admin.client.AdminClient;
import com.vmware.vim.sso.admin.client.AdminClientFactory;
import com.vmware.vim.sso.admin.exception.ADIDSAlreadyExistException;
import com.vmware.vim.sso.admin.exception.NoPermissionException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.exception.ServiceException;
import com.vmware.vim.sso.client.DefaultSecurityTokenServiceFactory;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.SecurityTokenService;
import com.vmware.vim.sso.client.SecurityTokenServiceConfig;
import com.vmware.vim.sso.client.exception.SsoException;
import com.vmware.vim.vmomi.core.types.VmodlContext;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSORolesHelper {

	private static final Logger log = LoggerFactory.getLogger(SSORolesHelper.class);

	/**
	 * Initialises the VMODL type context before any call; a failure there is only logged and
	 * listing continues.
	 */
	public static Map<String, List<String>> listAllRoles(AdminClient adminClient) throws ServiceException {
		try {
			VmodlContext.initContext(new String[0]);
		} catch (Exception e) {
			log.error(e.getLocalizedMessage());
		}
		Collection<String> domains = getDomains(adminClient);
		if (domains == null) {
			return Collections.emptyMap();
		}

		// A TreeMap orders keys by domain name; if two searches return groups under the same
		// domain key, putAll keeps the later list.
		Map<String, List<String>> res = new TreeMap<String, List<String>>();
		for (String d : domains) {
			res.putAll(listRolesByDomain(adminClient, d));
		}
		return res;
	}

	/**
	 * Works like listAllRoles but passes the caller's criteria to each domain search and skips the
	 * VMODL context initialisation.
	 */
	public static Map<String, List<String>> searchRoles(AdminClient adminClient, String criteria)
			throws ServiceException {
		Collection<String> domains = getDomains(adminClient);
		if (domains == null) {
			return Collections.emptyMap();
		}

		Map<String, List<String>> res = new TreeMap<String, List<String>>();
		for (String d : domains) {
			res.putAll(searchRolesInDomain(adminClient, d, criteria));
		}
		return res;
	}


	/**
	 * A found group is valid when its domain equals the requested one case-insensitively, or when
	 * it reports no domain at all; a missing group gives false.
	 */
	public static boolean isRoleValidInDomain(AdminClient adminClient, String group, String domain) throws ServiceException {
		Group gr = adminClient.getPrincipalDiscovery().findGroup(new PrincipalId(group, domain));

		if (gr != null) {

			String groupDomain = gr.getId().getDomain();
			return groupDomain != null ? groupDomain.equalsIgnoreCase(domain) : true;
		}

		return false;
	}

    /**
     * Builds a holder-of-key STS client: the connection uses certificates from JSSECACertsCache,
     * trustedCertificates goes into the service configuration, and the key and certificate come
     * from SSOKeystoreCache. Each call creates a new single-thread executor.
     */
    public static SecurityTokenService getSecutiryTokenService(URI stsURI, X509Certificate[] trustedCertificates)
            throws MalformedURLException {
        SecurityTokenServiceConfig.ConnectionConfig connectionConfig = new SecurityTokenServiceConfig.ConnectionConfig(
                stsURI.toURL(),
                JSSECACertsCache.getInstance().getCertificates(),
                null);
        PrivateKey privateKey = SSOKeystoreCache.getInstance().getSSOKey();
        X509Certificate privateKeyCertificate = SSOKeystoreCache.getInstance().getSSOCertificate();
        SecurityTokenServiceConfig vcoTokenServiceConfig = new SecurityTokenServiceConfig(connectionConfig,
                trustedCertificates, Executors.newSingleThreadExecutor(),
                new SecurityTokenServiceConfig.HolderOfKeyConfig(privateKey, privateKeyCertificate, null));
        SecurityTokenService vcoTokenService = DefaultSecurityTokenServiceFactory
                .getSecurityTokenService(vcoTokenServiceConfig);
        return vcoTokenService;
    }

    /**
     * All four settings are cast to String; a missing URL makes the URI constructor throw
     * NullPointerException, which the catch turns into false.
     */
    public static boolean isSSOConfigurationValid(IConfigurationContext configContext) {
        String domain = null;
        String group = null;
        URI adminURI = null;
        URI stsURI = null;
        try {
            adminURI = new URI((String) configContext.get("com.vmware.o11n.sso.admin.url"));
            stsURI = new URI((String) configContext.get("com.vmware.o11n.sso.sts.url"));
            domain = (String) configContext.get("com.vmware.o11n.sso.admin.group.domain");
            group = (String) configContext.get("com.vmware.o11n.sso.admin.group.name");

            // Init vCO AdminClientFactory and acquire SamlToken
            AdminClientFactory adminFactory = SSOAdminHelper.initAdminClientFacotry(adminURI);
            if (adminFactory == null) {
                log.error("Unable to create Admin Client Factory using admin URI: {}", adminURI);
                return false;
            }

            // Yields null rather than throwing when the root certificates, the STS client or the
            // token cannot be obtained.
            SamlToken samlToken = getVcoSolutionToken(stsURI, adminFactory);
            if (samlToken == null) {
                log.error("Unable to get vCO solution token using STS URI: {}", stsURI);
                return false;
            }

            // Init vCO AdminClient and check vCO group Id in List<AD> domain
            AdminClient adminClient = SSOAdminHelper.initAdminClient(adminFactory, samlToken);
            return isRoleValidInDomain(adminClient, group, domain);
        } catch (Exception e) {
            log.error("Exception while checking group: " + group + " from domain: " + domain + " using admin URL: "
                    + adminURI, e);
            return false;
        }
    }

	/**
	 * Convert username in pre-Windows 2000 format (for example "DOMAIN1\\testAdUser1") to UPN format (for example "testAdUser1@domain1.example").<br/><br/>
	 *
	 * If user name is not in pre-Windows 2000 format then the same value will be returned. </br><br/>
	 *
	 * If user domain is not among identity provider domains then the same value will be returned too.
	 *
	 * @param userNameOldFormat username in pre-Windows 2000 format
	 * @param adminClient
	 * @return username in UPN format or the same username if conversion is not possible.
	 *
	 * @throws NoPermissionException
	 * @throws NotAuthenticatedException
	 * @throws ADIDSAlreadyExistException
	 */
	public static String convertUsernameToUPN(String userNameOldFormat, AdminClient adminClient) throws NoPermissionException, NotAuthenticatedException, ADIDSAlreadyExistException {
	    // check if it is already in UPN format
	    if (userNameOldFormat != null && userNameOldFormat.indexOf("\\") >= 0) {
	        String convertedUserName = userNameOldFormat;
	        log.debug("Converting username (pre-Windows 2000) {} to UPN format...", userNameOldFormat);

            String userName = userNameOldFormat.substring((userNameOldFormat.indexOf("\\")+1)).trim();
            String userDomain =  userNameOldFormat.substring(0,  userNameOldFormat.indexOf("\\")).trim();
            if (userDomain.length() <= 0) {
                return userName;
            }

            IdentitySourceManagement isManagement = adminClient.getIdentitySourceManagement();
            IdentitySources identitySourcesRoot = isManagement.get();
            Set<IdentitySource> identitySources = identitySourcesRoot.getAll();

            // Walks every domain of every identity source and stops at the first match; if none
            // matches, a warning is logged and the input is returned unchanged.
            for (IdentitySource idSource : identitySources) {
                Set<Domain> domains = idSource.getDomains();

                for (Domain dom : domains) {
                    String domainName = dom.getName();
                    String domainAlias = dom.getAlias();
                    convertedUserName = internalConvertUsernameToUPN(userDomain, userName, domainName,
                            domainAlias, userNameOldFormat);
                    if (convertedUserName != null) {
                        return convertedUserName;
                    }
                }

            }

	        log.warn("Unable to convert username in pre-Windows 2000 format): {} to UPN format!", userNameOldFormat);
	        return userNameOldFormat;
	    }

	    return userNameOldFormat;
	}

    private static String internalConvertUsernameToUPN(String userDomain, String userName, String domainName,
           String domainAlias, String userNameOldFormat) {
        // Matches the name or alias case-insensitively, but the UPN suffix is always the domain
        // name; a null name or alias simply fails equalsIgnoreCase.
        if (userDomain.equalsIgnoreCase(domainName) || userDomain.equalsIgnoreCase(domainAlias)) {
            String convertedUserName = userName + "@" + domainName;
            log.debug("Username (pre-Windows 2000 format): {} converted to UPN format: {}",
                    userNameOldFormat, convertedUserName);

            return convertedUserName;
        }

        return null;
    }

    /**
     * An empty criteria string lists all groups of the domain.
     */
    private static Map<String, List<String>> listRolesByDomain(AdminClient adminClient, String domain) {
		return searchRolesInDomain(adminClient, domain, "");
	}

    /**
     * SsoException and runtime errors are logged and turned into null, so the caller reports a
     * missing token instead of an exception.
     */
    private static SamlToken getVcoSolutionToken(URI stsURI, AdminClientFactory adminFactory) throws ServiceException {
        try {
            SecurityTokenService securityService = getvCOSolutionTokenService(stsURI, adminFactory);
            if (securityService == null) {
                return null;
            }
            return SSOAdminHelper.acquireTokenForVcoSolution(securityService);
        } catch (SsoException e) {
            log.error("Exception while getting VCO solution token: " + e, e);
            return null;
        } catch (RuntimeException e) {
            log.error("Exception while getting VCO solution token: " + e, e);
            return null;
        }
    }

    /**
     * URI, URL and runtime errors are logged and turned into null, as are missing root
     * certificates.
     */
    private static SecurityTokenService getvCOSolutionTokenService(URI stsURI, AdminClientFactory adminFactory)
            throws SsoException, ServiceException {
        try {
            // The certificates come from the admin server's configurator, through an admin client
            // created without authentication data.
            X509Certificate[] trustedCertificates = getRootCertificates(adminFactory);
            if (trustedCertificates == null) {
                return null;
            }
            return getSecutiryTokenService(stsURI, trustedCertificates);
        } catch (URISyntaxException e) {
            log.error("Exception while getting VCO solution token service: " + e, e);
            return null;
        } catch (MalformedURLException e) {
            log.error("Exception while getting VCO solution token service: " + e, e);
            return null;
        } catch (RuntimeException e) {
            log.error("Exception while getting VCO solution token service: " + e, e);
            return null;
        }

    }

    private static X509Certificate[] getRootCertificates(AdminClientFactory adminClientFactory) throws SsoException, URISyntaxException, ServiceException {
        return SSORootCertificates.getRootCertificates(adminClientFactory);
    }

    /**
     * Searches at most 100 groups; any error is logged and the result is an empty map. Groups are
     * keyed by the domain each group reports, which may differ from the domain searched. For
     * example, g2 and g1 both in domain D give {D: [g1, g2]}.
     */
    private static Map<String, List<String>> searchRolesInDomain(AdminClient adminClient, String domain, String criteria) {

		PrincipalDiscovery.SearchCriteria searchCriteria = new PrincipalDiscovery.SearchCriteria(criteria, domain);
		LinkedHashMap<String, List<String>> res = null;
		try {
			Set<Group> groups = adminClient.getPrincipalDiscovery().findGroups(searchCriteria, 100);
			if (null == groups || groups.isEmpty()) {
				return Collections.emptyMap();
			}

			res = new LinkedHashMap<String, List<String>>(groups.size());
			String d;

			for (Group group : groups) {
				d = group.getId().getDomain();
				if (!res.containsKey(d)) {
					res.put(d, new ArrayList<String>());
				}
				res.get(d).add(group.getId().getName());
			}

			for (String domainName : res.keySet()) {
				// Sorts each domain's group names in natural String order.
				Collections.sort(res.get(domainName));
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}

		// res is still null only when the search threw before the map was created.
		if (null == res) {
			return Collections.emptyMap();
		}

		return res;
	}

	/**
	 * Never returns null: a null client, management object or identity-source root yields an empty
	 * list.
	 */
	private static Collection<String> getDomains(AdminClient adminClient)
			throws NoPermissionException, NotAuthenticatedException, ADIDSAlreadyExistException {

		if (adminClient == null) {
			return Collections.emptyList();
		}

		IdentitySourceManagement isManagement = adminClient.getIdentitySourceManagement();
		if (isManagement == null) {
			return Collections.emptyList();
		}

		IdentitySources identitySourcesRoot = isManagement.get();
		if (identitySourcesRoot == null) {
			return Collections.emptyList();
		}

		Set<IdentitySource> identitySources = identitySourcesRoot.getAll();
		List<String> domains = new LinkedList<String>();
		for (IdentitySource idSource : identitySources) {
			Set<Domain> idSourceDomains = idSource.getDomains();
			if (domains != null) {
				for (Domain dom : idSourceDomains) {
					String domainName = dom.getName();
					// A domain contributes its name, or its alias when the name is null or empty;
					// domains with neither are skipped, and duplicates across sources are kept.
					if (domainName == null || domainName.length() == 0) {
						domainName = dom.getAlias();
					}
					if (domainName != null && domainName.length() > 0) {
						domains.add(domainName);
					}
				}
			}
		}

		return domains;
	}
}
