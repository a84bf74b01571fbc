package ch.dunes.vso.sdk;

/**
 * Checked exception declared by the invoker methods for a rejected concurrent call.
 */
public class ConcurrentInvocationException extends Exception {

  /**
   * Creates a new ConcurrentInvocationException with an error message.
   * 
   * @param message
   *          the description of the exception.
   */
  public ConcurrentInvocationException(String message) {
    super(message);
  }

}
