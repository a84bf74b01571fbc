package ch.dunes.vso.configuration.web.commons.services;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Platform abstraction over the server's OS service; status codes below are what serviceStatus
 * returns.
 */
public abstract class AbstractServiceManager {

	/**
	 * Negative so it never clashes with a real state; the Win32 parser returns the single digit of
	 * the sc STATE code as these values.
	 */
	public static final int NOT_A_SERVICE = -1;
	public static final int STOPPED = 1;
	public static final int STARTING = 2;
	public static final int STOPPING = 3;
	public static final int RUNNING = 4;
	
	protected Logger log = LoggerFactory.getLogger(getClass());
	
	public abstract void installAsService() throws ServiceManagerException;
	public abstract void uninstallAsService() throws ServiceManagerException;
	public abstract void startService() throws ServiceManagerException;
	public abstract void stopService() throws ServiceManagerException;
	/**
	 * Return values one of
	 * <ul>
	 * <li>NOT_A_SERVICE = -1 if the service is not defined.</li>
	 * <li>STOPPED = 1 if the service is stopped.</li>
	 * <li>STARTING = 2 if the service is starting up.</li>
	 * <li>STOPPING = 3 if the service is stopping.</li>
	 * <li>RUNNING = 4 if the service is running.</li>
	 * </ul>
	 * @return the status of the service as documented
	 * @throws ServiceManagerException
	 */
	public abstract int serviceStatus()  throws ServiceManagerException;
	

	
  /**
   * Restarts the web server; implementations may act asynchronously.
   */
  public abstract void restartWebserver() throws ServiceManagerException;
	
}
