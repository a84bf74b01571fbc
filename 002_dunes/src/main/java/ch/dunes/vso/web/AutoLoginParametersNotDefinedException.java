/*
 * Checked exception that only passes an optional message and cause to Exception. The no-argument
 * constructor leaves both null, so callers receive no detail text.
 */
package ch.dunes.vso.web;

public class AutoLoginParametersNotDefinedException extends Exception
{
  private static final long serialVersionUID = 1L;

  public AutoLoginParametersNotDefinedException()
  {
  }

  public AutoLoginParametersNotDefinedException(String message)
  {
    super(message);
  }

  public AutoLoginParametersNotDefinedException(Throwable cause)
  {
    super(cause);
  }

  public AutoLoginParametersNotDefinedException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
