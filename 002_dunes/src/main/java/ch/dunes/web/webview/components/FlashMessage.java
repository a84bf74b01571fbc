/*
 * Reads the flash message and its type from the enclosing Webview page, returning empty strings
 * when the component has no such page.
 */
package ch.dunes.web.webview.components;

import ch.dunes.web.webview.WebviewPage;

public abstract class FlashMessage extends WidgetComponent
{
	public String getMessage()
    {
		WebviewPage page = getWebviewPage();
		String message = "";
		if (page != null)
		{
			message = page.getFlashMessage();
		}
		return message;
    }
	
	public String getType()
    {
		WebviewPage page = getWebviewPage();
		String type = "";
		if (page != null)
		{
			type = page.getFlashType();
		}
		return type;
    }
}
