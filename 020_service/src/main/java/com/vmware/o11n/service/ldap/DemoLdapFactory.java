/*
 * Serves an ILdapFactory from memory, with users, groups and one domain loaded from an XML demo
 * file instead of a directory server. The constructor and connect(Properties) run initialize,
 * which takes the file from the ch.dunes.ldap.demo-config-path system property or falls back to
 * the demo-ldap.xml classpath resource, and gives it to an XmlDemoFileReader bound to this
 * factory. The protected createUser, createGroup, createDomain and registerPassword methods are
 * how entries reach the shared lists, domain field and password table. findElement, loginUser and
 * searchElements scan those lists after doLatency, which can sleep to imitate a slow server.
 */
package com.vmware.o11n.service.ldap;

import ch.dunes.login.ldap.ILdapFactory;
import ch.dunes.login.ldap.LdapAuthenticationException;
import ch.dunes.login.ldap.LdapDomain;
import ch.dunes.login.ldap.LdapElement;
import ch.dunes.login.ldap.LdapGroup;
import ch.dunes.login.ldap.LdapUser;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.util.ThreadHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.ldap.InitialLdapContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.security.x509.X500Name;

/**
 * Demo Factory to prevent from using LDAP
 * 
 */
public class DemoLdapFactory implements ILdapFactory {
	
	protected Logger log = LoggerFactory.getLogger(this.getClass());

	/**
	 * Created lazily by getSharedFactory; the constructor is public, so other instances can still
	 * exist.
	 */
	private static DemoLdapFactory s_shared;

    /**
     * Appended by createUser; searched by loginUser, findElement and searchElements.
     */
    private Vector<LdapUser> m_allUsers = new Vector<LdapUser>();

    /**
     * Appended by createGroup; findElement checks these before the users, so a group wins if both
     * share a DN.
     */
    private Vector<LdapGroup> m_allGroup = new Vector<LdapGroup>();

    /**
     * Only one domain is held; each createDomain call replaces it, and it stays null if the file
     * never creates one.
     */
    private LdapDomain m_domain;
    
    /**
     * Keyed by the cn passed to registerPassword; loginUser looks entries up with the user's
     * common name.
     */
    private Hashtable<String, String> passwordTable = new Hashtable<String, String>();
    
    /**
     * Zero disables doLatency; set from the ch.dunes.ldap.demo-latency system property or
     * setLatency, and passed to ThreadHelper.randomSleep.
     */
    private long latency = 0;

    /**
     * Returns the same instance after the first call; LdapCenterImpl uses this in demo mode.
     */
    public static DemoLdapFactory getSharedFactory() {
        if (s_shared == null) {
            s_shared = new DemoLdapFactory();
        }
        return s_shared;
    }

    /**
     * Loads the demo data immediately, so a new instance is filled before it is returned.
     */
    public DemoLdapFactory() {
        initialize();
    }

