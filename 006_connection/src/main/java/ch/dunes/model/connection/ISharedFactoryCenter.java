/*
 * Contract for getting the JNDI name under which a shared factory client for a user token or a
 * session id is bound, and for counting the holders of such a name.
 */
package ch.dunes.model.connection;

import ch.dunes.util.DunesServerException;
import ch.dunes.util.security.AccessPointType;
import ch.dunes.vso.sdk.api.IUserToken;

import javax.security.auth.login.LoginException;

public interface ISharedFactoryCenter {

  public abstract String getFactoryJndiNameForUser(IUserToken user, AccessPointType accessType, boolean withJms, boolean withCaching) throws DunesServerException,
      LoginException;

  public abstract String getFactoryJndiNameForUser(String sessionId, AccessPointType accessType, boolean withJms, boolean withCaching)
      throws DunesServerException, LoginException;
  
  public abstract void retainJndiName(String name);

  public abstract void releaseJndiName(String name);
}
