/*
 * Makes one connection to a license server on a separate thread and keeps the outcome in fields
 * that callers read after the thread ends. testLicense starts the thread, polls it once a second,
 * and gives up with an exception after CONNECTION_TIMEOUT_SECONDS. test, getLicenseType and
 * getLicenseDesc each run testLicense and then return one field. run checks that the endpoint
 * reports the VirtualCenter API type, logs in and reads the first license assignment to build the
 * description and detect expiry. It then asks whether the feature is licensed, which chooses
 * SERVER or PLAYER mode. Failures caught in run become the status text; a null status means
 * success.
 */
package com.vmware.o11n.service.licensecheck.vc;

import ch.dunes.model.annotation.VSOServerMode;
import ch.dunes.util.ServerModeCheckerException;

import com.vmware.vim.binding.vim.LicenseAssignmentManager;
import com.vmware.vim.binding.vim.fault.InvalidLogin;
import com.vmware.vim.binding.vim.fault.NoPermission;
import com.vmware.vim.binding.vmodl.KeyAnyValue;
import com.vmware.vim.binding.vmodl.RuntimeFault;
import com.vmware.vim.vmomi.client.exception.SslException;

import java.net.URI;
import java.util.Date;
import java.util.GregorianCalendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configuration test class
 */
public class LicenseTester extends Thread {
	// Unified logger
	protected static final Logger log = LoggerFactory.getLogger(LicenseTester.class);

	// VC URL
	private String url;

	// VC username
	private String username;

	// VC password
	private String password;

	// Test status. If an error occurs, this will not be null
	private String status;

	// The feature
	private String feature;

	// The license type
	private String licenseType;

	/**
	 * testLicense reads this once the thread has ended; a non-null value is rethrown as a
	 * ServerModeCheckerException.
	 */
	private Exception exception;

	// The server description
	private String description;

	/**
	 * Upper bound on how long testLicense waits. Because it polls in one-second steps, the timeout
	 * is noticed on the first poll at or after 20000 ms.
	 */
	public static final int CONNECTION_TIMEOUT_SECONDS = 20;

	/**
	 * Only stores the values; nothing contacts the server until start() makes the thread execute
	 * run.
	 */
	public LicenseTester(String url, String username, String password, String feature) {
		this.url = url;
		this.username = username;
		this.password = password;
		this.feature = feature;
	}

	public void run() {
		URI connectionUri = URI.create(url);
		CheckVcLicense checkVcLicense = null;
		try {
			// vc connection
			checkVcLicense = new CheckVcLicense(connectionUri);

			// The API type is read from the service content before login, so a wrong kind of
			// endpoint fails without sending credentials.
			if (!checkVcLicense.isVcServer()) {
				throw new ServerModeCheckerException("Only Virtual Center allowed as license server");
			}
			// Locale is null. CheckVcLicense logs out any earlier session and uses the SSO
			// solution login when the password is empty.
			checkVcLicense.login(username, password, null);

			log.info("LicenseTester [" + this.username + "] --> Login successful");

			final String entityId = checkVcLicense.getEntityId();
			// check whether licensing is enabled on the vsphere server
			if (checkVcLicense.hasLicenseAssignmentManager()) {
				final LicenseAssignmentManager.LicenseAssignment[] licenseAssignment = checkVcLicense.queryAssignedLicenses(entityId);
				// Only the first assignment for this entity is looked at.
				final StringBuffer info = new StringBuffer("Serial number : "
						+ licenseAssignment[0].getAssignedLicense().getLicenseKey());
				info.append("\nLicense edition : " + licenseAssignment[0].getAssignedLicense().getName());
				final KeyAnyValue[] kav = licenseAssignment[0].getAssignedLicense().getProperties();
				GregorianCalendar expirationDate = null;
				boolean licenseExpired = false;
				// For example, properties {expirationHours=0, expirationDate=d} set licenseExpired
				// and show d; with no expirationDate the license is shown as permanent.
				for (int i = 0; i < kav.length; i++) {
					if (kav[i].getKey().equals("expirationHours")) {
						if (((Long) kav[i].getValue()).longValue() == 0)
							licenseExpired = true;
					}
					if (kav[i].getKey().equals("expirationDate")) {
						expirationDate = (GregorianCalendar) kav[i].getValue();
					}
				}
				if (expirationDate == null)
					info.append("\nExpiration : " + "Permanent license");
				else
					info.append("\nExpiration : " + expirationDate.getTime().toString());

				final LicenseAssignmentManager.EntityFeaturePair ef = new LicenseAssignmentManager.EntityFeaturePair();
				ef.setEntityId(entityId);
				ef.setFeature(this.feature);

				// One pair is sent, so the answer is read at index 0.
				final LicenseAssignmentManager.FeatureLicenseAvailability[] featureLicenseAvail = checkVcLicense.isFeatureAvailable(new LicenseAssignmentManager.EntityFeaturePair[] { ef });

			if (featureLicenseAvail[0].isLicensed())
				{
					setLicenseType(VSOServerMode.SERVER.getDisplayName());
					log.info("This vCenter server is licensed for vCenter Orchestrator Server");
				} else {
					setLicenseType(VSOServerMode.PLAYER.getDisplayName());
					log.info("This vCenter server is licensed for vCenter Orchestrator Player");
				}
				info.append("\nvCenter Orchestrator mode : " + getLicenseType());
				setDescription(info.toString());

				// Thrown after type and description are set, so both getters still return values
				// while the catch-all stores "License expired" as status.
				if (licenseExpired)
					throw new ServerModeCheckerException("License expired");
			}
		} catch (SslException e) {
			setStatus("Ssl certificate, '" + e.getMessage() + "'");
			return;
		} catch (NoPermission e) {
			setStatus("No permission, '" + e.getMessage() + "'");
			return;
		} catch (InvalidLogin e) {
			setStatus("Login failed, '" + e.getMessage() + "'");
			return;
		} catch (RuntimeFault e) {
			setStatus("Runtime exception, '" + e.getMessage() + "'");
			return;
		} catch (Exception e) {
			setStatus(e.getMessage());
			return;
		} finally {
			// Runs on success and on failure: it logs any status and shuts the connection down. A
			// shutdown error is only logged, so it cannot replace the status.
			if (null != this.getStatus())
				log.error(this.getStatus());
			if (checkVcLicense != null) {
				try {
					checkVcLicense.shutdown();
				} catch (Exception e) {
					log.error("LicenseTester [" + this + "] --> ", e);
				}
			}
		}
	}

