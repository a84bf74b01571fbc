/*
 * Controls the server's Windows service by running external commands and reading their output.
 * Batch scripts supplied by ConfigurationUtils install and uninstall it, net start and net stop
 * run it, and sc query reports its state. Each method waits for the process to exit before reading
 * its streams. Failures become ServiceManagerException, except in serviceStatus, which maps every
 * error to NOT_A_SERVICE.
 */
package ch.dunes.vso.configuration.web.commons.services;

import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Service_Win32 extends AbstractServiceManager {

	/**
	 * Token written out by restartWebserver.
	 */
	private static String RESTART_SERVICE_TRIGGER = "restartVMOConfigurationTrigger";

	@Override
	public void installAsService() throws ServiceManagerException {
		try {
			// A non-zero exit code fails at once. Otherwise stdout must contain the "wrapper  |"
			// marker, and the text after it is raised as an error if it contains "0x".
			Process proc = Runtime.getRuntime().exec(ConfigurationUtils.getInstallNSServiceBat());
			if (proc.waitFor() != 0) throw new ServiceManagerException("Unable to install service");
			InputStream in = proc.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				for (int c = in.read(); c != -1; c = in.read()) {
					out.write(c);
				}
			}
			finally {
				if (in != null) in.close();
			}
			String text = new String(out.toByteArray());
			
			String mess = null;
			
			int index = text.indexOf("wrapper  |");
			if (index != -1) {
				// The marker is 10 characters long, so index+10 is the first character after "|".
				mess = text.substring(index+10);
			}
			if (mess == null) throw new ServiceManagerException("Unable to install service");
			else if (mess.indexOf("0x") != -1) throw new ServiceManagerException(mess);
		}
		catch (InterruptedException ex) {
			throw new ServiceManagerException("Unable to install service (Interrupted)");
		}
		catch (IOException ex) {
			throw new ServiceManagerException("Unable to install service", ex);
		}
	}

	@Override
	public void uninstallAsService() throws ServiceManagerException {
		try {
			Process proc = Runtime.getRuntime().exec(ConfigurationUtils.getUninstallNSServiceBat());
			// Same exit-code and output checks as installAsService.
			if (proc.waitFor() != 0) throw new ServiceManagerException("Unable to uninstall service");
			InputStream in = proc.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				for (int c = in.read(); c != -1; c = in.read()) {
					out.write(c);
				}
			}
			finally {
				if (in != null) in.close();
			}
			String text = new String(out.toByteArray());
			
			String mess = null;
			
			int index = text.indexOf("wrapper  |");
			if (index != -1) {
				mess = text.substring(index+10);
			}
			if (mess == null) throw new ServiceManagerException("Unable to uninstall  service");
			else if (mess.indexOf("0x") != -1) throw new ServiceManagerException(mess);
		}
		catch (InterruptedException ex) {
			throw new ServiceManagerException("Unable to uninstall service (Interrupted)");
		}
		catch (IOException ex) {
			throw new ServiceManagerException("Unable to uninstall service", ex);
		}
	}

	@Override
	public void startService() throws ServiceManagerException {

		try {			
			Process procStop = Runtime.getRuntime().exec("net start VMwareOrchestrator");
			int resultStop = procStop.waitFor();

			String err;
			InputStream is = procStop.getErrorStream();
			BufferedReader fluxLecture = new BufferedReader(new InputStreamReader(is));
			
			// On failure only the first line of the error stream becomes the exception message. An
			// empty stream yields the text "null" from String.valueOf, and a failed close replaces
			// the message with "IOException error!".
			if (resultStop != 0) {
				try {
				err = String.valueOf(fluxLecture.readLine());
				log.error("Error while starting the server :" + err);
				}
				finally {
					if (is != null) 
		           try { is.close(); } catch (IOException e) { err = "IOException error!";
          }			
				}
				
				throw new ServiceManagerException(err);
      
			}
		}
		catch (IOException e) {
			throw new ServiceManagerException("Unable to start service", e);
		}
		catch (InterruptedException e) {
			throw new ServiceManagerException("Unable to start service (Interrupted)");
		}
	}

	@Override
	public void stopService() throws ServiceManagerException {
		try {			
			Process procStop = Runtime.getRuntime().exec("net stop VMwareOrchestrator");
			int resultStop = procStop.waitFor();
			String err;
			InputStream is = procStop.getErrorStream();
			BufferedReader fluxLecture = new BufferedReader(new InputStreamReader(is));		
			// Same error handling as startService.
			if (resultStop != 0) {	
				try {
					err = String.valueOf(fluxLecture.readLine());
					log.error("Error while stopping the server :" + err);
					}
					finally {
	            if (is != null) 
	          try { is.close(); } catch (IOException e) { err = "IOException error!";
		          }			
					}
					
					throw new ServiceManagerException(err);

			}
		}
		catch (IOException e) {
			throw new ServiceManagerException("Unable to stop service", e);
		}
		catch (InterruptedException e) {
			throw new ServiceManagerException("Unable to stop service (Interrupted)");
		}
	}

	@Override
	public int serviceStatus() throws ServiceManagerException {
		
		try {
			Process proc = Runtime.getRuntime().exec("sc query VMwareOrchestrator");
			// A non-zero exit from sc query is read as the service not existing.
			if (proc.waitFor() != 0) return AbstractServiceManager.NOT_A_SERVICE;
			InputStream in = proc.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				for (int c = in.read(); c != -1; c = in.read()) {
					out.write(c);
				}
			}
			finally {
				if (in != null) in.close();
			}
			String text = new String(out.toByteArray());
			
			int indexState = -1;
			
		// Output containing "1060:" is also treated as no service.
		if (text.indexOf("1060:") != -1) return AbstractServiceManager.NOT_A_SERVICE;
			
			//
			// Check for an English System
			//
			indexState = text.indexOf("STATE");
			// The single character after the first ": " following "STATE" is parsed as the status.
			// For example, "STATE              : 4  RUNNING" gives 4, which is returned as is and
			// so must match the constants in AbstractServiceManager.
			if (indexState != -1) {
				indexState = text.indexOf(": ", indexState);
				if (indexState != -1) return Integer.parseInt(text.substring(indexState+2, indexState+3));
				else return AbstractServiceManager.NOT_A_SERVICE;				
			}
			
			//
			// Otherwise take the value after the third ": "
			indexState = text.indexOf(": ");
			// When "STATE" is absent, the digit after the third ": " is used instead; fewer than
			// three separators means NOT_A_SERVICE.
			if (indexState == -1) return AbstractServiceManager.NOT_A_SERVICE;
			indexState = text.indexOf(": ", indexState+2);
			if (indexState == -1) return AbstractServiceManager.NOT_A_SERVICE;
			indexState = text.indexOf(": ", indexState+2);
			if (indexState == -1) return AbstractServiceManager.NOT_A_SERVICE;
			return Integer.parseInt(text.substring(indexState+2, indexState+3));
		}
		catch (Exception e) {
			log.error(e.getMessage(),e);
			 return AbstractServiceManager.NOT_A_SERVICE;
		}
	}
	
	 @Override
	 public void restartWebserver() throws ServiceManagerException {
			log.debug("Restarting the web server");
		  // Nothing is restarted directly: the trigger token is printed to standard output and
		  // also logged at error level.
		  System.out.println(RESTART_SERVICE_TRIGGER);
		  log.error(RESTART_SERVICE_TRIGGER);
		 
		}
}
