/*
 * Renders the editor for a webform parameter whose value is a file attachment. When the
 * parameter's editor value is a MimeAttachment, a caption with its name and MIME type is written
 * first. A file input named after the parameter's form name always follows.
 */
package ch.dunes.vso.web.webform.components.editors;

import ch.dunes.model.fileattachment.MimeAttachment;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EditorMimeAttachment extends EditorParameterComponent {

	@SuppressWarnings("unused")
	private static final Logger log = LoggerFactory.getLogger(EditorMimeAttachment.class);

	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		if (this.getParameter().getEditorValue() != "__NULL__") {
			// Only a MimeAttachment yields the caption, e.g. "report.pdf (application/pdf)"; any
			// other value produces no caption.
			if (this.getParameter().getEditorValue() instanceof MimeAttachment) {
				MimeAttachment ma = ((MimeAttachment) this.getParameter().getEditorValue());
				
				writer.begin("span");
				writer.print(ma.getName() + " (" + ma.getMimeType() + ")");
				writer.end();

			}
		} 

		writer.begin("input");
		writer.attribute("name", this.getParameter().getFormName());
		writer.attribute("id", this.getParameter().getFormName());
		writer.attribute("type", "file");
		writer.attribute("class", getValidCssClass());
		writer.attribute("size", "40");
		writer.end();

		// Hooks the file input's blur event to the parent widget's updateStep, through the shared
		// script helper.
		if (this.getParameter().isFireOnChange()) {
			connectUpdateStepEvent(writer, this.getParameter().getFormName(), "onblur");
		}
	}

	public String getValidCssClass(){
		return this.getCssClassTextLong(this.getParameter().isValid());
	}
}
