package ch.dunes.vso.configuration.web.server;

import ch.dunes.vso.configuration.web.commons.ForcePasswordChangeInterceptor;
import ch.dunes.vso.configuration.web.commons.login.UserFactory;

import com.opensymphony.xwork2.ActionSupport;

import java.security.Principal;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.interceptor.ServletRequestAware;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Changes the password of the logged-in user in passwd.properties. This is the "password" page the
 * pages send a user to while the default login is in use; the new password must differ from it.
 */
public class PasswordAction extends ActionSupport implements ServletRequestAware {
    private static final long serialVersionUID = 1L;

    private static Logger log = LoggerFactory.getLogger(PasswordAction.class);

    private HttpServletRequest request;
    private String oldPassword;
    private String newPassword;
    private String confirmPassword;

    @Override
    public String execute() throws Exception {
        // Only a POST changes the password; any other method just shows the form.
        if (!"POST".equals(request.getMethod())) {
            return INPUT;
        }
        Principal principal = request.getUserPrincipal();
        // This requires a logged-in user, unlike getUsername, which allows a missing principal.
        String username = principal.getName();
        // The new password is checked before the user file is read, so bad input costs no file
        // access.
        if (newPassword == null || newPassword.length() == 0) {
            addActionError(getText("password.change.empty"));
            return INPUT;
        }
        if (!newPassword.equals(confirmPassword)) {
            addActionError(getText("password.change.mismatch"));
            return INPUT;
        }
        // The default password is refused as a new one, otherwise the default login would stay in
        // use.
        if (ForcePasswordChangeInterceptor.DEFAULT_PASSWORD.equals(newPassword)) {
            addActionError(getText("password.change.default"));
            return INPUT;
        }
        UserFactory factory = UserFactory.getFactory();
        // The old password must match, so an open session alone cannot change the password.
        if (factory.authenticate(username, oldPassword) == null) {
            addActionError(getText("password.change.wrong"));
            return INPUT;
        }
        // This runs only after every check above has passed.
        factory.changePassword(username, oldPassword, newPassword);
        log.info("Password changed for user '{}'", username);
        return SUCCESS;
    }

    public String getUsername() {
        Principal principal = request.getUserPrincipal();
        return principal == null ? null : principal.getName();
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }

    @Override
    public void setServletRequest(HttpServletRequest request) {
        this.request = request;
    }
}
