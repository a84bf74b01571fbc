/*
 * Derives a tree-detail element id from the page attribute named by the plugin-name parameter, for
 * example 'vc' gives 'vc_treeDetail'.
 */
package ch.dunes.web.webview.components;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Inventory extends WidgetComponent {

	private static final Logger log = LoggerFactory.getLogger(Inventory.class);
	
	public abstract String getPluginName();

	public String getInventoryDetailId() {
		
		String pluginName = (String)getWebviewPage().getAttribute(getPluginName());
		return pluginName + "_treeDetail";
	}
	
}
