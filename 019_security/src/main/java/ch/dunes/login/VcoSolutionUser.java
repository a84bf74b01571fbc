package ch.dunes.login;

import java.io.Serializable;

/**
 * Names the SSO solution user of a server, to which user tokens are delegated.
 */
public class VcoSolutionUser implements Serializable {

    private static final long serialVersionUID = 3217964780113256870L;

    private final String vcoSolutionId;

    public VcoSolutionUser(String vcoSolutionId) {
        this.vcoSolutionId = vcoSolutionId;
    }

    public String getVcoSolutionId() {
        return vcoSolutionId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VcoSolutionUser)) {
            return false;
        }
        String other = ((VcoSolutionUser) obj).vcoSolutionId;
        return vcoSolutionId == null ? other == null : vcoSolutionId.equals(other);
    }

    @Override
    public int hashCode() {
        return vcoSolutionId == null ? 0 : vcoSolutionId.hashCode();
    }

    @Override
    public String toString() {
        return "VcoSolutionUser[" + vcoSolutionId + "]";
    }
}
