/*
 * Renders a Dojo workbench widget. The output is a script that requires the widget module, then an
 * outer div holding a split container with two panes. The navigator pane holds this component's
 * body and the editor pane is an empty tab container. Sizer width and splitter position are
 * parameters.
 */
package ch.dunes.web.webview.components.workbench;

import ch.dunes.web.webview.WebviewComponent;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.annotations.Parameter;

public abstract class Workbench extends WebviewComponent {
    /**
     * The one sizer width is written on the split container and on both panes.
     */
    @Parameter(name = "sizerWidth", defaultValue = "ognl: 6")
    public abstract int getSizerWidthParameter();

    /**
     * Taken as the navigator's share of the width, with the editor getting the rest; the default
     * 33 gives shares of 33 and 67.
     */
    @Parameter(name = "splitterPosition", defaultValue = "ognl: 33")
    public abstract int getSplitterPositionParameter();

    @Parameter(name = "enableLeftTabs", defaultValue = "ognl: true")
    public abstract boolean getEnableLeftTabsParameter();

    @Parameter(name = "class", defaultValue = "literal: vmo_workbench")
    public abstract String getDomClass();

    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {

        writer.begin("script");
        writer.attribute("type", "text/javascript");
        writer.print("dojo.require('vmo.widget.Workbench')");
        writer.end();

        writer.begin("div");
        writer.attribute("dojoType", "vmo:Workbench");
        writer.attribute("templateString", "null");
        writer.attribute("widgetsInTemplate", "false");
        writer.attribute("hasTemplate", "false");

        writer.attribute("class", getDomClass());
        writer.attribute("id", getId());

        // Informal parameters are written after class and id.
        renderInformalParameters(writer, cycle);

        writer.begin("div");
        writer.attribute("dojoType", "dojo:SplitContainer");
        writer.attribute("id", getId() + "SplitContainer");
        writer.attribute("class", "vmo_workbenchSplitPane");
        writer.attribute("dojoAttachPoint", "splitContainer");

        writer.attribute("sizerWidth", getSizerWidthParameter());

        writer.begin("div");
        writer.attribute("dojoAttachPoint", "navigatorContainer");
        writer.attribute("class", "vmo_workbenchNavigatorContainer");
        writer.attribute("sizerWidth", getSizerWidthParameter());
        writer.attribute("sizeShare", getSplitterPositionParameter());
        writer.attribute("sizeMin", 10);
        // With left tabs disabled, the navigator is a plain content pane rather than a tab
        // container.
        if (getEnableLeftTabsParameter()) {
            writer.attribute("dojoType", "vmo:WorkbenchTabContainer");
        } else {
            writer.attribute("dojoType", "vmo:ContentPane");
        }

        renderBody(writer, cycle);

        writer.end("div");

        writer.begin("div");
        writer.attribute("dojoType", "vmo:WorkbenchTabContainer");
        writer.attribute("dojoAttachPoint", "editorContainer");
        writer.attribute("class", "vmo_workbenchEditorContainer");
        writer.attribute("sizerWidth", getSizerWidthParameter());
        // The two sizeShare values always add up to 100.
        writer.attribute("sizeShare", 100 - getSplitterPositionParameter());
        writer.attribute("sizeMin", 20);

        // The editor container is left empty. These three end calls close the editor pane, the
        // split container and the outer workbench div, in that order.
        writer.end();

        writer.end();

        writer.end();
    }
}
