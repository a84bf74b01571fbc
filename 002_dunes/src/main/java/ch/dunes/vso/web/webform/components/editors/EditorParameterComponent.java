/*
 * Base for the webform parameter editors, each bound to a required WebformParameter. Subclasses
 * read the parameter to pick valid or invalid CSS class names and to build DOM ids. They reach the
 * user's factory through the session's WebVisitor. They call connectUpdateStepEvent after writing
 * their field, so a value change refreshes the following steps of the parent widget.
 */
package ch.dunes.vso.web.webform.components.editors;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.vso.web.FactoryException;
import ch.dunes.vso.web.webform.WebformParameter;
import ch.dunes.web.webview.WebVisitor;

import org.apache.tapestry.AbstractComponent;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.annotations.Parameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EditorParameterComponent extends AbstractComponent {
    @Parameter(name = "parameter", required = true)
    public abstract WebformParameter getParameter();

    static final private Logger log = LoggerFactory.getLogger(EditorParameterComponent.class);

    /**
     * The wrapper div class follows the bound parameter's current validity.
     */
    public String getDivCssClass() {
        if (this.getParameter().isValid()) {
            return "divValid";
        } else {
            return "divNotValid";
        }

    }

    public String getCssClass() {
        if (this.getParameter().isValid()) {
            return "textLong";
        } else {
            return "textLongNotValid";
        }

    }
    
    public String getCssClassTextLong(boolean valid) {
        if (valid) {
            return "textLong";
        } else {
            return "textLongNotValid";
        }

    }
    
    public String getCssClassTextDate(boolean valid) {
        if (valid) {
            return "textDate";
        } else {
            return "textDateNotValid";
        }

    }
    
    /**
     * This overload takes validity as an argument and yields the two-character text classes,
     * unlike the no-argument getCssClass, which returns the long-text classes.
     */
    public String getCssClass(boolean valid) {
        if (valid) {
            return "text2char";
        } else {
            return "text2charNotValid";
        }

    }

    /**
     * Prefix and parameter name joined by an underscore, e.g. prefix "chooser" and name "host"
     * give "chooser_host".
     */
    public String getDomId(String prefix) {
        return prefix + "_" + this.getParameter().getName();
    }

    public String getDomId() {
        return this.getParameter().getName();
    }

    /**
     * Returns null when the visitor raises FactoryException; that failure is logged only at debug
     * level, so callers must tolerate a null factory.
     */
    public IVSOFactoryClient getVsoFactory() {
        IVSOFactoryClient factory = null;
        try {
            factory = this.getWebVisitor().getUserFactory();
        } catch (FactoryException e) {
            log.debug("Error when trying to get the factory",e);
        }        
        return factory;
    }

    /**
     * convenience method
     * 
     * @return the current WebVisitor for this session
     */
    public WebVisitor getWebVisitor() {
        return WebVisitor.getWebVisitor(this.getPage().getRequestCycle());
    }

    /**
     * Insert JS code for dojo in order to connect the event EditorEvent with
     * the method updateStep of the parent widget for this editor
     * 
     * @param writer
     * @param editorId -
     *            the dojo ID of the editor
     * @param editorEvent
     */
    public void connectUpdateStepEvent(IMarkupWriter writer, String editorId, String editorEvent) {
        // when the editor's value is changed, reload the hidden divs for the
        // next steps
        writer.print('\n');
        // The script looks up the parent widget by the editor id and connects only if one exists,
        // so an editor rendered outside such a widget gets no handler.
        StringBuilder js = new StringBuilder();
        js.append("<script type=\"text/javascript\">\n");
        js.append("widgetparent=vmo.getParentWidget('" + editorId + "');\n");
        js.append("if(widgetparent){\n");
        js
                .append(
                        "dojo.event.connect(dojo.byId('" + editorId + "'), '" + editorEvent + "', widgetparent, 'updateStep');\n}");
        js.append("</script>");
        // The true flag prints the script raw, so its tags and quotes are not escaped as markup.
        writer.print(js.toString(), true);

    }

}
