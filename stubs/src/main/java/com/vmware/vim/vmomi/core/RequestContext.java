// Stand-in for the SOAP core request context (header values and signing data of the calls of a stub).
package com.vmware.vim.vmomi.core;

import com.vmware.vim.vmomi.core.security.SignInfo;

import java.util.Map;

/**
 * Values sent as SOAP headers with each call, plus the data used to sign the request.
 */
public interface RequestContext extends Map<String, Object> {

    SignInfo getSignInfo();

    void setSignInfo(SignInfo signInfo);

    RequestContext clone();
}
