// Stand-in for the SOAP core request context implementation.
package com.vmware.vim.vmomi.core.impl;

import com.vmware.vim.vmomi.core.RequestContext;
import com.vmware.vim.vmomi.core.security.SignInfo;

import java.util.HashMap;

/**
 * A map of header values plus the signing data.
 */
public class RequestContextImpl extends HashMap<String, Object> implements RequestContext {

    private static final long serialVersionUID = 1L;

    private SignInfo _signInfo;

    public RequestContextImpl() {
    }

    @Override
    public SignInfo getSignInfo() {
        return _signInfo;
    }

    @Override
    public void setSignInfo(SignInfo signInfo) {
        _signInfo = signInfo;
    }

    @Override
    public RequestContextImpl clone() {
        RequestContextImpl copy = new RequestContextImpl();
        copy.putAll(this);
        copy._signInfo = _signInfo;
        return copy;
    }
}
