/*
 * Contract for pages that store and expose a Tapestry request callback.
 */
package ch.dunes.web.webview.pages;

import org.apache.tapestry.callback.ICallback;

public interface ILogin {

    public abstract ICallback getCallback();

    public abstract void setCallback(ICallback callback);
}
