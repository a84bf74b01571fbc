package ch.dunes.vso.web.webform.components.editors;

import ch.dunes.model.StringRepresentation;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.sdk.FinderAttribute;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.SDKNoSuchTypeException;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.web.FactoryException;
import ch.dunes.vso.web.Util;
import ch.dunes.web.webview.WebviewPage;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Vector;

import org.apache.tapestry.annotations.Persist;
import org.apache.tapestry.event.PageBeginRenderListener;
import org.apache.tapestry.event.PageEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Component displaying a detail component for an item.
 * 
 * 
 *
 */
public abstract class DropDownDetail extends WebviewPage implements PageBeginRenderListener {
	private static final Logger log = LoggerFactory.getLogger(DropDownDetail.class);

	@Persist("session")
	public abstract String getType();

	public abstract void setType(String type);

	@Persist("session")
	public abstract FinderAttribute[] getFinderAttributesForTable();

	public abstract void setFinderAttributesForTable(
			FinderAttribute[] finderAttributesForTable);

	/**
	 * all the attributes the user wants to display.
	 * 
	 * @return
	 */
	@Persist("session")
	public abstract Collection getTableHeader();

	public abstract void setTableHeader(Collection tableHeader);

	/**
	 * all the attributes that are doplayed in the description.
	 * 
	 * @return
	 */
	@Persist("session")
	public abstract Collection getDetailHeader();

	public abstract void setDetailHeader(Collection detailHeader);

	public abstract FinderAttribute getAttr();

	public abstract void setAttr(FinderAttribute attr);

	@Persist("session")
	public abstract Object getSelectedObject();

	public abstract void setSelectedObject(Object selectedObject);

	public void pageBeginRender(PageEvent event) {
		String itemId = null;

		// when we just started the drop down detail page

		if (!(Util.getParameter("selectedItem", getRequest()) == null)
				&& !(Util.getParameter("selectedItem", getRequest()) == "")) {
			itemId = Util.getParameter("selectedItem", getRequest());
		}

		StringRepresentation repr = null;

		// get the element to display and put it in session
		try {

			// If resolution throws, repr may still be null; rendering then stops before
			// repr.getType() below.
			repr = StringRepresentation.getFromUrlParameter(itemId);

			Object o = repr.fetchObjectValue(getWebVisitor().getUserFactory(),
					new ConvertorContext(ConvertorContext.Mode.Remote));

			setSelectedObject(o);
		} catch (UnsupportedTypeException e) {
			log.error("Component error: Impossible to retrieve object .");
		} catch (ConvertorException e) {
			log.error("Component error: Impossible to convert object .");
		} catch (FactoryException e1) {
			log.error("Error when trying to get the factory.");
		}

		if (repr == null) {
			return;
		}

		// keep this value into session varables
		String type = repr.getType();
		setType(type);

		// we are sure the selected object is of the right type: we check what
		// are the attributes that need to be represented

		if (getType().indexOf(':') != -1) {
			// elements treatment

			int index = getType().indexOf(':');

			// get finder attributes for the type

			FinderAttribute[] finderAttributes = new FinderAttribute[0];
			IVSOFactoryClient factory = null;
			try {
				factory = getWebVisitor().getUserFactory();
				// On any of these failures finderAttributes stays empty and the loop below does nothing.
				finderAttributes = factory.getAttributesForType(getType());
			} catch (RemoteException e) {
				log.debug("Error when trying to get the factory", e);
			} catch (SDKNoSuchTypeException e) {
				log.debug("Error with the type of the parameter", e);
			} catch (DunesServerException e) {
				log.debug("Error when trying to get the factory", e);
			} catch (FactoryException e) {
				log.debug("Error when trying to get the factory", e);
			}

			// make attributes to display: only those which are marked as to
			// display
			Vector<FinderAttribute> attributeTable = new Vector<FinderAttribute>();
			Vector<FinderAttribute> detailAttributeTable = new Vector<FinderAttribute>();

			// check values for found attributes
			for (int i = 0; i < finderAttributes.length; i++) {

				FinderAttribute fa = finderAttributes[i];

				// if the element needs to be shown in the detail
				if (fa.isShowInDescription())
					detailAttributeTable.add(fa);

				// if the element needs to be shown in the table
				if (fa.isShowInTable())
					attributeTable.add(fa);
			}

			// Sizing the array exactly lets toArray fill the persisted array in place instead of
			// allocating a new one.
			setFinderAttributesForTable(new FinderAttribute[attributeTable
					.size()]);
			attributeTable.toArray(getFinderAttributesForTable());
			setTableHeader(attributeTable);
			setDetailHeader(detailAttributeTable);

		}
	}

	/**
	 * Return the description of the element according to an attribute.
	 * 
	 * @return
	 */
	public String getRowElementDescription() {

		return ((FinderResult) getSelectedObject()).getProperties()
				.getProperty(getAttr().getName());
	}

}
