/*
 * Checked exception that only passes an optional message and cause to Exception and adds no state
 * or behaviour of its own.
 */
package ch.dunes.vso.web;

public class AttributeArrayException extends Exception
{
  private static final long serialVersionUID = 1L;

  public AttributeArrayException()
  {
  }

  public AttributeArrayException(String message)
  {
    super(message);
  }

  public AttributeArrayException(Throwable cause)
  {
    super(cause);
  }

  public AttributeArrayException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
