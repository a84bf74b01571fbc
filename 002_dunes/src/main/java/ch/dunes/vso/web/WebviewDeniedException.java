/*
 * Checked exception that only passes an optional message and cause to Exception. Its four
 * constructors mirror those of Exception and add no state of their own.
 */
package ch.dunes.vso.web;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebviewDeniedException extends Exception
{
  private static final Logger	log	= LoggerFactory.getLogger(WebviewDeniedException.class);

  private static final long		serialVersionUID = 1L;

  public WebviewDeniedException()
  {
  }

  public WebviewDeniedException(String message)
  {
    super(message);
  }

  public WebviewDeniedException(Throwable cause)
  {
    super(cause);
  }

  public WebviewDeniedException(String message, Throwable cause)
  {
    super(message, cause);
  }

}
