/*
 * Runs a bounded LDAP search for one object type, using connection settings given to the
 * constructor. search builds a query for names that start with the user-search text. It then
 * connects through the inner LocalLdapFactory, which copies the outer fields into ch.dunes.ldap
 * properties, and disconnects once the query has run or failed. LocalLdapFactory rethrows naming
 * failures from the LDAP factory as DunesServerException.
 */
package ch.dunes.vso.configuration.web.commons.ldap;

import ch.dunes.login.ldap.ILdapFactory;
import ch.dunes.login.ldap.LdapAuthenticationException;
import ch.dunes.login.ldap.LdapElement;
import ch.dunes.login.ldap.LdapFactory;
import ch.dunes.login.ldap.LdapUser;
import ch.dunes.model.users.IUserManagementFactory;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryExpressionLdap;
import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Properties;

import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LdapElementChooser {

	private static Logger log = LoggerFactory.getLogger(LdapElementChooser.class);

	private String ldapSoftware;
	private String url, username, password, gSearch, uSearch;
	private boolean filter, deref;
	private int timeout;	
	/**
	 * Upper bound on the results of one search, passed to DunesQuery.
	 */
	private static final int MAX_COUNT = 50;

	public LdapElementChooser(String ldapSoftware, String url, String username, String password, String gSearch, String uSearch, boolean deref, boolean filter, int timeout) {
		this.ldapSoftware = ldapSoftware;
		this.url = url;
		this.username = username;
		this.password = password;
		this.gSearch = gSearch;
		this.uSearch = uSearch;
		this.deref = deref;
		this.filter = filter;
		this.timeout = timeout;
	}

	/**
	 * A null uSearch is stored back as "" before connect runs, so connect sends "" as the
	 * user-search property, since Properties rejects null values. For uSearch "jo" the filter is
	 * "jo*"; for null or "" it is "*".
	 */
	public DunesQueryResult search(int objectType)  throws NamingException, LdapAuthenticationException, RemoteException, DunesServerException {		
		LocalLdapFactory factory = new LocalLdapFactory();
		if(uSearch==null){
			uSearch = "";
		}			
		QueryExpressionLdap expression = new QueryExpressionLdap(objectType, uSearch+"*");
		DunesQuery query = new DunesQuery(expression, MAX_COUNT);

		// connect sits outside the try, so a failed connect leaves nothing to disconnect; the
		// finally disconnects whether the search returns or throws.
		factory.connect();
		try {
			return factory.searchLdapElements(query);
		} finally {
			factory._factory.disconnect();
		}
	}

	public Collection<LdapElement> chooseUserOrGroup()  throws NamingException, LdapAuthenticationException{
		LocalLdapFactory factory = new LocalLdapFactory();		
		factory.connect();
		return null;
	}

	public class LocalLdapFactory implements IUserManagementFactory {
		/**
		 * Null until the first connect; every lookup below needs connect to have run first.
		 */
		ILdapFactory _factory;

		public void connect() throws NamingException, LdapAuthenticationException{
			Properties prop = new Properties();
			prop.setProperty("ch.dunes.ldap.ldap-software", ldapSoftware);
			prop.setProperty("ch.dunes.ldap.group-search", gSearch);
			prop.setProperty("ch.dunes.ldap.user-search", uSearch);
			prop.setProperty("ch.dunes.ldap.principal", username);
			prop.setProperty("ch.dunes.ldap.password", password);
			prop.setProperty("ch.dunes.ldap.url", url);
			prop.setProperty("ch.dunes.ldap.deref-link-in-search", Boolean.toString(deref));
			prop.setProperty("ch.dunes.ldap.filter-attribute-in-search", Boolean.toString(filter));
			prop.setProperty("ch.dunes.ldap.timeout", Integer.toString(timeout));
			// The first call creates the factory from the properties. Later calls on the same
			// instance disconnect and reconnect with the current outer field values.
			if(_factory== null){
				_factory = new LdapFactory(prop);
			}
			else{
				_factory.disconnect();
				_factory.connect(prop);
			}
		}
		@SuppressWarnings("unchecked") 
		public DunesQueryResult searchLdapElements(DunesQuery query) throws RemoteException, DunesServerException {
			try {
				// Elements come back without their members; a NamingException is rethrown as
				// DunesServerException carrying only its message.
				return _factory.searchElementsWithoutMembers(query);
			} catch (NamingException e) {
				throw new DunesServerException("LDAP ERROR : " + e.getMessage());
			}
		}

		public LdapElement getLdapElement(String dn) throws RemoteException, DunesServerException {
			try {
				return  _factory.findElement(dn);
			} catch (NamingException e) {
				throw new DunesServerException("LDAP ERROR : " + e.getMessage());
			}
		}

		public LdapUser getLdapUser(String dn) throws RemoteException, DunesServerException {
			// The cast throws ClassCastException when the DN names an element that is not an
			// LdapUser.
			return (LdapUser) getLdapElement(dn);
		}

	}


}
