/*
 * Declares the parameters of a navigation pane widget: the required tab URL plus optional tab
 * type, label, update flag, title display, page size, filter and sort expressions, each with its
 * default.
 */
package ch.dunes.web.webview.components.workbench;

import ch.dunes.web.webview.components.WidgetComponent;

import org.apache.tapestry.annotations.Parameter;

public abstract class WorkbenchNavigationPane extends WidgetComponent {
    @Parameter(required = true)
    public abstract String getTabUrl();

    @Parameter(required = false, defaultValue = "literal:vmo_tab")
    public abstract String getTabType();

    @Parameter(required = false, defaultValue = "literal:untitled")
    public abstract String getLabel();

    @Parameter(required = false, defaultValue = "ognl:true")
    public abstract boolean getUpdateEnabled();

    @Parameter(required = false, defaultValue = "ognl:false")
    public abstract boolean getDisplayTitle();

    /**
     * The setter lets the component change displayTitle, which is a parameter.
     */
    public abstract void setDisplayTitle(boolean displayTitle);

    /**
     * A page size of -1 is the default when the parameter is not bound.
     */
    @Parameter(required = false, defaultValue = "-1")
    public abstract Double getPageSize();

    /**
     * Filter and sort default to empty strings rather than null.
     */
    @Parameter(required = false, defaultValue = "")
    public abstract String getFilterExpression();

    @Parameter(required = false, defaultValue = "")
    public abstract String getSortExpression();
}
