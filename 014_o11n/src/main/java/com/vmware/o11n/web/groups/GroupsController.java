/*
 * Searches user groups through UserService, converts the hits into a WsUserGroupsList and checks
 * that a named group exists. Spring calls afterPropertiesSet after injection; it reads the
 * authentication provider property once and fixes whether computeQuery appends a trailing
 * wildcard. getGroups builds the query, runs it, maps each LdapGroup with getConvertedGroup and
 * marks the list partial when the service reports a negative total.
 */
package com.vmware.o11n.web.groups;

import ch.dunes.login.ldap.LdapGroup;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryElement;
import ch.dunes.query.QueryExpressionLdap;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.sdk.exception.RestApiException;
import com.vmware.o11n.sdk.groups.UserService;
import com.vmware.o11n.web.common.model.WsUserGroup;
import com.vmware.o11n.web.common.model.WsUserGroupsList;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;

@Controller
public class GroupsController implements InitializingBean {

   @Autowired
   private UserService userService;
   
   /**
    * Set only in afterPropertiesSet; it stays false before that, so an earlier call builds a query
    * without the wildcard.
    */
   private boolean isLdapMode; 

   public WsUserGroupsList getGroups(String inputText, int maxResult) throws DunesServerException, RemoteException {
      WsUserGroupsList groupList = new WsUserGroupsList();

      DunesQuery query = computeQuery(inputText, maxResult);

      DunesQueryResult queryResult = userService.searchLdapElements(query);

      List<LdapGroup> all = queryResult.getElements();

      WsUserGroup group;

      for (Iterator<LdapGroup> iter = all.iterator(); iter.hasNext();) {
         LdapGroup ldapGroup = iter.next();
         group = getConvertedGroup(ldapGroup);
         groupList.addGroup(group);
      }

      // Any negative total is taken as a partial result; for example, -1 sets partialResult while
      // the groups already read stay in the list.
      if (queryResult.getTotalCount() < 0) {
         groupList.setPartialResult(true);
      }

      return groupList;
   }

   private WsUserGroup getConvertedGroup(LdapGroup ldapGroup) {
      WsUserGroup group = new WsUserGroup();
      group.setDisplayName(ldapGroup.getDisplayName());
      group.setDistinguishedName(ldapGroup.getDn());
      group.setCommonName(ldapGroup.getCommonName());
      group.setInfo(ldapGroup.getDisplayInfo());
      group.setSid(ldapGroup.getSID());
      group.setEmail(ldapGroup.getEmailAddress());

      return group;
   }

   private DunesQuery computeQuery(String inputText, int maxResult) {
      // in ldap mode append the * at the end of the filter; an empty filter searches everything
      if (isLdapMode) {
         // Example: "adm" becomes "adm*", while null or "" becomes "*".
         if (StringUtils.isNotEmpty(inputText)) {
            inputText = inputText + GroupsControllerUtils.QUERY_MASK;
         } else {
            inputText = GroupsControllerUtils.QUERY_MASK;
         }
      } else {
         // Other providers get no wildcard, and only null is replaced by "", so "adm" is searched
         // exactly as typed.
         if (inputText == null) {
            inputText = "";
         }
      }

      QueryElement queryElement = new QueryExpressionLdap(GroupsControllerUtils.GROUP_TYPE, inputText);
      return new DunesQuery(queryElement, maxResult);
   }

   public void afterPropertiesSet() throws Exception {
      // Defaults to ldap when the property is unset; any other value, including "LDAP" in a
      // different case, turns wildcard mode off.
      String auth = System.getProperty("ch.dunes.authentication.provider", "ldap");
       if ("ldap".equals(auth)) {
           isLdapMode =  true;
       } else {
           isLdapMode = false;
       } 
   }
   
   public void validateGroupExists(String principal) throws RestApiException, RemoteException, DunesServerException {
      if (userService.getLdapElement(principal) == null) {
         throw new RestApiException("Group not found");
      }
   }
}
