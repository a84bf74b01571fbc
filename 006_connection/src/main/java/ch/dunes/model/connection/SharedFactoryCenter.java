/*
 * Hands out JNDI names of shared factory clients and frees the ones nobody holds any more. A name
 * request looks the name up in JNDI and, when nothing is bound there, creates a
 * SharedVSOFactoryClient that connects and binds itself under that name. For token-based requests
 * an existing factory is reused only while its session still matches the caller. Holders report
 * use through retainJndiName and releaseJndiName, which keep a per-name counter in a background
 * thread's pool. That thread periodically unbinds and disconnects factories whose count is zero
 * and that have been idle long enough, and it exists only between afterPropertiesSet and destroy.
 */
package ch.dunes.model.connection;

import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.users.VSOUser;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.security.AccessPointType;
import ch.dunes.vso.sdk.api.IUserToken;

import com.vmware.o11n.security.auth.IVcoUserToken;
import com.vmware.o11n.security.session.ISessionManager;
import com.vmware.o11n.security.session.SessionKeyFactory;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.security.auth.login.LoginException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

public class SharedFactoryCenter implements ISharedFactoryCenter, InitializingBean, DisposableBean {
  private Logger log = LoggerFactory.getLogger(SharedFactoryCenter.class);

  /**
   * Milliseconds a name must go without any retain or release before it may be freed. It defaults
   * to 600000 (ten minutes) and is read once at class load, so a non-numeric property value makes
   * class initialization fail.
   */
  private static final long RELEASE_TIMEOUT = Long.parseLong(System.getProperty("vco.connection.shared.factory.release_timeout", "600000"));
  /**
   * Sleep between sweeps of the release pool, default 30000 ms. With both defaults, a name whose
   * count reached zero is freed at the first sweep after ten minutes of quiet, so between 10 and
   * 10.5 minutes after its last operation.
   */
  private static final long CHECK_RELEASE_PERIOD_IN_MSEC = Long.parseLong(System.getProperty("vco.connection.shared.factory.check_release_period_in_msec", "30000"));

  /**
   * Created and started by afterPropertiesSet and null before that, so retainJndiName and
   * releaseJndiName then throw NullPointerException, which SharedVSOFactoryClient.retain and
   * release catch and log.
   */
  private ReleasePoolThread releaseThreadPool = null;

  private final SessionKeyFactory sessionKeyFactory;
  private final ISessionManager sessionManager;

  public SharedFactoryCenter(SessionKeyFactory sessionKeyFactory, ISessionManager sessionManager) {
    this.sessionKeyFactory = sessionKeyFactory;
    this.sessionManager = sessionManager;
  }




  /**
   * Names are keyed on the user's principal key, so callers resolving to the same key and flags
   * share one factory. The method is synchronized so that lookup and creation for a name cannot
   * interleave between two callers of this center. A null user yields null.
   */
  public synchronized String getFactoryJndiNameForUser(IUserToken user, AccessPointType accessType, boolean withJms, boolean withCaching) throws DunesServerException, LoginException {
    if (user == null) {
      return null;
    }

    // For a key k, AccessPointType.internal, withJms true and withCaching false, this gives
    // "/dunes/VSOFactoryClient/k-internal-true-false".
    String name =
        SharedVSOFactoryClient.computeJndiName(String.valueOf(sessionKeyFactory.createPrincipalKey(user, accessType)), accessType, withJms, withCaching);

    // A lookup failure of any kind counts as not bound and leads to creating a factory.
    SharedVSOFactoryClient ret = lookupSharedFactoryClient(name);

    if (ret == null) {
      createAndBindFactory(name, user, accessType, withJms, withCaching);
    } else {
      // Check authToken validity.
      IVcoUserToken sessionToken = null;
      String session = null;
      // If the session cannot be read, sessionToken stays null and is passed as null to the
      // equivalence check below.
      try {
        session = ret.getSessionID();
        sessionToken = sessionManager.loadTokenForSession(session);
      } catch (RemoteException e) {
        log.warn("Failed to retrieve authentication token." + e.getMessage());
      }

      // Reuse only while the factory's session token is equivalent to the caller's token;
      // otherwise the factory is replaced.
      if (sessionManager.areEquivalent(user, sessionToken)) {
        return name;
      }

      log.warn("Failed to verify shared factory[{}]'s session[{}]. Reconnecting.", name, session);
      // Rebinds a new factory under the same name; the old instance is not released here.
      createAndBindFactory(name, user, accessType, withJms, withCaching);
      // Fetch whatever is now bound under the name so that its rights can be checked.
      ret = lookupSharedFactoryClient(name);

      if (accessType != AccessPointType.internal && ret != null) {
        // Rights are checked on the factory just created and bound under this name.
        checkRootViewRights(ret);
      }
    }

    return name;
  }

