// Stand-in for the sign-on server's admin client API data type SolutionDetails.
package com.vmware.vim.sso.admin;

import java.security.cert.X509Certificate;

/**
 * Certificate and description of a solution user.
 */
public class SolutionDetails {

    private final X509Certificate _certificate;
    private final String _description;

    public SolutionDetails(X509Certificate certificate) {
        _certificate = certificate;
        _description = null;
    }

    public SolutionDetails(X509Certificate certificate, String description) {
        _certificate = certificate;
        _description = description;
    }

    public X509Certificate getCertificate() {
        return _certificate;
    }

    public String getDescription() {
        return _description;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SolutionDetails)) {
            return false;
        }
        SolutionDetails other = (SolutionDetails) o;
        return java.util.Objects.equals(_certificate, other._certificate)
            && java.util.Objects.equals(_description, other._description);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(_certificate, _description);
    }

    @Override
    public String toString() {
        return "SolutionDetails [" + "certificate=" + _certificate + ", " + "description=" + _description + "]";
    }
}
