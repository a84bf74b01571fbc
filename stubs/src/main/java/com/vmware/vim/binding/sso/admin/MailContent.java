// Stand-in for the sign-on server's SOAP binding data type SsoAdminMailContent.
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * A mail sent by the server.
 */
@wsdlName("SsoAdminMailContent")
@data
@propertyOrder({"from", "to", "subject", "content"})
public class MailContent extends DynamicDataImpl {

    private static final long serialVersionUID = 1L;

    public String from;
    public String to;
    public String subject;
    public String content;

    public MailContent() {
    }

    public MailContent(String from, String to, String subject, String content) {
        this.from = from;
        this.to = to;
        this.subject = subject;
        this.content = content;
    }

    public String getFrom() {
        return this.from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return this.to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getSubject() {
        return this.subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "com.vmware.vim.binding.sso.admin.MailContent:\n" + "from = " + this.from + ",\n" + "to = " + this.to + ",\n" + "subject = " + this.subject + ",\n" + "content = " + this.content + "\ninherited from " + super.toString();
    }
}
