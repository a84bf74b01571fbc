// Stand-in for the infrastructure server's SOAP binding: a logged-in session (licence server API).
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * A session: its key and user.
 */
@wsdlName("UserSession")
@data
public class UserSession extends DynamicDataImpl {

    private static final long serialVersionUID = 1L;

    public String key;
    public String userName;

    public UserSession() {
    }

    public String getKey() {
        return key;
    }

    public String getUserName() {
        return userName;
    }
}
