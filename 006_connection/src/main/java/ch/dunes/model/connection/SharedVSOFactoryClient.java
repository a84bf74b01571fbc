/*
 * Shared factory client that, once connected with a user token or a session id, publishes itself
 * in JNDI under a name built from the key, access type and flags, so that later lookups of that
 * name return this same in-VM instance. Holders call retain and release, which only forward to the
 * shared factory center's counters. When the center's sweep finds the name unused, it calls
 * doRelease, which unbinds and then disconnects. retainLock keeps connect-and-bind and unbind from
 * interleaving on one instance.
 */
package ch.dunes.model.connection;

import ch.dunes.model.IAuthenticationFactory;
import ch.dunes.model.ar.IAccessRightsOwner;
import ch.dunes.model.client.InVMJmsClient;
import ch.dunes.model.client.VSOAccessPointAwareFactoryClient;
import ch.dunes.model.users.VSOUser;
import ch.dunes.net.NetworkPort;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.security.AccessPointType;
import ch.dunes.vso.sdk.api.IUserToken;

import java.rmi.RemoteException;

import javax.naming.InitialContext;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.security.auth.login.LoginException;

import org.jboss.util.naming.NonSerializableFactory;

public final class SharedVSOFactoryClient extends VSOAccessPointAwareFactoryClient {
  private final Object retainLock = new Object();
  private final String jndiName;
  private String url;

  private ISharedFactoryCenter sharedFactoryCenter;

  /**
   * JMS configuration constructor.
   * 
   * @param jndiName name of this instance in JNDI storage
   * @param accessType access point type
   * @param withJms whether the client will use JMS for remot call
   * @param sharedFactoryCenter ref to Factory center
   */
  SharedVSOFactoryClient(String jndiName, AccessPointType accessType, boolean withJms, ISharedFactoryCenter sharedFactoryCenter) {
    super(false, accessType, new InVMJmsClient());
    setNotificationEnabled(withJms);
    this.jndiName = jndiName;

    // The connection target is the bind-address system property joined with the JBoss server port,
    // in the form address:port.
    String localServer = System.getProperty("server.bind.address");
    int port = NetworkPort.getJbossServerPort();
    url = localServer + ":" + port;
    this.sharedFactoryCenter = sharedFactoryCenter;
  }

  public static String computeJndiName(String username, AccessPointType accessType, boolean withJms, boolean withCache) {
    // computeJndiName("s1", AccessPointType.other, false, true) gives
    // "/dunes/VSOFactoryClient/s1-other-false-true".
    return "/dunes/VSOFactoryClient/" + username + "-" + accessType.name().toLowerCase() + "-" + withJms + "-" + withCache;
  }

  public void connect(IUserToken user) throws RemoteException, LoginException, DunesServerException, NamingException {
    log.debug("<< connecting shared factory !");
    // Bind only after a successful connect, so a failed connect leaves any existing binding under
    // the name untouched.
    synchronized (retainLock) {
      connectInternal(url, user);
      bind();
    }
  }

  public void connect(String sessionId) throws RemoteException, LoginException, DunesServerException, NamingException {
    log.debug("<< connecting shared factory !");
    synchronized (retainLock) {
      connectInternal(url, sessionId);
      bind();
    }
  }

  public String getJndiName() {
    return jndiName;
  }

  /**
   * A NullPointerException, as thrown by a center whose release pool is not yet started, is logged
   * rather than propagated.
   */
  public void retain() {
    try {
      sharedFactoryCenter.retainJndiName(getJndiName());
    } catch (NullPointerException e) {
      log.error("Cannot retain shared factory : " + getJndiName() + " reason : " + e, e);
    }
  }

  public void release() {
    try {
      sharedFactoryCenter.releaseJndiName(getJndiName());
    } catch (NullPointerException e) {
      log.error("Cannot release shared factory : " + getJndiName() + " reason : " + e, e);
    }
  }

  /**
   * Called by the center's sweep. Unbinding under retainLock keeps it from overlapping a
   * connect-and-bind on this instance, and disconnect runs after the lock is released.
   */
  void doRelease() {
    synchronized (retainLock) {
      log.debug("<< release : " + getVSOUser().getInputUserToken().getPrincipal());
      try {
        unbind();
      } catch (Exception e) {
        log.error("<< Unable to unbind, factory will not be disconnected : " + e);
      }
    }

    try {
      log.debug("<< Disconnecting Shared Factory !");
      disconnect();
    } catch (Exception e) {
      log.warn("Unable to disconnect a shared connection factory !");
    }

    log.debug("<< Unbinding Shared Factory !");
  }

  void bind() throws NamingException {
    InitialContext rootCtx = new InitialContext();
    Name fullName = rootCtx.getNameParser("").parse(getJndiName());

    // NonSerializableFactory keeps the object itself in memory and binds a reference to it, so
    // lookups hand back this instance. rebind replaces whatever was bound under the name.
    NonSerializableFactory.rebind(fullName, this, true);
  }

  void unbind() throws NamingException {
    InitialContext rootCtx = new InitialContext();
    Name fullName = rootCtx.getNameParser("").parse(getJndiName());

    // Removes the JNDI entry first, then the in-memory object it pointed to.
    rootCtx.unbind(fullName);
    NonSerializableFactory.unbind(fullName);
  }

  @Override
  protected void checkCredential(VSOUser user) throws LoginException {
    // nothing to do here
  }

  @Override
  protected boolean disableKeepAlive() {
    return true;
  }

  public boolean isOwnedByUser(IAccessRightsOwner target, VSOUser user) throws RemoteException {
    // Delegates to the remote proxy, which must implement IAuthenticationFactory.
    return ((IAuthenticationFactory) getProxy()).isOwnedByUser(target, user);
  }
}