  /**
   * Keys the name directly on the session id, so each session gets its own factory per access type
   * and flag combination; a null session id yields null. Unlike the token variant, an existing
   * factory is reused without checking its session.
   */
  public synchronized String getFactoryJndiNameForUser(String sessionId, AccessPointType accessType, boolean withJms, boolean withCaching)
      throws DunesServerException, LoginException {
    if (sessionId == null) {
      return null;
    }

    String name = SharedVSOFactoryClient.computeJndiName(sessionId, accessType, withJms, withCaching);

    SharedVSOFactoryClient ret = lookupSharedFactoryClient(name);

    if (ret == null) {
      createAndBindFactory(name, sessionId, accessType, withJms, withCaching);
    } else {
      // Rights are checked only when reusing a bound factory, and never for internal access. A
      // factory created on this call is not checked here.
      if (accessType != AccessPointType.internal) {
        checkRootViewRights(ret);
      }
    }

    return name;
  }

  /**
   * Adds one holder for the name, creating its counter on first use and resetting its idle clock.
   */
  public synchronized void retainJndiName(String name) {
    releaseThreadPool.retain(name);
  }

  /**
   * Removes one holder; the name is freed only later by the sweep, once its count is zero or below
   * and the timeout has passed. Releasing a name that was never retained only logs a warning.
   */
  public synchronized void releaseJndiName(String name) {
    releaseThreadPool.release(name);
  }




  /**
   * Returns the factory bound under name, or null when the lookup throws NamingException, for
   * example because nothing is bound.
   */
  private SharedVSOFactoryClient lookupSharedFactoryClient(String name) {
    SharedVSOFactoryClient ret = null;
    try {
      InitialContext context = new InitialContext();
      ret = (SharedVSOFactoryClient) context.lookup(name);
    } catch (NamingException e) {
      ret = null;
    }
    return ret;
  }

  /**
   * Asks the factory whether its own user has read ('r') rights on a ServerDunesObject built from
   * that factory. A refusal becomes a LoginException naming the principal, and a RemoteException
   * is logged and rethrown wrapped in DunesServerException.
   */
  private void checkRootViewRights(SharedVSOFactoryClient ret) throws DunesServerException, LoginException {
    VSOUser vsoUser = ret.getVSOUser();
    try {
      ServerDunesObject serverRootObject = new ServerDunesObject(ret);
      if (!ret.hasAccessRights(serverRootObject, vsoUser, 'r')) {
        throw new LoginException("[0002]User '" + vsoUser.getInputUserToken().getPrincipal() + "' is not authorized!");
      }
    } catch (RemoteException e) {
      log.error("Unable to check root view rights for user: " + vsoUser.getInputUserToken().getPrincipal(), e);
      throw new DunesServerException(e);
    }
  }

  /**
   * Called by the sweep for each expired name. If a factory is bound, its doRelease unbinds and
   * disconnects it; otherwise only a warning is logged.
   */
  private void releaseAndDisconnectJndiName(String name) {
    SharedVSOFactoryClient ret = null;
    try {
      InitialContext context = new InitialContext();
      ret = (SharedVSOFactoryClient) context.lookup(name);
    } catch (NamingException e) {
      log.debug("NamingException : ", e);
    }

    if (ret != null) {
      ret.doRelease();
    } else {
      log.warn("Try to release a Shared Factory that is not bound : " + name);
    }
  }




  /**
   * Constructs a client for the name and connects it as the user; a successful connect also binds
   * it under the name. LoginException reaches the caller, while remote, server and naming failures
   * are only logged, so the caller still returns the name.
   */
  private void createAndBindFactory(String name, IUserToken user, AccessPointType accessType, boolean withJms, boolean withCaching) throws LoginException {
    SharedVSOFactoryClient factory = new SharedVSOFactoryClient(name, accessType, withJms, this);
    factory.setCacheEnabled(withCaching);
    try {
      factory.connect(user);
    } catch (RemoteException e) {
      log.error("Cannot connect and bind shared Policy Factory : " + e, e);
    } catch (DunesServerException e) {
      log.error("Cannot connect and bind shared Policy Factory : " + e, e);
    } catch (NamingException e) {
      log.error("Cannot connect and bind shared Policy Factory : " + e, e);
    }
  }

