// Stand-in for the identity provider provisioning client exception DuplicateIdpNameException.
package com.vmware.vim.idp.exception;

/**
 * An identity provider with that name already exists.
 */
public class DuplicateIdpNameException extends ServiceException {

    private static final long serialVersionUID = 1L;

    private final String _idpName;

    public DuplicateIdpNameException(Throwable cause, String idpName) {
        super(cause);
        _idpName = idpName;
    }

    public String getIdpName() {
        return _idpName;
    }
}
