package com.vmware.vim.vmomi.client.common;

import java.net.URI;

/**
 * Interface for a protocol binding.
 */
public interface ProtocolBinding {
   /**
    * Returns the end point for this protocol binding.
    *
    * @return The end point uri for this protocol binding
    */
   public URI getEndpointUri();

   /**
    * Sends the provided {@link Request} using the binding and populates the provided
    * {@link Response}.
    *
    * @param req The request that needs to be sent
    * @param resp The response that needs to be populated
    * @param needsSession Specifies whether request needs a protocol session
    */
   public void send(Request req, Response resp, boolean needsSession);

   /**
    * Gets the current session in a thread safe manner.
    *
    * @return The current session or <code>null</code> if the session has not been bound
    * or no session has been established.
    */
   public Session getSession();

   /**
    * Binds/Sets the current session in a thread safe manner.
    *
    * @param session The session to be bound/set
    */
   public void setSession(Session session);

   /**
    * Clears the current session in a thread safe manner.
    */
   public void clearSession();

   /**
    * Creates a new session object based on the protocol. This object can latter be bound using
    * {@link #setSession(Session)}.
    * @param rawSessionObj the raw object (as per protocol specification) representing the session.
    *
    * @return The newly created session
    */
   public Session createSession(String rawSessionObj);
}
