package com.vmware.vim.vmomi.client.http.impl;

import com.vmware.vim.vmomi.client.common.Session;

/**
 * The <code>HttpSession</code> class represents the power of
 * attorney granted by the user for accessing the server during
 * a certain period of time.
 *
 */
class HttpSession implements Session {

    private String _id;
    private String _domain;
    private String _path;

    /**
     * Instantiates an <code>HttpSession</code> object.
     *
     * @param sessionId an unique session identifier
     * @param sessionPath the session path
     * @param sessionDomain the session domain
     */
    HttpSession(final String sessionId,
        final String sessionPath, final String sessionDomain) {
        this._id = sessionId;
        this._path = sessionPath;
        this._domain = sessionDomain;
    }

    /*
     * @see Session
     */
    public String getId() {
        return _id;
    }

    /**
     * Same value as getId, named after the cookie value it maps to.
     */
    String getValue() {
        return _id;
    }

    String getPath() {
        return _path;
    }

    String getDomain() {
        return _domain;
    }

    @Override
    public String toString() {
        return String.format("(%1$s, %2$s, %3$s)",
            _id, _path, _domain);
    }

}
