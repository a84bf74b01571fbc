package ch.dunes.model.connection;

import ch.dunes.util.DunesServerException;
import ch.dunes.util.UserToken;
import ch.dunes.util.security.AccessPointType;
import ch.dunes.vso.sdk.api.IUserToken;

import com.vmware.o11n.service.spring.bootstrap.Bootstrap;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.security.auth.login.LoginException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;

/**
 * Handle shared policy factory look-up.
 * 
 */
public class SharedFactoryFinderHelper {
  private static Logger log = LoggerFactory.getLogger(SharedFactoryFinderHelper.class);

  /**
   * Server side look-up for a Shared Factory.
   * 
   * @param server Server MBean
   * @param user User
   * @param accessType Agent type
   * @return Shared Factory
   * @throws LoginException Exception Login
   * @throws NamingException Exception Naming
   */
  public static SharedVSOFactoryClient findFactory(MBeanServer server, IUserToken user, AccessPointType accessType) throws LoginException, NamingException,
      DunesServerException {
    return findFactory(server, user, accessType, false, false);
  }

  /**
   * Server side look-up for a Shared Factory.
   * 
   * @param server Server MBean
   * @param user User
   * @param accessType Agent type
   * @param withJms wether the client will use JMS for remot call
   * @return Shared Factory
   * @throws LoginException Exception Login
   * @throws NamingException Exception Naming
   */
  public static SharedVSOFactoryClient findFactory(MBeanServer server, IUserToken user, AccessPointType accessType, boolean withJms) throws LoginException,
      NamingException, DunesServerException {
    return findFactory(server, user, accessType, withJms, false);
  }

  /**
   * Server side look-up for a Shared Factory.
   * 
   * @param server Server MBean
   * @param user User
   * @param accessType Agent type
   * @param withJms wether the client will use JMS for remot call
   * @param withCaching wether the client will use caching
   * @return Shared Factory
   * @throws NamingException Exception Naming
   * @throws DunesServerException Exception Vso
   * @throws LoginException Exception Login
   */
  public static SharedVSOFactoryClient findFactory(MBeanServer server, IUserToken user, AccessPointType accessType, boolean withJms, boolean withCaching)
      throws NamingException, DunesServerException, LoginException {
    try {
      // The center creates and binds the factory if needed, so the lookup below normally finds it.
      String factoryJndiName =
          Bootstrap.getBean(ISharedFactoryCenter.class).getFactoryJndiNameForUser(user, accessType, withJms, withCaching);

      // A null name, for a null user, makes this lookup fail.
      return lookupFactory(factoryJndiName);
    } catch (BeansException e) {
      log.error(e.getMessage(), e);
      throw new DunesServerException("Error...", e);
    }
  }

  /**
   * Look-up for a Shared Factory using the first available MBean server.
   * 
   * @param user User
   * @param accessType Agent type
   * @param withJms wether the client will use JMS for remot call
   * @param withCaching wether the client will use caching
   * @return Shared Factory
   * @throws LoginException Exception Login
   * @throws NamingException Exception Naming
   */
  public static SharedVSOFactoryClient findFactory(IUserToken user, AccessPointType accessType, boolean withJms, boolean withCaching) throws LoginException,
      NamingException, DunesServerException {
    // The server is only passed along; the delegate ignores it.
    MBeanServer server = getMBeanServer();
    return findFactory(server, user, accessType, withJms, withCaching);
  }

  /**
   * @param server Server MBean
   * @param user User
   * @param withJms wether the client will use JMS for remot call
   * @return Shared Factory
   * @throws LoginException Exception Login
   * @throws NamingException Exception Naming
   */
  @Deprecated
  public static SharedVSOFactoryClient findFactory(MBeanServer server, UserToken user, boolean withJms) throws LoginException, NamingException,
      DunesServerException {
    // Old entry point fixed to access type other and no caching.
    return findFactory(server, user, AccessPointType.other, withJms);
  }



  /**
   * Server side look-up for a Shared Factory using a session id.
   * 
   * @param sessionId session id
   * @param accessType Agent type
   * @param withJms whether the client will use JMS for remot call
   * @param withCaching whether the client will use caching
   * @return Shared Factory
   * @throws NamingException Exception Naming
   * @throws DunesServerException Exception Vso
   * @throws LoginException Exception Login
   */
  public static SharedVSOFactoryClient findFactory(String sessionId, AccessPointType accessType, boolean withJms, boolean withCaching) throws NamingException,
      DunesServerException, LoginException {
    try {
      String factoryJndiName =
          Bootstrap.getBean(ISharedFactoryCenter.class).getFactoryJndiNameForUser(sessionId, accessType, withJms, withCaching);

      // A null session id gives a null name, on which the lookup fails.
      return lookupFactory(factoryJndiName);
    } catch (BeansException e) {
      log.error(e.getMessage(), e);
      throw new DunesServerException("Error...", e);
    }
  }

  private static SharedVSOFactoryClient lookupFactory(String factoryJndiName) throws NamingException {
    // The client is bound in JNDI without serialization, so this returns the same in-VM instance
    // shared by all callers.
    InitialContext context = new InitialContext();
    return (SharedVSOFactoryClient) context.lookup(factoryJndiName);
  }

  private static MBeanServer getMBeanServer() {
    // Throws NoSuchElementException if no MBean server is registered.
    return MBeanServerFactory.findMBeanServer(null).iterator().next();
  }
}
