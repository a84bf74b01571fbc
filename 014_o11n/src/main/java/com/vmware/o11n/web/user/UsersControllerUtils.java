/*
 * Holds the root request path used by UsersController's class-level mapping.
 */
package com.vmware.o11n.web.user;

public class UsersControllerUtils {

    public static final String USERS_SERVICE_ROOT_PATH = "/users";

}
