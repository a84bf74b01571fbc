// Stand-in for the identity provider provisioning client exception IdpNotFoundException.
package com.vmware.vim.idp.exception;

/**
 * The named identity provider is unknown.
 */
public class IdpNotFoundException extends ServiceException {

    private static final long serialVersionUID = 1L;

    private final String _idpName;

    public IdpNotFoundException(Throwable cause, String idpName) {
        super(cause);
        _idpName = idpName;
    }

    public String getIdpName() {
        return _idpName;
    }
}
