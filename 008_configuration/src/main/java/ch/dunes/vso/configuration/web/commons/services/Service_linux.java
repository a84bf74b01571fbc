/*
 * Controls the server's Linux service by running shell scripts located by ConfigurationUtils: one
 * script installs and uninstalls, another starts, stops and reports status. Every command goes
 * through the private runCommand, which prepends /usr/bin/sudo when that file exists and merges
 * stderr into stdout. The public runCommand logs each output line and returns the exit code, while
 * runCommandInBackground sends output to the server log without waiting. serviceStatus reads the
 * status script's output itself to find a status line.
 */
package ch.dunes.vso.configuration.web.commons.services;

import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Service_linux extends AbstractServiceManager {

	private static Logger log = LoggerFactory.getLogger(Service_linux.class);	
	
	@Override
	public void installAsService() throws ServiceManagerException {
		String scriptFilename = ConfigurationUtils.getInstallLinuxServiceScript();
		
		try {
			if (runCommand(scriptFilename, "--install-as-service") != 0) {
				throw new ServiceManagerException("Unable to install service.");
			}
		} catch (IOException e) {
			throw new ServiceManagerException("Unable to install service.");
		}
		catch (InterruptedException e) {
			throw new ServiceManagerException("Unable to install service (thread interrupted)");
		}
	}

	@Override
	public void uninstallAsService() throws ServiceManagerException {
		String scriptFilename = ConfigurationUtils.getInstallLinuxServiceScript();
		
		// The service is stopped first, and a stop failure aborts before the uninstall script
		// runs.
		stopService();
		
		try {
			// runCommand logs the uninstall script's exit code, but this method does not check it.
			runCommand(scriptFilename, "--uninstall-service");
		} catch (IOException e) {
			throw new ServiceManagerException("Unable to uninstall service.");
		}
		catch (InterruptedException e) {
			throw new ServiceManagerException("Unable to uninstall service (thread interrupted)");
		}
	}

	@Override
	public void startService() throws ServiceManagerException {
		String scriptFilename = ConfigurationUtils.getLinuxSystemServiceScript();
		int returnValue = 0;	
		
		try {
			// A non-zero exit code fails below. On an exception returnValue
			// is still 0, so the code reported for an exception is 0.
			returnValue = runCommand(scriptFilename, "start");
		} catch (Exception e) {
			throw new ServiceManagerException("Unable to start service (command exited with code " + returnValue + ")", e);
		}
		if (returnValue != 0) {
			throw new ServiceManagerException("Unable to start service (command exited with code " + returnValue + ")");
		}
	}

	@Override
	public void stopService() throws ServiceManagerException {
		String scriptFilename = ConfigurationUtils.getLinuxSystemServiceScript();
		int returnValue = 0;	
				
		try {
			returnValue = runCommand(scriptFilename, "stop");
		} catch (Exception e) {
			throw new ServiceManagerException("Unable to stop service (command exited with code " + returnValue + ")", e);
		}
	}

	@Override
	public int serviceStatus() throws ServiceManagerException {
		
		try {
			// Exit code 0 with a status line containing "PID=" after its start means RUNNING. A
			// status line without "PID=" means STOPPED, and no status line means NOT_A_SERVICE.
			// Exit code 127 also means NOT_A_SERVICE.
			String[] cmdArgs = new String[]{ConfigurationUtils.getLinuxSystemServiceScript(), "status"};	
			String command = Arrays.toString(cmdArgs);	
			log.info("Checking server status: " + command);

			Process process = runCommand(false, cmdArgs);
			InputStream inputStream = process.getInputStream();
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader br = new BufferedReader(inputStreamReader);
			
			String line, statusLine = null;
			while ((line = br.readLine()) != null) {
				log.info(line);
				
				// When several lines match, the last one wins.
				if (line.startsWith("STATUS Instance ") || line.startsWith("Status: ")) {
					statusLine = line;
				}
			}
			
			int result = process.waitFor();
			log.info("Command " + command + " completed with code " + result + " status '" + statusLine + "'.");
			
			switch (result) {
				case 0:
					if (statusLine != null) {
						if (statusLine.indexOf("PID=") > 0) {
							return AbstractServiceManager.RUNNING;
						}
						return AbstractServiceManager.STOPPED;
					}
					return AbstractServiceManager.NOT_A_SERVICE;
				case 127:
					return AbstractServiceManager.NOT_A_SERVICE;	
			}			
		} catch (Exception e) {
			throw new ServiceManagerException("Unable to get service status", e);
		}

		// Any other exit code reaches here and returns -99, which matches none of the
		// AbstractServiceManager constants.
		return -99;
	}
	
	public int runCommand(String ... command) throws IOException, InterruptedException {
		
		Process process = runCommand(false, command);
		String executable = Arrays.toString(command);
		InputStream inputStream = process.getInputStream();
		InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		BufferedReader br = new BufferedReader(inputStreamReader);
		
		String line;
		log.info("Output of running " + executable + " is:");
		while ((line = br.readLine()) != null) {
			log.info(line);
		}
		
		// Output is drained before waitFor, so a process writing much output cannot stall on a
		// full pipe.
		int result = process.waitFor();
		log.info("Command " + executable + " completed with code " + result + ".");
		return result;
	}

	public void runCommandInBackground(String ... command) throws IOException {
		runCommand(true, command);
	}	

	private Process runCommand(boolean runInBackground, String ... command) throws IOException {
		
		List<String> executable = new ArrayList<String>(Arrays.asList(command));
		
		// With sudo present, ["script", "start"] becomes ["/usr/bin/sudo", "script", "start"].
		File sudo = new File("/usr/bin/sudo");
		if (sudo.exists()) {
			executable.add(0, sudo.toString());
		}
		
		if (runInBackground) {			
			String serverLog = ConfigurationUtils.getServerLogFile();
			log.info("Output of running " + executable + " is send to " + serverLog + ".");			
			
			StringBuilder execCmd = new StringBuilder();			
			for (String arg : executable) {
				// Each argument is wrapped in single quotes for bash, so an argument containing an
				// apostrophe is rejected rather than quoted.
				if (arg.indexOf('\'') >= 0) {
					throw new RuntimeException("Escaping of apos (\') is not implemented in arg " + arg);
				} 
				if (execCmd.length() > 0) {
					execCmd.append(' ');
				}				
				execCmd.append('\'').append(arg).append('\'');
			}
			
			// Example: ["/usr/bin/sudo", "s", "restart"] becomes bash -c with "'/usr/bin/sudo' 's'
			// 'restart' < /dev/null >& " followed by the quoted log path, sending both output
			// streams to the server log.
			executable = Arrays.asList("/bin/bash", "-c", execCmd + " < /dev/null >& '" + serverLog + "'");
		}
			
		log.info("Starting: " + executable);
		
		ProcessBuilder pb = new ProcessBuilder(executable);
		// Merged stderr lets the single reader in runCommand and serviceStatus drain all output.
		pb.redirectErrorStream(true);
		
		return pb.start();
	}
	
	@Override
	public void restartWebserver() throws ServiceManagerException {
		String scriptFilename = ConfigurationUtils.getLinuxWebServerScript();
		
		try {
			// The restart runs in the background, and its exit code is never awaited.
			runCommandInBackground(scriptFilename, "restart");
		} catch (Exception e) {
			throw new ServiceManagerException("Unable to restart web server", e);
		}
	}
		
}
