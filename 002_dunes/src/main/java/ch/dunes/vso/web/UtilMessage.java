/*
 * Static helper that passes a title and description for a webview folder to Message.throwMessage.
 * Its private constructor prevents instances.
 */
package ch.dunes.vso.web;

import ch.dunes.web.webview.pages.Message;

import org.apache.tapestry.IRequestCycle;

public class UtilMessage
{
  public enum MessageType
  {
    Info, Error, Warning, 
  };

  private UtilMessage()
  {
  }

  public static void throwMessage(String title, String description, IRequestCycle cycle, String wvFolder)
  {
    Message.throwMessage(title, description, cycle, wvFolder);
  }
}
