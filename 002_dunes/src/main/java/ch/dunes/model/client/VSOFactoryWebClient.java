package ch.dunes.model.client;

import ch.dunes.model.users.VSOUser;
import ch.dunes.util.security.AccessPointType;

import javax.security.auth.login.LoginException;

/**
 * Factory client of a web view user: connects through the web access point, and caches the
 * objects it reads unless web view caching is disabled.
 */
public class VSOFactoryWebClient extends VSOAccessPointAwareFactoryClient {

    /**
     * @param cacheDisabled true when web view caching is disabled (development mode)
     */
    public VSOFactoryWebClient(boolean cacheDisabled) {
        // The superclass flag means caching enabled, hence the negation.
        super(!cacheDisabled, AccessPointType.web, new InVMJmsClient());
    }

    @Override
    public boolean isWebFactory() {
        return true;
    }

    /**
     * A web user must be a named user.
     */
    @Override
    protected void checkCredential(VSOUser user) throws LoginException {
        // Base checks run first, so their failures win.
        super.checkCredential(user);
        // Rejected only when both names are null; either one alone counts as named.
        if (user.getDistinguishedName() == null && user.getDisplayName() == null) {
            throw new LoginException("Anonymous users can not use web views");
        }
    }
}