  /**
   * Same as the token variant, but authenticates through an existing session id.
   */
  private void createAndBindFactory(String name, String sessionId, AccessPointType accessType, boolean withJms, boolean withCaching) throws LoginException {
    SharedVSOFactoryClient factory = new SharedVSOFactoryClient(name, accessType, withJms, this);
    factory.setCacheEnabled(withCaching);
    try {
      factory.connect(sessionId);
    } catch (RemoteException e) {
      log.error("Cannot connect and bind shared Policy Factory : " + e, e);
    } catch (DunesServerException e) {
      log.error("Cannot connect and bind shared Policy Factory : " + e, e);
    } catch (NamingException e) {
      log.error("Cannot connect and bind shared Policy Factory : " + e, e);
    }
  }


  /**
   * Per-name holder count with the time of the last retain or release. Its methods are
   * synchronized so the count and timestamp change together.
   */
  private class RetainToken {
    public AtomicLong count = new AtomicLong(0);
    public long lastOperation;

    public synchronized void retain() {
      lastOperation = System.currentTimeMillis();
      count.getAndIncrement();
    }

    public synchronized void release() {
      lastOperation = System.currentTimeMillis();
      count.getAndDecrement();
    }

    /**
     * True only when at least RELEASE_TIMEOUT ms have passed since the last operation and no
     * holders remain. For example, with the default 600000 ms, a count of 0 set 400000 ms ago
     * gives false and one set 700000 ms ago gives true. A negative count, from more releases than
     * retains, also qualifies.
     */
    public synchronized boolean shouldRelease() {
      long unusedTime = System.currentTimeMillis() - this.lastOperation;
      if (unusedTime < RELEASE_TIMEOUT)
        return false;
      return count.get() <= 0;
    }
  }

  /**
   * Background thread owning the name-to-counter pool. All pool access is synchronized on
   * releasePool, so retain and release wait while a sweep is disconnecting factories.
   */
  private class ReleasePoolThread extends Thread {
    private final Hashtable<String, RetainToken> releasePool = new Hashtable<String, RetainToken>();
    private boolean running = true;

    private ReleasePoolThread() {
      super("Shared Factory release pool");
    }

    public void run() {
      log.debug("Release pool started");
      // running is tested only between sweeps, so after stopPool the thread can finish its current
      // sleep and one more sweep before exiting. An interrupt during the sleep ends it without a
      // further sweep.
      while (running) {
        try {
          Thread.sleep(CHECK_RELEASE_PERIOD_IN_MSEC);
          checkRelease();
        } catch (InterruptedException e) {
          running = false;
        }
      }

      log.debug("Release pool stopped");
    }

    public void stopPool() {
      log.debug("Stopping release pool");
      running = false;
    }

    private void checkRelease() {
      synchronized (releasePool) {
        // Iterate over a copy of the keys so that entries can be removed from the pool inside the
        // loop.
        List<String> keys = new Vector<String>(releasePool.keySet());
        Iterator<String> iter = keys.iterator();
        while (iter.hasNext()) {
          String name = iter.next();
          RetainToken token = releasePool.get(name);
          if (token.shouldRelease()) {
            // Disconnect first, then drop the counter; a later retain of the same name starts a
            // fresh counter.
            releaseAndDisconnectJndiName(name);
            releasePool.remove(name);
          }
        }
      }
    }

    private void retain(String name) {
      synchronized (releasePool) {
        RetainToken value = releasePool.get(name);
        if (value == null) {
          value = new RetainToken();
          releasePool.put(name, value);
        }
        value.retain();
      }
    }

    private void release(String name) {
      synchronized (releasePool) {
        RetainToken value = releasePool.get(name);
        if (value != null) {
          value.release();
        } else {
          log.warn("Try to release a non-existing factory : " + name);
        }
      }
    }
  }



  /**
   * @see org.springframework.beans.factory.DisposableBean#destroy()
   */
  public void destroy() throws Exception {
    // Only clears the running flag; it neither interrupts the thread nor releases factories still
    // in the pool.
    releaseThreadPool.stopPool();
  }

  /**
   * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
   */
  public void afterPropertiesSet() throws Exception {
    releaseThreadPool = new ReleasePoolThread();
    releaseThreadPool.start();
  }
}