	/**
	 * Test the connection and return status
	 *
	 * @param url
	 * @param username
	 * @param password
	 * @param feature
	 * @return null if all is OK, or in case of error return a string describing the error
	 */
	public static String test(String url, String username, String password, String feature) throws ServerModeCheckerException {
		final LicenseTester licenseTester = testLicense(url, username, password, feature);

		return licenseTester.getStatus();
	}

	/**
	 * @return license type
	 * @throws ServerModeCheckerException
	 */
	public static String getLicenseType(String url, String username, String password, String feature) throws ServerModeCheckerException {
		final LicenseTester licenseTester = testLicense(url, username, password, feature);

		return licenseTester.getLicenseType();
	}

	/**
	 * @return license description
	 * @throws ServerModeCheckerException
	 */
	public static String getLicenseDesc(String url, String username, String password, String feature) throws ServerModeCheckerException {
		final LicenseTester licenseTester = testLicense(url, username, password, feature);

		return licenseTester.getDescription();
	}

	/**
	 * Blocks the caller until the tester thread ends or the timeout passes; all three static
	 * queries go through it.
	 */
	private static LicenseTester testLicense(String url, String username, String password, String feature)
			throws ServerModeCheckerException {
		final LicenseTester licenseTester = new LicenseTester(url, username, password, feature);
		licenseTester.start();

		final Date startDate = new Date();
		try {
			// For example, a run that ends after 3.5 s is seen as TERMINATED on the fourth poll,
			// about 4 s after start.
			while (licenseTester.getState() != Thread.State.TERMINATED) {
				if ((new Date().getTime() - startDate.getTime()) >= CONNECTION_TIMEOUT_SECONDS * 1000) {
					// Only asks the thread to stop; it is not waited for and may still be running
					// when the exception leaves this method.
					licenseTester.interrupt();
					throw new ServerModeCheckerException("Timeout while trying to contact the host");
				}
				Thread.sleep(1000);
			}
		} catch (InterruptedException e) {
			// Raised when the calling thread, not the tester, is interrupted during sleep.
			throw new ServerModeCheckerException("LicenseTester test interrupted");
		}

		// Check if exception is thrown
		if (licenseTester.getException() != null) {
			throw new ServerModeCheckerException("License Tester exception " + licenseTester.getException().getMessage());
		}
		return licenseTester;
	}

	/**
	 * @return the status
	 */
	public synchronized String getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public synchronized void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the licenseType
	 */
	public String getLicenseType() {
		return licenseType;
	}

	/**
	 * @param licenseType
	 *            the licenseType to set
	 */
	public void setLicenseType(String licenseType) {
		this.licenseType = licenseType;
	}

	/**
	 * @return the exception
	 */
	public Exception getException() {
		return exception;
	}

	/**
	 * @param exception
	 *            the exception to set
	 */
	public void setException(Exception exception) {
		this.exception = exception;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
}
