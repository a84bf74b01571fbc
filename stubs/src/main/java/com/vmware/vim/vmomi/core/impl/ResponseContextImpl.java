// Stand-in for the SOAP core response context implementation.
package com.vmware.vim.vmomi.core.impl;

import com.vmware.vim.vmomi.core.ResponseContext;

import java.util.HashMap;

/**
 * Header values received with an answer.
 */
public class ResponseContextImpl extends HashMap<String, Object> implements ResponseContext {

    private static final long serialVersionUID = 1L;

    public ResponseContextImpl() {
    }
}
