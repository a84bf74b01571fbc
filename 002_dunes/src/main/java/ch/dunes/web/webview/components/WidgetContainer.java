package ch.dunes.web.webview.components;

/**
 * WidgetContainer is an abstract class providing some functionalities common to
 * all container dojo widget what are not already provided by WidgetComponent
 */
public abstract class WidgetContainer extends WidgetComponent {
	/**
	 * The title of the container, if any
	 */
	public abstract String getTitle();
}
