/*
 * Page that shows a plugin error. Before a normal render, outside a form rewind, it takes the base
 * chooser's URL values first. It then copies the optional "pluginExists", "pluginName" and
 * "isRootNotFound" request parameters into session-persisted properties. Each property is set only
 * when its request parameter is present, so a value stored by an earlier request survives a later
 * URL that omits it.
 */
package ch.dunes.vso.web.webform.components.editors;

import ch.dunes.vso.web.Util;

import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.annotations.Persist;
import org.apache.tapestry.event.PageEvent;

public abstract class ErrorPlugin extends ChooserEditor {

	@Persist("session")
	public abstract String getPluginExists();

	public abstract void setPluginExists(String pluginExists);

	@Persist("session")
	public abstract String getPluginName();

	public abstract void setPluginName(String pluginName);

	@Persist("session")
	public abstract String getRootNotFound();

	public abstract void setRootNotFound(String rootNotFound);

	@Override
	public void pageBeginRender(final PageEvent event) {
		// before rendering the page, if we are not rewinding
		// let's look for some fields in the URL that need to be stored
		// into
		// the page's properties
		if (!this.getRequestCycle().isRewinding()) {
			this.setValuesFromUrl();

			if (Util.getParameter("pluginExists", this.getRequest()) != null) {
				String exists;
				exists = Util.getParameter("pluginExists", this.getRequest());

				this.setPluginExists(exists);
			}
			if (Util.getParameter("pluginName", this.getRequest()) != null) {
				String pluginName;
				pluginName = Util.getParameter("pluginName", this.getRequest());

				this.setPluginName(pluginName);
			}
			if (Util.getParameter("isRootNotFound", this.getRequest()) != null) {
				String isRootNotFound;
				isRootNotFound = Util.getParameter("isRootNotFound", this
						.getRequest());

				this.setRootNotFound(isRootNotFound);
			}
		}
	}

	@Override
	public String getPageTitle() {
		return "Error in the plugin";
	}

	public void close(IRequestCycle cycle) {

	}

	public void cancel(IRequestCycle cycle) {

	}

	public void choose(IRequestCycle cycle) {

	}
}
