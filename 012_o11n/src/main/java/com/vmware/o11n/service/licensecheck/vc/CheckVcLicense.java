package com.vmware.o11n.service.licensecheck.vc;

import com.vmware.vim.binding.vim.LicenseAssignmentManager;
import com.vmware.vim.binding.vim.LicenseManager;
import com.vmware.vim.binding.vim.ServiceInstanceContent;
import com.vmware.vim.binding.vim.UserSession;
import com.vmware.vim.binding.vim.fault.InvalidLocale;
import com.vmware.vim.binding.vim.fault.InvalidLogin;
import com.vmware.vim.binding.vim.fault.NoClientCertificate;

import java.net.URI;

import org.apache.commons.lang.StringUtils;

/**
 * Wraps one VLSI endpoint; caches the service content and license manager until shutdown.
 */
public class CheckVcLicense {
	// cache for the VLSI ServiceInstance content
	private ServiceInstanceContent sic = null;
	
	// the LicenseManager
	private LicenseManager licenseManager = null;
	
	// the VlsiHelper
	private final VlsiHelper vlsiHelper;
	/**
	 * 
	 * @param endpointUri - Endpoint URI of the VLSI service
	 */
	public CheckVcLicense(URI endpointUri) {
		vlsiHelper = new VlsiHelper(endpointUri);
	}
	
	public void shutdown() {
		vlsiHelper.shutdown();
		// Only the service content cache is cleared; the cached licenseManager stub survives
		// shutdown.
		sic = null;
	}
	
	/**
	 * Check if the VLSI ServiceInstance is a VC Server
	 * @return true if it is a Virtual Center server false otherwise
	 */
	public boolean isVcServer() {
		// Compared without regard to case; a null apiType counts as not a vCenter server.
		String apiType = getServiceInstanceContent().getAbout().getApiType();
		return  apiType != null && apiType.equalsIgnoreCase("VirtualCenter");
	}
	
	/**
	 * Get the VLSI ServiceInstance entity Id
	 * @return a string for the entity ID
	 */
	public String getEntityId() {
		return getServiceInstanceContent().getAbout().getInstanceUuid();
	}
	
	private ServiceInstanceContent getServiceInstanceContent() {
		// Fetched lazily on first use and reused until shutdown clears it.
		if (null == sic) 
			sic = vlsiHelper.getServiceInstanceContent();
		return sic;
	}

	/**
	* logs in to the service
	* @param userName
	* @param password
	* @param locale
	* @return UserSession object, who contains the logged in session information
	*/
	public UserSession login(String userName, String password, String locale) throws InvalidLogin, InvalidLocale, NoClientCertificate {
		// Any previous session is ended first so that only one login is active per helper.
		if (vlsiHelper.isLoggedIn())
			vlsiHelper.logout();
		
		UserSession session;
		// An empty or null password switches to an SSO solution login, and userName and locale are
		// ignored.
		if (StringUtils.isEmpty(password))
			session = vlsiHelper.loginInSSOAsSolution();
		else
			session = vlsiHelper.loginWithUsername(userName, password, locale);
		return session;
	}
	
	/**
	 * Log out from the VLSI ServiceInstance
	 */
	public void logout() {
		vlsiHelper.logout();
	}
	
	private LicenseManager getLicenseManager() {
		if (null == licenseManager) {
			licenseManager = vlsiHelper.createStub(LicenseManager.class, getServiceInstanceContent().licenseManager);
		}
		return licenseManager;
	}

	public boolean hasLicenseAssignmentManager() {
		// A null assignment manager means licensing is not enabled on the server, and callers skip
		// the license checks.
		return getLicenseManager().getLicenseAssignmentManager() != null;
	}
	
	/**
	 * Check if the feature is licensed to the VLSI Serviceinstance 
	 * @param entityFeaturePair
	 * @return FeatureLicenseAvailability array
	 */
	public LicenseAssignmentManager.FeatureLicenseAvailability[] isFeatureAvailable(LicenseAssignmentManager.EntityFeaturePair[] entityFeaturePair) {
		// A new stub is built on every call; only the license manager itself is cached.
		LicenseAssignmentManager assignmentMgr = vlsiHelper.createStub(LicenseAssignmentManager.class, 
				getLicenseManager().getLicenseAssignmentManager());
		return assignmentMgr.isFeatureAvailable(entityFeaturePair);
	}

	/**
	 * Query for assigned licenses
	 * @param entityId
	 * @return LicenseAssignment array
	 */
	public LicenseAssignmentManager.LicenseAssignment[] queryAssignedLicenses(String entityId) {
		LicenseAssignmentManager assignmentMgr = vlsiHelper.createStub(LicenseAssignmentManager.class, 
				getLicenseManager().getLicenseAssignmentManager());
		return assignmentMgr.queryAssignedLicenses(entityId);
		
	}
}
