/*
 * Unchecked exception carrying a positive HTTP status code that Response.Status.getStatus rejects,
 * such as 301 or 400; zero or negative codes throw IllegalArgumentException.
 */
package com.vmware.vim.vmomi.client.common;

public class UnexpectedStatusCodeException extends RuntimeException {

  private final int _statusCode;

  public UnexpectedStatusCodeException(int statusCode) {
    super("Unexpected status code: " + statusCode);
    if (statusCode <= 0) {
      throw new IllegalArgumentException("Invalid code value: " + statusCode);
    }

    _statusCode = statusCode;
  }

  public int getStatusCode() {
    return _statusCode;
  }

}
