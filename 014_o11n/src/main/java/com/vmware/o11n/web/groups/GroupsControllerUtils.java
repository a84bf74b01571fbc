/*
 * Constants for group search: the wildcard suffix, query element type, request path, filter
 * parameter and default result cap.
 */
package com.vmware.o11n.web.groups;

public class GroupsControllerUtils {

   static final String QUERY_MASK = "*";
   static final int GROUP_TYPE = 1;
   
   public static final String GROUPS_SERVICE_PATH = "/groups";
   public static final String REQUEST_PARAM_GROUP_FILTER = "filter";   
   public static final String DEFAULT_MAX_QUERY_GROUPS_STR = "200";
 

}
