package ch.dunes.vso.configuration.web.commons.services;

public class ServiceManagerFactory {
	private ServiceManagerFactory() {
		// DO NOTHING
	}
	/**
	 * Creates a platform specific servicemanager. If the platform does not
	 * support services a {@link ServiceManagerException} is thrown.
	 * 
	 * @return the platform specific Service Manager
	 * @throws ServiceManagerException
	 */
	
	public static AbstractServiceManager createServiceManager() throws ServiceManagerException {
		// Matching is by substring of the lower-cased os.name; Windows is tested first. A null
		// os.name would throw NullPointerException.
		String os = System.getProperty("os.name");
		if (os.toLowerCase().contains("windows")) {
			return new Service_Win32();
		}
		else if (os.toLowerCase().contains("linux")) {
			return new Service_linux();
		}
		else if (os.toLowerCase().contains("mac os")) {
			return new Service_macosx();
		}
		else throw new ServiceManagerException("OS '" + os + "', not supported for service");
		
	}
}
