/*
 * Builds a demo directory of users, groups and domains from an XML document by handing each
 * element's attributes to a DemoLdapFactory, then links memberships once the whole document has
 * been read. processStartElement creates entries and, for each user or group, starts a list that
 * nested member-of elements fill with group common names. processEndElement clears that list.
 * postProcessDocument resolves the names against the groups held in memberOfTable and links users
 * and groups to them. The ldap-demo element has to come before the other elements, because every
 * create call reads its base at the moment the entry is created.
 */
package com.vmware.o11n.service.ldap;

import ch.dunes.login.ldap.LdapElement;
import ch.dunes.login.ldap.LdapGroup;
import ch.dunes.login.ldap.LdapUser;
import ch.dunes.util.xml.BasicXmlReader;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XmlDemoFileReader extends BasicXmlReader {
	
	/**
	 * Maps each created user or group to the common names of the groups it belongs to. It is also
	 * the only place getLdapGroup searches, so a member-of may name a group that is declared later
	 * in the file.
	 */
	private Hashtable<LdapElement, Vector<String>> memberOfTable = new Hashtable<LdapElement, Vector<String>>();
	/**
	 * The list that member-of elements append to. A user, user-pattern or group element replaces
	 * it when it opens and sets it to null when it closes.
	 */
	private Vector<String> currentMemberOfList;
	
	/**
	 * Base taken from the ldap-demo element, and null until that element is seen; later entries
	 * receive whatever value it holds when they are created.
	 */
	private String rootDC;
	
	private DemoLdapFactory factory;
	
	public XmlDemoFileReader(DemoLdapFactory f) {
		this.factory = f;
	}
	
	
	protected void processStartElement(String elm, Attributes att) throws SAXException 
	{
		if ("ldap-demo".equals(elm)) {
			String base = att.getValue("base");
			this.rootDC = base;
		}
		
		else if ("user".equals(elm)) {
			String cn = att.getValue("cn");
			String username = att.getValue("username");
			String password = att.getValue("password");
			String displayName = att.getValue("display-name");
			
			LdapElement le = factory.createUser(cn, username, displayName, rootDC);
			// The password is registered under the common name, not under the username.
			factory.registerPassword(cn, password);
			
			currentMemberOfList = new Vector<String>();
			memberOfTable.put(le, currentMemberOfList);
		}
		
		else if ("user-pattern".equals(elm)) {
			String _cn = att.getValue("cn");
			String _username = att.getValue("username");
			String password = att.getValue("password");
			String _displayName = att.getValue("display-name");
			
			String count = att.getValue("count");
			// Integer.parseInt throws NumberFormatException when count is missing or not a number,
			// and that aborts the parse.
			int cnt = Integer.parseInt(count);
			
			// One list is shared by every user the pattern generates, so each member-of inside the
			// pattern applies to all of them.
			currentMemberOfList = new Vector<String>();
			
			// Example: cn "user%c" with count 3 creates user0, user1 and user2, since
			// String.replace swaps every occurrence of %c; a count of 0 or below creates no users.
			for (int i = 0; i < cnt; i++) {
				String nb = "" + (new Integer(i)).toString();
				String cn = _cn.replace("%c", nb);
				String username = _username.replace("%c", nb);
				String displayName = _displayName.replace("%c", nb);

				LdapElement le = factory.createUser(cn, username, displayName, rootDC);
				factory.registerPassword(cn, password);
				
				memberOfTable.put(le, currentMemberOfList);
			}
		}
		
		else if ("group".equals(elm)) {
			String cn = att.getValue("cn");
			String name = att.getValue("name");
			
			LdapGroup group = this.factory.createGroup(cn, name, rootDC);
			
			currentMemberOfList = new Vector<String>();
			memberOfTable.put(group, currentMemberOfList);
		}
		
		else if ("domain".equals(elm)) {
			String cn = att.getValue("cn");
			String name = att.getValue("name");
			
			// Domains are never added to memberOfTable, so they take no memberships and cannot be
			// named by a member-of.
			this.factory.createDomain(cn, name, rootDC);
		}
		
		else if ("member-of".equals(elm)) {
			String name = att.getValue("cn");
			// Only the name is recorded here; it is resolved later in postProcessDocument, once
			// all groups exist.
			this.currentMemberOfList.add(name);
		}
	}


	protected void processEndElement(String elm) throws SAXException {
		if ("user".equals(elm)) {
			this.currentMemberOfList = null;
		}
		else if ("user-pattern".equals(elm)) {
			this.currentMemberOfList = null;
		}
		else if ("group".equals(elm)) {
			this.currentMemberOfList = null;
		}
	}

	
	/**
	 * Runs after every element has been processed. For each recorded name, a user is linked in
	 * both directions (the group gets the user and the user gets the group), while a group is only
	 * added as a subgroup of the named group. The first name that matches no group aborts with a
	 * SAXException.
	 */
	protected void postProcessDocument() throws SAXException {
		Enumeration<LdapElement> els = this.memberOfTable.keys();
		while (els.hasMoreElements()) {
			LdapElement element = els.nextElement();
			
			Vector<String> cns = this.memberOfTable.get(element); 
			
			for (String cn : cns) {
				LdapGroup memberOf = this.getLdapGroup(cn);
				if (memberOf != null) {
					LdapGroup lg = memberOf;
					
					if (element instanceof LdapUser) {
						LdapUser user = (LdapUser)element;
						lg.addUser(user);
						user.addGroup(lg);
					}
					else if (element instanceof LdapGroup) {
						lg.addSubgroup((LdapGroup)element);
					}
				}
				else {
					throw new SAXException("Error in XML file, cannot find a 'member-of' element with CN=" + cn);
				}
			}
		}
	}
	
	
	/**
	 * Scans every key of memberOfTable for a group whose common name equals cn, and returns the
	 * first match in the table's iteration order. A null cn returns null, which
	 * postProcessDocument treats as an unknown group.
	 */
	protected LdapGroup getLdapGroup(String cn) {
		if (cn != null) {
			Enumeration<LdapElement> els = this.memberOfTable.keys();
			while (els.hasMoreElements()) {
				LdapElement element = els.nextElement();
				
				if (element instanceof LdapGroup) {
					if (element.getCommonName().equals(cn)) {
						return (LdapGroup)element;
					}
				}
			}
		}

		return null;
	}

	
	/**
	 * Rejects a reader that was built without a factory, since every element handler calls into
	 * it.
	 */
	protected void preProcessDocument() throws SAXException {
		if (this.factory == null) {
			throw new SAXException("Demo factory is null !");
		}
	}

}
