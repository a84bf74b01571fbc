// Stand-in for the sign-on server's SOAP binding data type SsoAdminPasswordExpirationConfig.
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * How users are told that their password expires.
 */
@wsdlName("SsoAdminPasswordExpirationConfig")
@data
@propertyOrder({"emailNotificationEnabled", "emailFrom", "emailSubject", "notificationDays"})
public class PasswordExpirationConfig extends DynamicDataImpl {

    private static final long serialVersionUID = 1L;

    public boolean emailNotificationEnabled;
    public String emailFrom;
    public String emailSubject;
    public int[] notificationDays;

    public PasswordExpirationConfig() {
    }

    public PasswordExpirationConfig(boolean emailNotificationEnabled, String emailFrom, String emailSubject, int[] notificationDays) {
        this.emailNotificationEnabled = emailNotificationEnabled;
        this.emailFrom = emailFrom;
        this.emailSubject = emailSubject;
        this.notificationDays = notificationDays;
    }

    public boolean isEmailNotificationEnabled() {
        return this.emailNotificationEnabled;
    }

    public void setEmailNotificationEnabled(boolean emailNotificationEnabled) {
        this.emailNotificationEnabled = emailNotificationEnabled;
    }

    public String getEmailFrom() {
        return this.emailFrom;
    }

    public void setEmailFrom(String emailFrom) {
        this.emailFrom = emailFrom;
    }

    public String getEmailSubject() {
        return this.emailSubject;
    }

    public void setEmailSubject(String emailSubject) {
        this.emailSubject = emailSubject;
    }

    public int[] getNotificationDays() {
        return this.notificationDays;
    }

    public void setNotificationDays(int[] notificationDays) {
        this.notificationDays = notificationDays;
    }

    @Override
    public String toString() {
        return "com.vmware.vim.binding.sso.admin.PasswordExpirationConfig:\n" + "emailNotificationEnabled = " + this.emailNotificationEnabled + ",\n" + "emailFrom = " + this.emailFrom + ",\n" + "emailSubject = " + this.emailSubject + ",\n" + "notificationDays = " + java.util.Arrays.toString(this.notificationDays) + "\ninherited from " + super.toString();
    }
}
