/*
 * Renders a Tapestry link whose URL is wrapped in an open_chooser JavaScript call and placed in
 * the onClick attribute, with href set to "#". Otherwise it follows the base popup renderer's
 * order of start tag, attributes, body and end tag.
 */
package ch.dunes.vso.web.webform.components.editors;

import org.apache.hivemind.ApplicationRuntimeException;
import org.apache.hivemind.HiveMind;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.TapestryUtils;
import org.apache.tapestry.components.ILinkComponent;
import org.apache.tapestry.contrib.link.PopupLinkRenderer;
import org.apache.tapestry.engine.ILink;
import org.apache.tapestry.link.LinkMessages;

/**
 * Basicly the same as the {@link PopupLinkRenderer}. It takes another function to generate the link (javascript function).
 */
public class MyPopupLinkRenderer extends PopupLinkRenderer {

	@Override
	protected String getUrlAttribute() {
		// renderLink writes the result of constructURL under this attribute name.
		return "onClick";
	}

	@Override
	public void renderLink(IMarkupWriter writer, IRequestCycle cycle, ILinkComponent linkComponent) {
		IMarkupWriter wrappedWriter = null;
		// The request-cycle attribute marks a link that is currently rendering. Finding it already
		// set means this link is nested inside another, which is rejected.
		if (cycle.getAttribute("org.apache.tapestry.active-link-component") != null) throw new ApplicationRuntimeException(
				LinkMessages.noNesting(), linkComponent, null, null);
		cycle.setAttribute("org.apache.tapestry.active-link-component", linkComponent);
		boolean hasBody = getHasBody();
		// While rewinding, or when the component is disabled, no element is written and only the
		// body, if there is one, is rendered straight to the writer.
		boolean disabled = linkComponent.isDisabled() || cycle.isRewinding();
		if (!disabled) {
			if (hasBody) writer.begin(getElement());
			else writer.beginEmpty(getElement());
			// the JavaScript call is written into the onClick attribute
			writer.attribute(getUrlAttribute(), constructURL(linkComponent, cycle));

			writer.attribute("href", "#");

			String target = linkComponent.getTarget();
			if (HiveMind.isNonBlank(target)) writer.attribute(getTargetAttribute(), target);
			beforeBodyRender(writer, cycle, linkComponent);
			// The body goes to a nested writer that buffers it, so attributes can still be added
			// to the open start tag.
			wrappedWriter = writer.getNestedWriter();
		} else wrappedWriter = writer;
		if (hasBody) {
			linkComponent.renderBody(wrappedWriter, cycle);
		}
		if (!disabled) {
			afterBodyRender(writer, cycle, linkComponent);
			// Additional attributes must be written before wrappedWriter.close(), which emits the
			// buffered body and so ends the start tag.
			linkComponent.renderAdditionalAttributes(writer, cycle);
			if (hasBody) {
				wrappedWriter.close();
				writer.end();
			} else {
				writer.closeTag();
			}
		}
		// Clearing the marker lets the next link on the page render without tripping the nesting
		// check.
		cycle.removeAttribute("org.apache.tapestry.active-link-component");
	}

	/**
	 * Constructs the JavaScript statement that calls open_chooser with the URL of the link component.
	 */
	public String constructURL(ILinkComponent component, IRequestCycle cycle) {
		// no URL while the cycle is rewinding
		if (cycle.isRewinding()) return null;

		String anchor = component.getAnchor();

		ILink link = component.getLink(cycle);
		// getURL(anchor, true) builds the full URL, including the anchor and the query parameters.
		String url = link.getURL(anchor, true);

		// TapestryUtils.enquote quotes the URL so it becomes a string argument to open_chooser.
		return "open_chooser(" + TapestryUtils.enquote(url) + ")";
	}

}
