/*
 * Exposes one display text through getProp, which prefers a non-blank value parameter over a
 * non-blank property parameter and returns null when both are blank.
 */
package ch.dunes.web.webview.components;

import ch.dunes.util.StringUtil;

import org.apache.tapestry.annotations.Parameter;

public abstract class DisplayProperty extends WidgetComponent {
	
	@Parameter
	public abstract String getValue();
	
    @Parameter
    public abstract String getProperty();

    public String getProp()
    {
    	if (!StringUtil.isBlank(getValue())) {
    		return getValue();
    	}
    	else if (!StringUtil.isBlank(getProperty())) {
    		return getProperty();
    	}
    	else {
    		return null;
    	}
    }

}
