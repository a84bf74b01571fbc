/*
 * Builds the absolute URL of a single permission rule from the request's context path, the owner
 * type, the owner id and the rule id.
 */
package com.vmware.o11n.web.permissions;

import com.vmware.o11n.sdk.util.WebContainerUtils;

import javax.servlet.http.HttpServletRequest;

public class PermissionsControllerUtils {
    public static final String PERMISSION_SERVICE_PATH = "/permissions";

    /**
     * For owner type "T", owner "42" and rule "7" this gives the context path plus
     * "/T/42/permissions/7". The owner "_ROOT" drops its segment, giving "/T/permissions/7".
     */
    public static String buildPermissionHref(HttpServletRequest request, String ownerType, String ownerId, String ruleId) {
        StringBuilder servletUri = new StringBuilder(WebContainerUtils.getAbsoluteContextPath(request));
        servletUri.append("/").append(ownerType);
        if (!"_ROOT".equals(ownerId)) {
            servletUri.append("/").append(ownerId);
        }
        servletUri.append(PERMISSION_SERVICE_PATH).append("/").append(ruleId);
        return servletUri.toString();
    }
}
