/*
 * Renders a date editor as a validity-styled div wrapping a vmo:EditorDate widget. The widget gets
 * the date as epoch milliseconds and a display format read from the webview's attributes.
 */
package ch.dunes.vso.web.webform.components.editors;

import ch.dunes.web.webview.WebviewHelper;

import java.util.Date;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EditorDate2 extends EditorParameterComponent {

	private static final Logger log = LoggerFactory.getLogger(EditorDate2.class);

	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		writer.begin("div");
		writer.attribute("class", this.getDivCssClass());
		writer.begin("div");
		writer.attribute("dojoType", "vmo:EditorDate");
		writer.attribute("name", getParameter().getFormName());
		writer.attribute("id", getParameter().getFormId("ChooserFieldId"));
		writer.attribute("value", this.getValue());
		// Written with attributeRaw, so Tapestry passes the format string into the markup without
		// filtering it.
		writer.attributeRaw("dateFormat", this.getDateFormat());
		writer.end();
		writer.end();
	}

	public String getValue() {
		// A null editor value gives an empty string, and array types start from the current time.
		// A single date becomes its getTime() value, e.g. "0" for the epoch.
		if (getParameter().getEditorValue() == null) {
			return "";
		}

		final Date date;
		if (getParameter().getType().startsWith("Array/")) {
			date = new Date();
		} else {
			date = (Date) getParameter().getEditorValue();
		}

		return Long.toString(date.getTime());
	}

	public String getDateFormat() {
		final String attributeName = "displayDateFormat";
		// Reads displayDateFormat for the current webview folder; a missing or non-String
		// attribute gives an empty format.
		final String wvFolder = WebviewHelper.getWebviewFolder(this);

		if (WebviewHelper.hasAttribute(attributeName, getPage()
				.getRequestCycle(), wvFolder)) {
			Object att = WebviewHelper.getAttribute(attributeName, getPage()
					.getRequestCycle(), wvFolder);
			if (att != null && att instanceof String) {
				return (String) att;
			}
		}
		return "";
	}
}