    /**
     * Every failure, from a missing file to a parse error, ends in the final catch and is only
     * logged, so construction never throws and the factory is left with whatever was loaded.
     */
    private void initialize() {
    	XmlDemoFileReader reader = new XmlDemoFileReader(this);
    	InputStream is = null;
    	try {
    		//Try to search demo file in specified directory
    		if (System.getProperty("ch.dunes.ldap.demo-config-path") != null) {
				String path = System.getProperty("ch.dunes.ldap.demo-config-path");
				// A path that is set but missing is logged and the classpath resource is used
				// instead.
				if (new File(path).exists()) {
					is = new FileInputStream(path);
				} else {
					log.error("Unable to find ldap demo file : "+path+", use default one !");
				}
    		}
    		//If not found, try to search demo file in class loader
			if (is==null) {
				is = this.getClass().getClassLoader().getResourceAsStream("demo-ldap.xml");
			}
			
			//Check if latency is needed
			String sLatency = System.getProperty("ch.dunes.ldap.demo-latency");
			if (sLatency != null) {
				// An unparsable value is printed and ignored, leaving the previous latency (zero
				// on first load).
				try {
					this.latency = Long.parseLong(sLatency);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
    		reader.parseFromInputStream(is, "UTF-8");
    		// The reader keeps its error instead of throwing; rethrowing sends it to the same log
    		// as other failures.
    		if (reader.hasError()) {
    			throw reader.getError();
    		}
    	} catch (Exception e) {
			log.error("Unable to read ldap demo file, reason : "+e.getMessage()+"\n SYSTEM WON'T WORK AT ALL !!!", e);
		}
    }
    
    /*
     * Create a user
     */
    protected LdapUser createUser(String cn, String username, String fullName, String base) {
    	// Example: cn "jdoe", base "OU=Users,DC=demo" gives dn "CN=jdoe,OU=Users,DC=demo". The cn
    	// argument only shapes the DN; the cn property gets fullName, and username fills both
    	// userPrincipalName and sAMAccountName.
    	Properties prop = new Properties();
    	prop.setProperty("dn", "CN="+cn+","+base);
    	prop.setProperty("givenName", fullName);
    	prop.setProperty("userPrincipalName", username);
    	prop.setProperty("sAMAccountName", username);
    	prop.setProperty("displayName", fullName);
    	prop.setProperty("cn", fullName);
    	LdapUser user = new LdapUser(this);
    	user.initWithProperties(prop);
    	m_allUsers.add(user);
    	return user;
    }
    
    /*
     * Create a group
     */
    protected LdapGroup createGroup(String cn, String groupname, String base) {
    	// Unlike createUser, the cn argument is used for both the DN and the cn property, and
    	// groupname becomes name.
    	Properties prop = new Properties();
    	prop.setProperty("dn", "CN="+cn+","+base);
    	prop.setProperty("cn", cn);
    	prop.setProperty("name", groupname);
    	LdapGroup group = new LdapGroup(this);
    	group.initWithProperties(prop);
    	m_allGroup.add(group);
    	return group;
    }
    
    /*
     * Create the domain
     */
    protected void createDomain(String cn, String name, String base) {
    	// Replaces any domain created earlier.
    	m_domain = new LdapDomain(this);
    	Properties prop = new Properties();
    	prop.setProperty("dn", "CN="+cn+","+base);
    	prop.setProperty("name", name);
    	m_domain.initWithProperties(prop);
    }

    /*************************************************************
     * ILdapFactory Interface
     ************************************************************/
    
    /*
     * (non-Javadoc)
     * @see ch.dunes.login.ldap.ILdapFactory#getLdapUri()
     */
    public URI[] getLdapUri() {
    	URI[] ret = null;
    	try {
			ret = new URI[2];
			// Fixed demo URI; nothing is listening and no connection is made.
			ret[0] = new URI("ldap://localhost:777/dc=demo,dc=dunes,dc=ch");
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
        return ret;
    }
    
    /*
     * (non-Javadoc)
     * @see ch.dunes.login.ldap.ILdapFactory#getFormattedNamesapce(java.lang.String)
     */
    public String getFormattedNamesapce(String basePattern) {
    	// Returned unchanged; no pattern substitution happens in demo mode.
    	return basePattern;
    }
    
    /*
     * (non-Javadoc)
     * @see ch.dunes.login.ldap.ILdapFactory#reloadElement(ch.dunes.login.ldap.LdapElement)
     */
    public void reloadElement(LdapElement element) throws NamingException {
    }
    
    /**
     * ILdapFactory interface
     */
    @Override
    public LdapElement findElement(String fullName) throws NamingException {
    	// Names are compared as X500Name objects rather than as strings, so a match does not
    	// depend on the exact DN text. If the search name or any element's DN cannot be parsed,
    	// the IOException is printed and null is returned, as it is when nothing matches.
    	doLatency();
    	Vector<LdapElement> all = new Vector<LdapElement>();
        all.addAll(m_allGroup);
    	all.addAll(m_allUsers);
    	try {
	    	X500Name toSerachName = new X500Name(fullName);
	    	
	        Iterator<LdapElement> iter = all.iterator();
	        while (iter.hasNext()) {
	        	LdapElement element = iter.next();
	        	X500Name elementName = new X500Name(element.getDistinguishedName());
	        	if (elementName.equals(toSerachName)) {
	        		return element;
	        	}
	        }
	        return null;
    	} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
    }
    
    /**
     * ILdapFactory interface
     */
    @Override
    public LdapUser findUser(String fullName) throws NamingException {
        // null passes through; a DN matching a group makes this cast throw ClassCastException.
        return (LdapUser) findElement(fullName);
    }

    /**
     * ILdapFactory interface
     */
    public LdapGroup findGroup(String fullName) throws NamingException {
        // A DN matching a user makes this cast throw ClassCastException.
        return (LdapGroup) findElement(fullName);
    }

    /**
     * ILdapFactory interface
     */
    public LdapGroup findGroupByObjectSID(String objectSID) throws NamingException {
    	// Always throws, with the SID as the message; no SID lookup exists here.
    	throw new NamingException(objectSID);
    }
    
    /**
     * ILdapFactory interface
     */
    @Override
    public LdapUser loginUser(String username, char[] password) throws NamingException, LdapAuthenticationException {
    	// The first user whose login name matches decides the outcome: a wrong password throws
    	// "Bad password" without trying later users, and only when no user matches does "Unknown
    	// username" follow.
    	doLatency();
        Iterator<LdapUser> iter = m_allUsers.iterator();
        while (iter.hasNext()) {
            LdapUser user = iter.next();
            if (user.isMatchingLoginName(username)) {
            	String cn = user.getCommonName();
            	String internalPwd = passwordTable.get(cn);
            	String thisPwd = new String(password);
            	if (internalPwd.equals(thisPwd)) {
            		return user;
            	} else {
            		throw new LdapAuthenticationException("Bad password");
            	}
            }
        }
        throw new LdapAuthenticationException("Unknown username");
    }

    /**
     * ILdapFactory interface
     */
    @Override
    public ILdapFactory connect() throws NamingException, LdapAuthenticationException {
        // No connection to open; the factory is usable as soon as it is constructed.
        return this;
    }

    /**
     * ILdapFactory interface
     */
    @Override
    public void disconnect() throws NamingException {
    }
    
    /**
     * ILdapFactory interface
     */
    @Override
    public LdapDomain getRootDomain() throws NamingException {
        // May be null if the demo file failed to load or defined no domain.
        return m_domain;
    }

    /**
     * ILdapFactory interface
     */
    public Object getAttribute(LdapElement element, String key, InitialLdapContext context) throws NamingException {
        // Attributes are not stored, so this always returns null and setAttribute does nothing.
        return null;
    }
    
    /**
     * ILdapFactory interface
     */
    public void setAttribute(LdapElement element, String key, Object value, InitialLdapContext context)
            throws NamingException {
    }

    /**
     * ILdapFactory interface
     */
    public void invalidate() throws NamingException {
    }

    /**
     * ILdapFactory interface
     */
    public boolean hasUsers() {
        // Always true, even if the demo file failed to load.
        return true;
    }

    /**
     * ILdapFactory interface
     */
    @Override
    public DunesQueryResult searchElements(DunesQuery query) throws NamingException {
    	// isMatchingQuery accepts everything, so the result is all users followed by all groups,
    	// with the total as the count; for example, 3 users and 2 groups give 5 results.
    	doLatency();
        Vector<Serializable> result = new Vector<Serializable>();
        // Computed for isMatchingQuery, which currently ignores it.
        String matchingString = query.getQueryElement().toString();
        for (LdapElement user : m_allUsers) {
        	if (isMatchingQuery(user, matchingString)) {
        		result.add(user);
        	}
        }
        for (LdapElement group : m_allGroup) {
        	if (isMatchingQuery(group, matchingString)) {
        		result.add(group);
        	}
        }
        return new DunesQueryResult(result, result.size());
    }
    
    /**
     * ILdapFactory interface
     */
    public DunesQueryResult searchElementsWithoutMembers(DunesQuery query) throws NamingException {
        throw new UnsupportedOperationException("Not implemented yet!!!");
    }

    /**
     * Check if the query matches the given element
     */
    protected boolean isMatchingQuery(LdapElement element, String query) {
    	//No filter Implemented at this time
    	return true;
    }
    /**
     * Register the password for a given user
     */
    protected void registerPassword(String cn, String password) {
    	// Registering the same cn again overwrites the earlier password.
    	passwordTable.put(cn, password);
    }
    
    /**
     * ILdapFactory interface
     */
    public String getInfo() {
    	// Lists the domain, then each user and each group on its own tab-indented line, using
    	// their toString output.
    	StringBuffer buffer = new StringBuffer("LDAP DEMO Information");
    	buffer.append("- Domain -\n\t"+this.m_domain+"\n");
    	buffer.append("- Users - \n");
    	for (LdapUser user : m_allUsers) {
    		buffer.append("\t"+user.toString()+"\n");
    	}
    	buffer.append("- Groups -\n");
    	for (LdapGroup group : m_allGroup) {
    		buffer.append("\t"+group.toString()+"\n");
    	}
    	return buffer.toString();
    }
    
    /**
     * ILdapFactory interface
     */
    public LdapElement findLdapElement(InitialLdapContext context, String fullName) throws NamingException {
    	// The context is ignored; lookup goes through the in-memory lists.
    	return findElement(fullName);
    }
    
    /**
     * Do a latency after the specified time
     */
    protected void doLatency() {
		// Zero or negative latency skips the sleep; an interrupt during the sleep is printed and
		// swallowed.
		if (latency > 0) {
			try {
				ThreadHelper.randomSleep(this.latency);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    }

	public long getLatency() {
		return latency;
	}

	public void setLatency(long latency) {
		this.latency = latency;
	}

    //Props are not used in demo mode
	public ILdapFactory connect(Properties props) {
		//Reinitialize the tree in demo mode
		initialize();
		// Returns this same object after initialize re-reads the demo file; props is never read.
		return this;
	}
	
	@Override
	public void setRequestTimeout(int requestTimeout) {}

	public int getRequestTimeout() {
		return 1000;
	}

	/**
	 * These schema getters return fixed object class and attribute names; none can be configured
	 * in demo mode.
	 */
	public String getUserObjectClass() {
		return "user";
	}
	public String getGroupObjectClass() {
		return "group";
	}
	
	public String getMemberTag() {
		return "member";
	}

	public String getMemberOfTag() {
		return "memberOf";
	}
	
	public String getMemberAttrValueTag() {
		return "dn";
	}

	public String getDomainObjectClass() {
		return "domain";
	}

	public String getComputerObjectClass() {
		return "computer";
	}
	
	public String getOuObjectClass() {
		return "organizationalUnit";
	}
	
	public String getContainerObjectClass() {
		return "container";
	}

	public String getDomainIdTag() {
		return "dc";
	}

	public String getGroupNameTag() {
		return "name";
	}

	public String getUserNameTag() {
		return "displayName";
	}
	
	public String getMailTag() {
		return "mail";
	}
	
	public String getUserIdTag() {
		return "uid";
	}

	public String getCnTag() {
		return "cn";
	}
	
	public String getDescriptionTag() {
		return "description";
	}

	/**
	 * An OR filter over name, uid, ou and dc, each compared to the literal token $INPUT; nothing
	 * in this class substitutes it.
	 */
	public String getPartId() {
		return "|(name=$INPUT)(uid=$INPUT)(ou=$INPUT)(dc=$INPUT)";
	}

	/**
	 * All the custom getters below return an empty string, or an empty array for the attribute
	 * list.
	 */
	public String getCustomUserObjectClass() {
		return "";
	}

	public String getCustomGroupObjectClass() {
		return "";
	}

	public String getCustomMemberTag() {
		return "";
	}

	public String getCustomMemberOfTag() {
		return "";
	}

	public String getCustomMemberAttrValueTag() {
		return "";
	}

	public String getCustomDomainObjectClass() {
		return "";
	}

	public String getCustomComputerObjectClass() {
		return "";
	}

	public String getCustomOuObjectClass() {
		return "";
	}

	public String getCustomContainerObjectClass() {
		return "";
	}

	public String getCustomDomainIdTag() {
		return "";
	}

	public String getCustomGroupNameTag() {
		return "";
	}

	public String getCustomUserNameTag() {
		return "";
	}

	public String getCustomMailTag() {
		return "";
	}

	public String getCustomUserIdTag() {
		return "";
	}

	public String getCustomCnTag() {
		return "";
	}

	public String getCustomDescriptionTag() {
		return "";
	}

	public String getCustomIdPart() {
		return "";
	}

	public String[] getCustomLdapUsedAttributes() {
		return new String[]{};
	}

	/**
	 * Identifies this factory's directory software as "Demo".
	 */
	public String getM_ldapSoftware() {
		return "Demo";
	}
	
    public Attributes getElementAttributes(String ldapName) throws NamingException {
        throw new UnsupportedOperationException("Not implemented yet!!!");
    }
}
