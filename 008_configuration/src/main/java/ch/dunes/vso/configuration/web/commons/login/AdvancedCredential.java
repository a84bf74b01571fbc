package ch.dunes.vso.configuration.web.commons.login;

import ch.dunes.util.SHASaltDigestHelper;

import org.mortbay.jetty.security.Credential;
import org.mortbay.jetty.security.Password;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adds some advanced credential types to the base class,
 * which comes with Jetty.
 * 
 * @apiviz.exclude
 */
public abstract class AdvancedCredential extends Credential {
	
	private final static Logger log = LoggerFactory.getLogger(AdvancedCredential.class);

	/**
	 * Returns a Credential subclass matching the given string.
	 * Otherwise just calls Jetty's Credential.getCredential() for other types of string.
	 * @param c Credential String to parse
	 * @return Parsed and typed credentials
	 */
	public static Credential getCredential(String c) {
		// Stored strings starting with "SHA512WithSalt:" get the salted check; every other prefix,
		// such as "MD5:", goes to Jetty's own parsing. A null string throws NullPointerException.
		if(c.startsWith(SHASaltCredential.TYPE)) {
			return new SHASaltCredential(c);
		}
		return Credential.getCredential(c);
	}

	/**
	 * Digest a String with a salt
	 * @param s String to digest.
	 * @return String containing the salted digest.
	 */
	public static String digest(String s) {
		return SHASaltDigestHelper.digest(s);
	}
	
	/**
	 * Similar to Password, but implements SHA with salt
	 * @apiviz.exclude
	 */
	public static class SHASaltCredential extends AdvancedCredential {
		
		public final static String TYPE = "SHA512WithSalt:";

		private final String digest;
		
		/**
		 * Constructor
		 * @param digest SHA digest String
		 */
		SHASaltCredential(String digest) {
			// The whole stored string, including its type prefix, is kept and passed to the helper
			// unchanged.
			this.digest = digest;
		}
		
		
		/**
		 * 
		 * @see org.mortbay.jetty.security.Credential#check(java.lang.Object)
		 */
		@Override
		public boolean check(Object credentials) {
			try {
				// Passwords and plain strings are compared against the stored salted digest by
				// their text form.
				if (credentials instanceof Password || credentials instanceof String) {
					return SHASaltDigestHelper.check(credentials.toString(), digest);				
				}
				if (credentials instanceof Credential) {
					// Another Credential is asked to check this one, reversing the direction of
					// the comparison.
					return ((Credential)credentials).check(this);
				}
				log.warn("Can't check "+credentials.getClass()+" against "+this.getClass().getSimpleName());
				return false;
			} catch (Exception e) {
				log.warn(e.getMessage(),e);
				// Any failure during the check counts as a failed login rather than an error for
				// the caller.
				return false;
			}
		}
	}
}
