package ch.dunes.web.webview.components;

import ch.dunes.model.task.Task;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.util.StringUtil;
import ch.dunes.vso.web.Util;
import ch.dunes.web.webview.WebVisitor;
import ch.dunes.web.webview.WebviewHelper;

import org.apache.hivemind.ApplicationRuntimeException;
import org.apache.tapestry.AbstractComponent;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This component is used to edit an existing Task. If the parameter 'dialog' is
 * true, then a dialog is shown
 */
public abstract class EditTaskLink extends AbstractComponent {
	private static final Logger log = LoggerFactory
			.getLogger(EditTaskLink.class);

	private static final String name = "EditTaskLink";

	/**
	 * This parameter defines the name of the Task which must be a Webview
	 * attribute.
	 * 
	 * @return a String.
	 */
	public abstract String getTask();

	public abstract String getTaskId();

	public abstract String getReturnUrl();

	public abstract String getCancelUrl();

	public abstract String getWebformPage();

	
 /**
  * This method uses the webformPage parameter or the task parameter to deduce the webform url 
  * @param   writer          The current writer
  * @param   cycle           The current request cycle
  */
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		// Check that either the parameter task or taskId is set.
		if (StringUtil.isBlank(getTask())
				&& StringUtil.isBlank(getTaskId())) {
			throw new ApplicationRuntimeException(
					"EditTaskLink component error: 'task' and 'taskId' cannot be both null. At least one parameter must be defined.");
		}
		if (!StringUtil.isBlank(getTask())
				&& !StringUtil.isBlank(getTaskId())) {
			throw new ApplicationRuntimeException(
					"EditTaskLink component error: 'task' and 'taskId' cannot be both defined. Only one parameter must be defined.");
		}

		// Load the value of the task attribute.
		String wvFolder = WebviewHelper.getWebviewFolder(this);
		if (StringUtil.isBlank(wvFolder)) {
			throw new ApplicationRuntimeException(
					"EditTaskLink component error: Can't deduct the webview name.");
		}
		// Only the task attribute is checked here; a taskId is put into the URL without a lookup.
		if (!StringUtil.isBlank(getTask())) {
			Object object = WebVisitor.getWebVisitor(getPage().getRequestCycle()).getAttribute(wvFolder,
					getTask());

			if (object == null) {
				throw new ApplicationRuntimeException(
						"EditTaskLink component error: 'task' parameter value ('" 
								+ getTask() + "') is not defined in the list of the Webview attribute");
			}
			// A NullObject means the attribute exists but is unset, which is reported apart from a
			// missing attribute.
			if (object instanceof TypeConverter.NullObject) {
				throw new ApplicationRuntimeException(
						"EditTaskLink component error: 'task' parameter value ('" 
								+ getTask() + "') is not set");
			}
			if ((object instanceof Task) == false) {
				throw new ApplicationRuntimeException(
						"EditTaskLink component error: 'task' parameter value ('" 
								+ getTask() + "') is not a Task");
			}
		}

		// In dialog mode both return and cancel go to this page, which closes the form dialog.
		String closeIFormUrl = "~/system/closeiform.html";

		String webformPage = this.getWebformPage();
		// An empty or null webformPage falls back to the built-in edit page.
		if (webformPage == null || webformPage.length() == 0) {
			webformPage = "system/editTask.html";
		}

		if (StringUtil.isBlank(getTask())) {
			// The task or taskId value is appended without URL encoding, unlike returnUrl and
			// cancelUrl.
			webformPage = webformPage + "?taskId=" + getTaskId();
		} else {
			webformPage = webformPage + "?task=" + getTask();
		}

		String returnUrl = this.getReturnUrl();
		if (returnUrl == null || returnUrl.length() == 0) {
			if (this.isDialog()) {
				returnUrl = closeIFormUrl;
			} else {
				// Outside a dialog, the default target is the current page, e.g. page "home" gives
				// "/home.html".
				returnUrl = "/" + getPage().getPageName() + ".html";
			}
		}
		webformPage = webformPage + "&returnUrl=" + Util.EncodeUrl(returnUrl);

		// Set the cancel URL of the form. If missing set to the page the form is
		// stated on.
		String cancelUrl = this.getCancelUrl();
		if (cancelUrl == null || cancelUrl.length() == 0) {
			if (this.isDialog()) {
				cancelUrl = closeIFormUrl;
			} else {
				cancelUrl = "/" + getPage().getPageName() + ".html";
			}
		}
		webformPage = webformPage + "&cancelUrl="
				+ Util.EncodeUrl(cancelUrl);

		// Render to the browser the link.
		writer.begin("a");
		if (this.isDialog()) {
			// Dialog content is loaded without the HTML body wrapper and opened by script; href
			// "#" keeps the link from navigating.
			webformPage = webformPage + "&withoutHtmlBody=true";
			String url = WebviewHelper.getWebviewUrl(this) + "/" + webformPage;
			if (log.isDebugEnabled())
				log.debug("Webform link: " + url);

			String javascript = "return dunes.IForm.show('" + url + "');";
			writer.attribute("onClick", javascript);
			writer.attribute("href", "#");
		} else {
			String url = WebviewHelper.getWebviewUrl(this) + "/" + webformPage;
			if (log.isDebugEnabled())
				log.debug("Webform link: " + url);

			writer.attribute("href", url);
		}
		// Informal parameters are written after href/onClick and before the body, so they land on
		// the same anchor tag.
		renderInformalParameters(writer, cycle);
		renderBody(writer, cycle);
		writer.end();
	}

	public abstract boolean isDialog();
}
