package ch.dunes.vso.web.webform.components.editors;

import ch.dunes.model.StringRepresentation;
import ch.dunes.model.presentation.ValueConvertionException;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.NotFoundObject;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.model.type.qualifier.TQSDKRootObject;
import ch.dunes.vso.web.FactoryException;
import ch.dunes.vso.web.services.PluginImageService;
import ch.dunes.web.webview.WebVisitor;

import org.apache.tapestry.annotations.Persist;
import org.apache.tapestry.event.PageEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Component displaying an available list of elements.
 * 
 * This component also instantiates and displays an AJAX tree.
 * 
 * 
 *
 */
public abstract class ChooserTree extends ChooserItem {

	private static Logger log = LoggerFactory.getLogger(ChooserTree.class);

	/**
	 * contains actual values checked in the tree. they are set as an array.
	 * 
	 * @return
	 */
	@Persist("client")
	public abstract String getChooserArrayValues();

	/**
	 * Set checked objects.
	 * 
	 * @param chooserArrayValues
	 */
	public abstract void setChooserArrayValues(String chooserArrayValues);

	/**
	 * indicates if the root node is not clickable. thus it can't be checked
	 * 
	 * @return
	 */
	public abstract boolean isRootNotClickable();

	/**
	 * set if root is clickable.
	 * 
	 * @param rootNotClickable
	 */
	public abstract void setRootNotClickable(boolean rootNotClickable);

	/**
	 * id to define the tree.
	 * 
	 * @return
	 */
	public abstract String getWidgetId();

	/**
	 * set template's widget id.
	 * 
	 * @param widgetId
	 */
	public abstract void setWidgetId(String widgetId);

	public void pageBeginRender(PageEvent event) {
		super.pageBeginRender(event);

		// recovering of information in the case of tree submition
		if (getRequest().getParameter("chooserArrayValues") != null) {
			// Only a request that carries this parameter overwrites the client-persisted value; a
			// normal render keeps the earlier checked values.
			String chooserArrayValues = getRequest().getParameter(
					"chooserArrayValues");
			setChooserArrayValues(chooserArrayValues);
		}
	}

	/**
	 * return root name.
	 * 
	 * @return
	 */
	public String getRootName() {
		// define if the root node is clickable or not
		setRootNotClickable(true);

		// default output widget node
		setWidgetId(getType());

		// look for a root object given by the type qualifiers
		for (TypeQualifierValue tqv : getParameter().getTypeQualifierValues()) {
			// Only root-object qualifiers matter; the first one that resolves to a real object
			// decides the root, and later ones are not looked at.
			if (!(tqv.getTypeQualifier() instanceof TQSDKRootObject))
				continue;

			Object root;
			try {
				root = tqv.getValue(WebVisitor.getWebVisitor(
						getPage().getRequestCycle()).getUserFactory(),
						getParameter().getOgnlMap(), false,
						new ConvertorContext(ConvertorContext.Mode.Remote));

				// A qualifier that resolves to nothing or to a not-found marker is skipped so the
				// next one can be tried.
				if (root instanceof NotFoundObject || root == null)
					continue;

				FinderResult fr = (FinderResult) root;

				// define if root node is clickable
				if (fr.getType().equals(getType()))
					setRootNotClickable(false);
				else {
					setRootNotClickable(true);
				}

				// define top node to start with
				StringRepresentation stringRepr = new StringRepresentation(fr);
				// The tree then starts at this object rather than at the type, keyed by its URL
				// parameter form.
				setWidgetId(stringRepr.toParam());

				// output root name
				return fr.getDisplayName();
			} catch (ValueConvertionException e) {
				// ignore this qualifier value
				log.debug("Error when trying to get the qualifier value"
						+ e.getMessage());
			} catch (FactoryException e) {
				// ignore this qualifier value
				log.debug("Error when trying to get the factory."
						+ e.getMessage());
			} catch (UnsupportedTypeException e) {
				// Unlike the cases above, these are logged as errors, but the loop still moves on
				// to the next qualifier.
				log.error("Component error: Impossible to retrieve object .");
			} catch (ConvertorException e) {
				log.error("Component error: Impossible to convert object .");
			}
		}

		String type = getType();
		// Array types share the module of their element type, e.g. "Array/X:Y" is looked up as
		// "X:Y".
		if (type.startsWith("Array/")) {
			type = type.substring("Array/".length(), type
					.length());
		}

		return getModuleInfo(type).getModuleDisplayName();
	}

	/**
	 * return type icon url.
	 * 
	 * @return
	 */
	public String getIconUrl() {
		// Same root lookup as getRootName, but the icon comes from the resolved root's own type.
		for (TypeQualifierValue tqv : getParameter().getTypeQualifierValues()) {
			if (!(tqv.getTypeQualifier() instanceof TQSDKRootObject))
				continue;

			Object root;
			try {
				root = tqv.getValue(WebVisitor.getWebVisitor(
						getPage().getRequestCycle()).getUserFactory(),
						getParameter().getOgnlMap(), false,
						new ConvertorContext(ConvertorContext.Mode.Remote));

				if (root instanceof NotFoundObject || root == null)
					continue;

				FinderResult fr = (FinderResult) root;

				return PluginImageService.getUrl(getRequestCycle(), fr
						.getType());
			} catch (ValueConvertionException e) {
				// ignore this qualifier value
				log.debug("Error when trying to get the qualifier value"
						+ e.getMessage());
			} catch (FactoryException e) {
				// ignore this qualifier value
				log.debug("Error when trying to get the factory."
						+ e.getMessage());
			}
		}

		String type = getType();
		if (type.startsWith("Array/")) {
			type = type.substring("Array/".length(), type
					.length());
		}

		// separate the plugin name from the type name
		int index = type.indexOf(':');
		String pluginName = type.substring(0, index);

		return PluginImageService.getUrl(getRequestCycle(), pluginName);
	}

	/**
	 * url to access the json who will give us tree information.
	 */
	public String getJsonUrlForTree() {
		String url = null;

		url = getWebviewUrl() + "/system/choosertree_result.html";

		// in the case the url is already called directly giving some parameters
		url = url + "?" + getRequest().getQueryString();

		return url;
	}
}
