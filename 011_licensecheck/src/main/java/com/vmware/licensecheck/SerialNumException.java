package com.vmware.licensecheck;

/**
 * Raised for malformed serials and for a missing SHA-1 digest.
 */
public class SerialNumException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	   * Creates a SerialNumException with the specified detail message.
	   * @param message the exception message
	   */
	  public SerialNumException(String message) {
	    super(message);
	  }

	  /**
	   * Creates a SerialNumException with the specified detail message
	   * and cause.
	   * @param message the exception message
	   * @param cause a Throwable that is the cause of the exception
	   */
	  public SerialNumException(String message, Throwable cause) {
	    super(message, cause);
	  }

	  /**
	   * Creates a SerialNumException with the specified cause.
	   * @param cause the underlying cause of the exception
	   */
	  public SerialNumException(Throwable cause) {
	    super(cause);
	  }
}
