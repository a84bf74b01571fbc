/*
 * Mac OS service manager with no effect: install, uninstall, start, stop and web server restart
 * return without doing anything. Status is always NOT_A_SERVICE, so Config_Server offers only
 * installation.
 */
package ch.dunes.vso.configuration.web.commons.services;

public class Service_macosx extends AbstractServiceManager {

  @Override
public void installAsService() throws ServiceManagerException {


  }

  @Override
public void uninstallAsService() throws ServiceManagerException {
    

  }

  @Override
public void startService() throws ServiceManagerException {

  }

  @Override
public void stopService() throws ServiceManagerException {


  }

  @Override
public int serviceStatus() throws ServiceManagerException {
    return AbstractServiceManager.NOT_A_SERVICE;
  }
  
  @Override
public void restartWebserver() throws ServiceManagerException {
	  // not implemented on this platform
  }
  
}
