/*
 * Loads DLF property sets from disk and collects them into a Vector. A single file goes through
 * the inherited stream loader and is tagged with its path under _PATH; a directory contributes
 * every entry whose name starts with "license".
 */
package com.vmware.licensecheck;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

public class DLFReader extends DLFAbstractReader {

	private Logger _log = Logger.getLogger(getClass());

	public Vector<Properties> loadDormantLicenseFiles(String licPath) throws DLFException {
		//0. check if it's a directory
		File currentDir = new File(licPath);
		if (!currentDir.isDirectory()) {
			_log.warn("Path must be a valid directory" + licPath);
			_log.debug("Path must be a valid directory" + licPath);
			
			throw new DLFException(DLFException.ERRORCODE_INVALID_PATH, "Path must be a valid directory" + licPath);
		}
		//1. list all the files in the directory that matches the pattern
		Vector<Properties> vp = new Vector<Properties>();
		
		
		class DormantLicenseFilter implements FilenameFilter {
			public boolean accept(File dir, String name)
			{
				// Case-sensitive prefix test on the name only, so e.g. "license.dlf" matches but
				// "myLicense" does not.
				return name.startsWith("license");
			}
		}
		
		File[] files = currentDir.listFiles(new DormantLicenseFilter());
		//2. load them individually
		for (int i = 0; i < files.length; i++)
		{
			_log.debug("loading file: "+files[i]);
			// Each failure is logged and the file skipped, so one bad file does not stop the rest
			// and the returned Vector may be empty.
			try
			{
				vp.add(loadDormantLicenseFile( files[i].getAbsolutePath()));
			} 
			catch (IOException e)
			{
				_log.warn(e.getMessage());
				_log.debug(e.getMessage(), e);
			} catch (DLFException dlfe) {
				_log.warn(dlfe.getMessage());
				_log.debug(dlfe.getMessage(), dlfe);
			}
		}

		return vp;
	}
	

	public Properties loadDormantLicenseFile(String filename) throws IOException, DLFException {
		//1. load the properties from the file
		File file = new File(filename);
		
		FileInputStream fs = new FileInputStream(file);
		Properties props = loadDormantLicenseFile(fs);
		
		//add the path property
		props.put(DLFConstants._PATH, filename);
		// _PATH receives the name exactly as passed in, which is absolute for directory scans.
		return props;
		
	}
	

}
