package com.vmware.o11n.service.dump;

import java.io.File;

/**
 * Writes environment, system property, plug-in and file integrity information to the log; every
 * method returns nothing and reports only through logging.
 */
public interface Dumper {

	/**
	 * Dump information about the environment.
	 */
	void dumpEnvironemt();

	/**
	 * Dump system properties.
	 */
	void dumpSystemProperties();

	/**
	 * Dump information about a plug-in.
	 * 
	 * @param name
	 * @param version
	 * @param status
	 */
	void dumpPlugin(String name, String version, String status);

	/**
	 * Performes integrity check of the files under the specified directory by using a checksums file.
	 * 
	 * @param rootDir - the root directory of the files to be checked.
	 */
	void dumpIntegrityCheck(File rootDir);
}
