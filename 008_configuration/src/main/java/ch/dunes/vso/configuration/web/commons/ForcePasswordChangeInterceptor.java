/*
 * Struts interceptor that blocks every action while the logged-in user still has the default
 * credentials. If the request principal has the default user name and that name still
 * authenticates with the default password, it returns the result name password instead of invoking
 * the action. Otherwise the chain continues.
 */
package ch.dunes.vso.configuration.web.commons;

import ch.dunes.vso.configuration.web.commons.login.User;
import ch.dunes.vso.configuration.web.commons.login.UserFactory;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;

import java.security.Principal;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;

public class ForcePasswordChangeInterceptor extends AbstractInterceptor {

    private static final long serialVersionUID = -7597174601802793280L;

    public static final String DEFAULT_USER = "vmware";

    public static final String DEFAULT_PASSWORD = "vmware";

    /*
     * (non-Javadoc)
     * @see com.opensymphony.xwork2.interceptor.AbstractInterceptor#intercept(com.opensymphony.xwork2.ActionInvocation)
     */
    public String intercept(ActionInvocation ai) throws Exception {
        if (isDefaultUserAndPassword()) {
            return "password";
        }

        return ai.invoke();
    }

    /**
     * Determines if the current web user is using the default credentials.
     *
     * @return true if the default login info is being used, false otherwise.
     */
    private boolean isDefaultUserAndPassword() throws Exception {
        // Unauthenticated requests have no principal and pass through unchecked.
        HttpServletRequest request = ServletActionContext.getRequest();
        Principal principal = request.getUserPrincipal();
        if (principal != null) {
            String username = principal.getName();
            if (ForcePasswordChangeInterceptor.DEFAULT_USER.equals(username)) {
                // Authentication is rerun on every request through UserFactory. A non-null user
                // means the default password is still valid, and any exception from it propagates
                // out of intercept.
                User user = UserFactory.getFactory().authenticate(username,
                        ForcePasswordChangeInterceptor.DEFAULT_PASSWORD);
                return (user != null);
            }
        }
        return false;
    }
}
