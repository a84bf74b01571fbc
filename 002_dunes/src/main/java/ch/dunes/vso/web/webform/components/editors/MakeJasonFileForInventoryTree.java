/*
 * Builds the child list for one node of an inventory tree as a JSON-like array text with
 * single-quoted keys, using FinderResult objects returned by the user's factory. The node is
 * chosen by the ids that pageBeginRender in the parent class stores. An objectId of "root" treats
 * widgetId as a type and lists the children of its module. Any other objectId treats widgetId as a
 * URL-parameter string representation of a FinderResult whose children are listed. Each child
 * becomes one entry with a title, widgetId, objectId, icon URL and an isFolder flag, which
 * isSourceEmpty computes by asking the factory whether the child has children of its own.
 */
package ch.dunes.vso.web.webform.components.editors;

import ch.dunes.model.StringRepresentation;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.vso.web.Util;
import ch.dunes.vso.web.services.PluginImageService;
import ch.dunes.web.webview.WebVisitor;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains method to create the jasonfile which contains informations for the inventory-tree.
 */

public abstract class MakeJasonFileForInventoryTree extends MakeJasonFileForTree {
	private static final Logger log = LoggerFactory.getLogger(MakeJasonFileForInventoryTree.class);

	public String getJasonText() {

		String objectId = getObjectId();
		/**
		 * Contains FinderResults.
		 */
		List<FinderResult> list = null;
		if (objectId.equals("root")) { //objectId is root when you open the tree for the first time
			String type = getWidgetId(); //get the type
			Object root = null;
			// An array type such as "Array/Foo:Bar" is reduced to its element type "Foo:Bar".
			// getModuleInfo strips the same prefix, so either form reaches the same module.
			if (type.startsWith("Array/")) {
				type = type.substring("Array/".length(), type.length());
			}
			ModuleInfo miRoot = getModuleInfo(type);
			// fetching the rootchildrens
			try {
				// A module root is queried with the module name plus a colon and a null id, so
				// type "Foo:Bar" becomes "Foo:". If getModuleInfo found no module, miRoot is null,
				// this line throws inside the try, and the method returns null.
				String inventoryType = miRoot.getModuleName() + ":";
				list = getWebVisitor().getFactory().findRelation(inventoryType, null, "CHILDREN",
						ConvertorContext.REMOTE_CONTEXT);
			} catch (Exception e) {
				log.debug("Error : " + e.getMessage(), e);
				return null;
			}
		} else {
			StringRepresentation stringRepr = null;
			Object source = null;
			// get the object
			try {
				// Failures to decode or fetch the object are only logged. In that case source
				// stays null and no children are fetched.
				stringRepr = StringRepresentation.getFromUrlParameter(getWidgetId());
				source = stringRepr.fetchObjectValue(getWebVisitor().getFactory(),
						new ConvertorContext(ConvertorContext.Mode.Remote));
			} catch (UnsupportedTypeException e) {
				log.error("Component error: Impossible to retrieve object .");
			} catch (ConvertorException e) {
				log.error("Component error: Impossible to convert object .");
			} catch (Exception e) {
				log.error("Error when trying to get the factory .", e);
			}
			if (source instanceof FinderResult) {
				//fetching the children from object
				try {
					FinderResult parent = (FinderResult) source;
					list = getWebVisitor().getFactory().findRelation(parent.getType(), parent.getId(), "CHILDREN",
							ConvertorContext.REMOTE_CONTEXT);
				} catch (Exception e) {
					log.debug("Error : " + e.getMessage(), e);
					return null;
				}
			}
		}
		String jasonText = null;
		String prop = "";
		// A comma follows every entry except the last, so three results give "{...},{...},{...}",
		// and an empty list gives "[]".
		for (int i = 0; i < list.size(); i++) {
			FinderResult obj = list.get(i);
			// isFolder is written unquoted as true or false. The icon URL comes from
			// PluginImageService for the child's type and is URL-encoded through Util before it is
			// inserted.
			prop = prop + "{'title':'" + escapeString(obj.getDisplayName()) + "','widgetId':'"
					+ getStringRepresentation(obj) + "','objectId':'" + obj.getId() + "','childIconSrc':'"
					+ Util.EncodeUrl(PluginImageService.getUrl(getRequestCycle(), obj.getType())) + "','isFolder':"
					+ isSourceEmpty(obj) + "}";
			if (i != list.size() - 1) {
				prop = prop + ",";
			}
		}
		jasonText = "[" + prop + "]";

		return jasonText;
	}
	/**
	 * Gets the moduleInfo from type of the object.
	 * @param type.
	 * @return moduleInfo.
	 */
	public ModuleInfo getModuleInfo (String type) {
		if (type.startsWith("Array/")) {
			type = type.substring("Array/".length(), type.length());
		}
		ModuleInfo moduleInfo = null;
		try {
			String moduleName = null;
			// 58 is the char code of ':', so the module name is the part before the first colon:
			// "Foo:Bar" gives "Foo", and a type without a colon is used whole.
			int index = type.indexOf(58);
			if (index != -1) {
				moduleName = type.substring(0, index);
			} else {
				moduleName = type;
			}
			// Linear search over all modules of the user's factory. The first module whose name
			// matches exactly wins, and null is returned when none matches or the lookup throws.
			ModuleInfo infos[] = ((IVSOFactoryClient) WebVisitor.getWebVisitor(getRequestCycle())
					.getUserFactory()).getAllModuleInfo();
			for (ModuleInfo info : infos) {
				if (info.getModuleName().equals(moduleName)) {
					moduleInfo = info;
					break;
				}
			}
		} catch (Exception e) {
			log.warn("Error : " + e.getMessage());
			moduleInfo = null;
		}
		return moduleInfo;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * ch.dunes.vso.web.webform.components.editors.MakeJasonFileForTree#isSourceEmpty
	 * (java.lang.Object)
	 */
	public boolean isSourceEmpty(Object cat) {
		// Objects that are neither a FinderResult nor a ModuleInfo are reported as folders by the
		// final else.
		if (cat instanceof FinderResult) {
			FinderResult parent = (FinderResult) cat; //call the method hasChildrenInRelation
			try {
				// Any result other than -1 counts as having children and marks the entry as a
				// folder. An exception from the factory marks it as a leaf.
				int ret = getWebVisitor().getFactory().hasChildrenInRelation(parent.getType(), parent.getId(),"CHILDREN");
				if (ret != -1) {
					return true;
				} else
					return false;
			} catch (Exception e) {
				return false;
			}
		} else if (cat instanceof ModuleInfo) {
			try {
				ModuleInfo info = (ModuleInfo) cat; //call the method hasChildrenInRelation
				// A module is queried at its root, using the same "name:" type form and null id
				// that getJasonText uses for the root node.
				String type = info.getModuleName() + ":";
				int ret = getWebVisitor().getFactory().hasChildrenInRelation(type, null,"CHILDREN");
				if (ret != -1) {
					return true;
				} else {
					return false;
				}
			} catch (Exception e) {
				log.debug("Error : " + e.getMessage(), e);
				return false;
			}
		} else
			return true;
	}
}
