package ch.dunes.vso.configuration.web.commons.login;

import ch.dunes.log.IgnoredException;
import ch.dunes.util.VSOPathConstants;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * File handler for passwd.properties.
 * 
 */
public class UserFactory {
	
	/**
	 * Log object
	 */
	private static Logger log = LoggerFactory.getLogger(UserFactory.class);
	
	/**
	 * Factory instance. 
	 */
	private static UserFactory uf;
	
	/**
	 * Property holder
	 */
	private Properties userList;
	
	/**
	 * The password file name.  
	 */
	private final String propertyFileName;
	
	/**
	 * Constructor using the given password file.
	 * @throws Exception
	 */
	private UserFactory(String propertyFileName) throws Exception {
		this.propertyFileName = propertyFileName;		
		this.create();
	}
	
	/**
	 * Default constructor.
	 * @throws Exception 
	 */
	private UserFactory() throws Exception {
		this.propertyFileName = VSOPathConstants.getInstallPath() + "/configuration/conf/passwd.properties";  
		this.create();
	}
	
	/**
	 * Creates the property holder and loads the password file
	 * @throws Exception
	 */
	private void create() throws Exception {
		this.userList = new Properties();
		this.reload();
	}
	
	/**
	 * Get a new factory instance
	 * @return A new factory instance or the existing one.
	 * @throws Exception
	 */
	public static UserFactory getFactory() throws Exception {
		// The lazy check is not synchronized, so two threads arriving at once may each build an
		// instance.
		if (uf == null) {
			uf = new UserFactory();
		}
		return uf;
	}
	
	/**
	 * Builds the factory instance for the given password file.
	 * @param propertyFileName
	 * @throws Exception
	 */
	public static void buildFactory(String propertyFileName) throws Exception {
		if (uf!=null) {
			// buildFactory works only before the first getFactory call or after destroyFactory;
			// otherwise it throws and the existing instance stays.
			throw new Exception("Factory already initialized");
		}
		if (uf == null) {
			uf = new UserFactory(propertyFileName);
		}
	}
	
	/**
	 * Destroy factory instance, but ignore any exceptions are the calling method
	 */
	public static void destroyFactory() {
		try {
			// If no factory existed, getFactory first builds one from the default file and then
			// drops it; errors from that are ignored.
			getFactory().destroy();
		} catch (Exception e) {
			IgnoredException.ignore(e);
		}
	}
	
	/**
	 * Change password.
	 * @param String with username
	 * @param String with old password
	 * @param String with new password
	 */
	public void changePassword(String username, String oldPassword, String newPassword) throws IOException {
		User user = this.authenticate(username, oldPassword);
		if(user!=null){
			// The stored value is the salted digest, never the clear password; the whole file is
			// rewritten, so comments and ordering are lost.
			userList.setProperty(user.getUsername(), ch.dunes.vso.configuration.web.commons.login.AdvancedCredential.digest(newPassword));
			try {
				FileOutputStream outStream = new FileOutputStream(propertyFileName);
				try {
					userList.store(outStream, "Changed password");
				} finally {
					// A failed write is logged and thrown to the caller; the in-memory password is
					// already changed even when the file is not.
					outStream.close();
				}
			} catch (IOException e) {
				log.error("Error while modifying password: "+e);
				throw e;
			}
		}
	}

	/**
	 * Reset password (effectively same as change password, but without confirmation about the old password)
	 * @param String with username
	 * @param String with new password
	 */
	public void resetPassword(String username, String newPassword) throws IOException {
		// No check of the old password or of whether the user exists; an unknown username adds a
		// new entry.
		userList.setProperty(username, ch.dunes.vso.configuration.web.commons.login.AdvancedCredential.digest(newPassword));
		try {
			FileOutputStream outStream = new FileOutputStream(propertyFileName);
			try {
				userList.store(outStream, "Changed password");
			} finally {
				outStream.close();
			}
		} catch (IOException e) {
			log.error("Error while modifying password: "+e);
			throw e;
		}		
	}
	
	/**
	 * Authenticate user against its password
	 * @param String with username.
	 * @param String with password.
	 * @return The authenticated user.
	 */
	public User authenticate(String username, String password) {
		String digest = this.getDigest(username);
		if (digest != null && AdvancedCredential.getCredential(digest).check(password)) {
			return new User(username);
		}
		return null;
	}
	
	// Helper to get the digest; digests without a type prefix are treated as MD5
	private String getDigest(String username) {
		String digest = userList.getProperty(username);
		// A stored value without any colon is taken as an older unprefixed digest and given the
		// "MD5:" prefix so Jetty's Credential can parse it.
		if (digest != null && digest.indexOf(':') < 0) {
			log.warn("Old type passwords are used.");
			digest = "MD5:"+digest;
		}
		return digest;
	}

	/**
	 * Find user based on its user name
	 * @param String with username.
	 * @return Found User
	 */
	public User find(String username) {
		if (userList.containsKey(username)) {
			return new User(username, this.getDigest(username));
		 }
		 return null;
	}
	
	/**
	 * Destroy the factory singleton.
	 */
	public  void destroy() {
		uf = null;
	}
	
	/**
	 * Reloads the properties file
	 * @throws FileNotFoundException
	 */
	public void reload() throws FileNotFoundException {
		try {
			InputStream inStream = new FileInputStream(propertyFileName);
			try {
				// The file is loaded into a fresh Properties, so users removed from the file are
				// dropped on reload.
				Properties loaded = new Properties();
				loaded.load(inStream);
				userList = loaded;
			} finally {
				inStream.close();
			}
		} catch (IOException e) {
			// Any IOException, not just a missing file, is turned into a FileNotFoundException
			// with the original error as its cause.
			String msg = "User account file not found at location: "+ propertyFileName;
			log.error(msg);
			FileNotFoundException fnfe = new FileNotFoundException(msg);
			fnfe.initCause(e);
			throw fnfe;
		}
	}

}
