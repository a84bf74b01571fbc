/*
 * Renders a boolean parameter as a Yes/No pair of radio buttons inside a span, checking the button
 * that matches the parameter's current value. renderComponent picks that value and calls
 * generateRadioButton once for each choice; both inputs share the parameter's form name, so the
 * browser treats them as one group, and each one can also get an onclick update event.
 */
package ch.dunes.vso.web.webform.components.editors;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Editor for boolean type with radio button ui.
 * 
 * 
 *
 */
public abstract class EditorBoolean2 extends EditorParameterComponent {

    private static final Logger log = LoggerFactory.getLogger(EditorBoolean2.class);

	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		writer.begin("span");

		writer.attribute("id", getParameter().getFormId("ChooserFieldId"));
		writer.attribute("class", getDivCssClass());

		boolean value;

		// Array types, and any editor value that is not a Boolean (such as null), fall back to
		// false, so "No" starts checked.
		if (getParameter().getType().startsWith(
				"Array/")) {
			value = new Boolean(false);
		} else {
            if (getParameter().getEditorValue() instanceof Boolean) {
                value = (Boolean) getParameter().getEditorValue();

            } else {
                value = new Boolean(false);
            }
		}

		// output true

		writer.begin("label");
		writer.attribute("class", "parameterRadioYes");
		generateRadioButton(writer, "true", value, getParameter()
				.isFireOnChange());
		writer.print("Yes");
		// The raw flag writes the spacing entities as they are instead of escaping them.
		writer.print("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\n", true);
		writer.end();

		// output false

		writer.begin("label");
		writer.attribute("class", "parameterRadioNo");
		// Passing the negated value means exactly one of the two buttons is checked.
		generateRadioButton(writer, "false", !value, getParameter()
				.isFireOnChange());
		writer.print("No");
		writer.end();

		writer.end();
	}

	/**
	 * write a radio button input.
	 * 
	 * @param writer
	 * @param value
	 * @param isCheched
	 * @param isFireOnChange
	 */
	private void generateRadioButton(IMarkupWriter writer, String value,
			boolean isCheched, boolean isFireOnChange) {
		writer.begin("input");
		writer.attribute("type", "radio");
	    writer.attribute("name", getParameter().getFormName());
	    // Ids become the form name plus "_true" or "_false", which keeps them distinct for the
	    // event hookup below.
	    String id = getParameter().getFormName() + '_' + value;
	    writer.attribute("id", id);
	    writer.attribute("value", value);
	    
	    if (isCheched) {
	        writer.attribute("checked", "checked");
	    }
	    
	    writer.end();

        if (isFireOnChange) {
            connectUpdateStepEvent(writer, id, "onclick");
        }
	}

}
