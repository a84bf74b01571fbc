package com.vmware.o11n.configuration;

import ch.dunes.log.IgnoredException;
import ch.dunes.util.LinkedProperties;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Properties;

/**
 * Base class for all the config files
 */
public abstract class ConfigurationItem {
	/** The directory where the server configuration props are: "app-server/conf/" */
	protected static final String SERVER_CONFIGURATION_DIR = "app-server/conf/";
	/** The installation dir */
	protected final String installationDir;
	/** The server configuration directory */
	private final File configurationDir;

	/**
	 * Create a configuration item. The installation directory must be "validated" before it can be used 
	 * @param installationDir the installation directory
	 */
	protected ConfigurationItem(String installationDir) {
		this.installationDir = installationDir;
		this.configurationDir = new File(installationDir, SERVER_CONFIGURATION_DIR);
	}

	/**
	 * returns the configuration file managed by this instance (relative to the server configuration directory)
	 * @return the configuration file managed by this instance 
	 */
	public abstract String getConfigurationFile();

	/**
	 * get the underlying properties/configuration (never <code>null</code>)
	 * @return the underlying properties/configuration 
	 */
	protected abstract Properties getProperties();
	
	/**
	 * set the underlying configuration to the props param
	 * @param p the new configuration
	 */
	protected abstract void setProperties(Properties p);
	
	/**
	 * load the Configuration from the managed file
	 * @throws IOException
	 */
	public void load() throws IOException {
		// getFile() creates an empty file when it is missing, so a first load yields empty
		// properties instead of failing.
		final File f = getFile();
		
		executeWithSync(new FileTaskCallback() {
			public void execute() throws IOException {
				InputStream is = null;
				try {
					is = new BufferedInputStream(new FileInputStream(f));
					loadPropertiesInputStream(is);
				} finally {
					closeQuietly(is);
				}
			}
		});
	}

	/**
	 * load the configuration from the TEXT InputStream
	 * @param is the input stream
	 * @throws IOException
	 */
	protected void loadPropertiesInputStream(InputStream is) throws IOException {
		// LinkedProperties is used so that the key order read from the file can be kept when the
		// properties are stored again.
		final Properties p = new LinkedProperties();
		p.load(is);
		
		setProperties(p);
	}
	
	/**
	 * store the Configuration to the managed file
	 * @throws IOException
	 */
	public void store() throws IOException {
		final File f = getFile();
		
		executeWithSync(new FileTaskCallback() {
			public void execute() throws IOException {
				OutputStream os = null;
				try {
					os = new BufferedOutputStream(new FileOutputStream(f));
					storePropertiesOutputStream(os);
				} finally {
					closeQuietly(os);
				}
			}
		});
	}
	
	/**
	 * store the configuration to the OutputStream in TEXT format
	 * @param os the output stream to store to
	 * @throws IOException
	 */
	public void store(OutputStream os) throws IOException {
		// A null stream falls back to writing the managed file under the lock; a given stream is
		// written directly, without any locking.
		if (os == null) {
			store();
		} else {
			storePropertiesOutputStream(os);
		}
	}
	
	private void storePropertiesOutputStream(OutputStream os) throws IOException {
		final Properties p = getProperties();
		// The null comment argument means no comment line is written; Properties.store still
		// writes its timestamp header line.
		p.store(os, null);
	}
	
	protected static String validateDirectory(String dir) {
		if (dir == null) {
			throw new IllegalArgumentException("The directory is null!");
		}

		File d = new File(dir);
		if (!d.isDirectory()) {
			throw new IllegalArgumentException("'" + dir + "' is not a valid directory!");
		}

		return dir;
	}

	/**
	 * check if <code>str</code> contains at least one non white space character
	 * @param str the string to test
	 * @return <code>false</code> if <code>str</code> is <code>null</code>, empty or contains only white space
	 */
	protected static boolean isNotBlank(String str) {
		int strLen;
		// Returns false for null or "" without scanning, so callers can treat a missing value and
		// a blank one alike.
		if (str == null || (strLen = str.length()) == 0) {
			return false;
		}
		for (int i = 0; i < strLen; i++) {
			if (Character.isWhitespace(str.charAt(i)) == false) {
				return true;
			}
		}
		return false;
	}

	protected static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				IgnoredException.ignore(e);
			}
		}
	}

	/**
	 * gets the managed file. If the file does not exists, then it will be created.
	 * If the file exists but cannot be read or written then an IllegalArgumentException is thrown
	 * @return the new file
	 */
	private File getFile() {
		return getFile(configurationDir, getConfigurationFile());
	}

	private static File getFile(File directory, String filepath) {
		File f = new File(directory, filepath);
		if (f.exists()) {
			// An existing file must be both readable and writable, even when it is only being
			// loaded.
			if (!f.canRead() || !f.canWrite()) {
				throw new IllegalArgumentException("Cannot read/write the file '" + f.getAbsolutePath() + "'!");
			}
		} else {
			try {
				f.createNewFile(); // may throw SecurityException
			} catch (Exception e) {
				// SecurityException and IOException from createNewFile are both rethrown as
				// IllegalArgumentException, keeping the cause.
				throw new IllegalArgumentException("Cannot create the file '" + f.getAbsolutePath() + "'!", e);
			}
		}

		return f;
	}
	
	/**
	 * acquire a global lock and execute the io
	 */
	protected void executeWithSync(final FileTaskCallback taskCallback) throws IOException {
		File f = new File(configurationDir, getConfigurationFile() + ".lock");

		FileLock lock = null;
		FileChannel channel = null;
		// The class-wide monitor keeps threads of this JVM apart, and the OS file lock keeps other
		// processes apart. Both are needed because FileLock is held per JVM and throws
		// OverlappingFileLockException when a lock is taken twice within the same JVM.
		synchronized (ConfigurationItem.class) {
			try {
				channel = new RandomAccessFile(f, "rw").getChannel();
				lock = channel.lock();
				taskCallback.execute();
			} catch (OverlappingFileLockException e) {
				IgnoredException.ignore(e);
			} finally {
				if (lock != null) {
					lock.release();
				}
				closeQuietly(channel);
				// The lock file is deleted after every operation, so it only exists while a task
				// is running.
				if (f.exists()) {
					f.delete();
				}
			}
		}
	}
	
	/**
	 * simple callback interface to execute file operations
	 */
	protected interface FileTaskCallback {
		/**
		 * do the file operation
		 */
		public void execute() throws IOException;
	}
}
