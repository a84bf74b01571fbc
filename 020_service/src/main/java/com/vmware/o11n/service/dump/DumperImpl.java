/*
 * Writes diagnostic lines to the "O11N" logger, each shaped as "category: value" or "Integrity
 * check: info: path". dumpEnvironemt reports processor, memory and JVM path data from the platform
 * MXBeans, and dumpSystemProperties logs every system property with password values masked.
 * dumpIntegrityCheck lists every file under a root directory and compares each file's MD5 with the
 * released checksums loaded by ReleasedChecksums. It logs unknown, changed and missing files.
 * Every method is stateless and shares only the logger.
 */
package com.vmware.o11n.service.dump;

import ch.dunes.util.VSOPathConstants;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DumperImpl implements Dumper {

	/**
	 * The name of the file that contains the md5 checksums of the released binary files.
	 */
	private static final String APP_SERVER_CHECKSUMS_FILE = "app-server.checksums";
	/**
	 * The string that hides the values of the system properties with passwords.
	 */
	private static final String PASSWORD_MASK = "********";

	/**
	 * Use the default log.
	 */
	private static final Logger log = LoggerFactory.getLogger("O11N");

	/*
	 * (non-Javadoc)
	 * @see com.vmware.o11n.service.dump.Dumper#dumpEnvironemt()
	 */
	public void dumpEnvironemt() {
		// The attributes read through the MBean server may not exist on every JVM, so each read
		// has its own try block. If one read fails, only that line is left out.
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
		log("AvailableProcessors", os.getAvailableProcessors());
		try {
			// The value is cast to Long and unboxed for toMegs; a missing attribute or a failed
			// cast is swallowed, so no line is logged for it.
			Object v = server.getAttribute(new ObjectName(ManagementFactory.OPERATING_SYSTEM_MXBEAN_NAME),
					"TotalPhysicalMemorySize");
			log("TotalPhysicalMemorySize", toMegs((Long) v));
		}
		catch (Exception e) {
		}
		try {
			Object v = server.getAttribute(new ObjectName(ManagementFactory.OPERATING_SYSTEM_MXBEAN_NAME),
					"TotalSwapSpaceSize");
			log("TotalSwapSpaceSize", toMegs((Long) v));
		}
		catch (Exception e) {
		}
		MemoryMXBean mem = ManagementFactory.getMemoryMXBean();
		MemoryUsage usage = mem.getHeapMemoryUsage();
		log("InitHeap", toMegs(usage.getInit()));
		// MemoryUsage reports -1 when the maximum is undefined, and toMegs turns that into "0M"
		// because -1/1024/1024 is 0 in integer division.
		log("MaxHeap", toMegs(usage.getMax()));
		RuntimeMXBean rt = ManagementFactory.getRuntimeMXBean();
		log("BootClassPath", rt.getBootClassPath());
		log("ClassPath", rt.getClassPath());
		log("InputArguments", rt.getInputArguments().toString());
		log("LibraryPath", rt.getLibraryPath());
	}

	/**
	 * Uses integer division twice and truncates the result, so 1610612736 bytes gives "1536M" and
	 * anything under 1 MiB gives "0M".
	 */
	private String toMegs(long size) {
		return (size / 1024 / 1024) + "M";
	}

	private void log(String cat, Object value) {
		String msg = cat + ": " + value;
		log.info(msg);
	}

	/*
	 * (non-Javadoc)
	 * @see com.vmware.o11n.service.dump.Dumper#dumpSystemProperties()
	 */
	public void dumpSystemProperties() {
		TreeMap<String, String> props = new TreeMap<String, String>();
		// Copying the properties into a TreeMap makes the output sorted by key.
		props.putAll((Map) System.getProperties());
		for (String s : props.keySet()) {
			Object value = props.get(s);
			// The key is lower-cased before the check, so a key such as "db.Password.file" also
			// has its value masked.
			if (s.toLowerCase().indexOf("password") >= 0)
				value = PASSWORD_MASK;
			log("Sysprop", s + " = " + value);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.vmware.o11n.service.dump.Dumper#dumpPlugin(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void dumpPlugin(String name, String version, String status) {
		log("Plugin", name + "-" + version + ": " + status);
	}

	/*
	 * (non-Javadoc)
	 * @see com.vmware.o11n.service.dump.Dumper#dumpIntegrityCheck(java.io.File)
	 */
	public void dumpIntegrityCheck(File rootDir) {
		// Failures outside the inner try, such as an unchecked error while collecting files or
		// parsing the checksums file, are caught here and produce the same log message.
		try {
			List<File> installedFiles = new ArrayList<File>();
			collectFilesRecursively(rootDir, installedFiles);
			try {
				ReleasedChecksums checksums = new ReleasedChecksums(new File(VSOPathConstants.getAppServerPath(),
						APP_SERVER_CHECKSUMS_FILE), rootDir);
				for (File file : installedFiles) {
					String released = checksums.getChecksum(file);
					// The lookup matches only when this File is equal to the canonical path that
					// ReleasedChecksums built from the checksums file.
					if (released == null) {
						String current = computeChecksum(file);
						integrity("Unknown file(" + current + ")", file);
						continue;
					}
					String current = computeChecksum(file);
					if (!released.equals(current)) {
						integrity("Changed file(" + current + ")", file);
					}
				}
				// getKnownFiles returns a copy, so removeAll changes only this set. Whatever
				// remains was listed as released but was not found on disk.
				Set<File> knownFiles = checksums.getKnownFiles();
				knownFiles.removeAll(installedFiles);
				for (File file : knownFiles) {
					integrity("Missing file", file);
				}
			}
			catch (IOException e) {
				log.info("Cannot verify files integrity");
			}
		}
		catch (Exception e) {
			log.info("Cannot verify files integrity");
		}
	}

	private void integrity(String info, File file) {
		String msg = "Integrity check: " + info + ": " + file.getAbsolutePath();
		log.info(msg);
	}

	/**
	 * The stream is closed in the finally block even when reading or hashing throws. The result is
	 * the lowercase hex MD5 of the whole file.
	 */
	private String computeChecksum(File file) throws IOException {
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			return DigestUtils.md5Hex(is);
		}
		finally {
			IOUtils.closeQuietly(is);
		}
	}

	/**
	 * Adds regular files first and then descends into each subdirectory depth first, adding
	 * everything to the one shared list.
	 */
	private void collectFilesRecursively(File rootDir, List<File> result) {
		File[] files = rootDir.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				return pathname.isFile();
			}
		});
		result.addAll(Arrays.asList(files));
		File[] dirs = rootDir.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				return pathname.isDirectory();
			}
		});
		for (File file : dirs) {
			collectFilesRecursively(file, result);
		}
	}
}
