/*
 * Extends the single-item chooser with the column layout of a list view and with the URLs that the
 * list's JSON results are fetched from. On render it first runs the parent's URL handling. Then,
 * for module-qualified types, it asks the user's factory for the finder attributes of the element
 * type and splits them into table columns and detail columns, both kept in session state. A
 * chooserArrayValues request parameter, when present, is copied into client-persisted state so the
 * array selection is carried along.
 */
package ch.dunes.vso.web.webform.components.editors;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.sdk.FinderAttribute;
import ch.dunes.model.sdk.SDKNoSuchTypeException;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.web.FactoryException;
import ch.dunes.vso.web.Util;
import ch.dunes.web.webview.WebVisitor;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Vector;

import org.apache.tapestry.annotations.Persist;
import org.apache.tapestry.event.PageEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ChooserList extends ChooserItem
{
    private static Logger log = LoggerFactory.getLogger(ChooserList.class);

    @Persist("session")
    public abstract Collection getTableHeader();

    public abstract void setTableHeader(Collection t);

    @Persist("session")
    public abstract Collection getDetailHeader();

    public abstract void setDetailHeader(Collection t);

    public abstract FinderAttribute getAttr();

    public abstract void setAttr(FinderAttribute attr);

    @Persist("session")
    public abstract FinderAttribute[] getFinderAttributesForTable();

    public abstract void setFinderAttributesForTable(FinderAttribute[] fa);

    @Persist("client")
    public abstract String getChooserArrayValues();

    public abstract void setChooserArrayValues(String val);

    @Override
    public void pageBeginRender(PageEvent event)
    {
        super.pageBeginRender(event);
        // Table setup needs both a non-empty webformUuid and a module-qualified type; plain types
        // never reach setValuesForTables.
        if (Util.getParameter("webformUuid", getRequest()) != null
                && !Util.getParameter("webformUuid", getRequest()).equals("")
                && getType().indexOf(':') != -1)
            setValuesForTables();
        if (getRequest().getParameter("chooserArrayValues") != null)
        {
            String chooserArrayValues = getRequest().getParameter(
                    "chooserArrayValues");
            setChooserArrayValues(chooserArrayValues);
        }
    }


    public void setValuesForTables()
    {
        FinderAttribute[] finderAttributes = new FinderAttribute[0];
        IVSOFactoryClient factory = null;

        String type = getType();
        // Array types are reduced to their element type before the lookup, so "Array/Mod:Item"
        // becomes "Mod:Item".
        if (type.startsWith("Array/"))
        {
            type = type.substring("Array/".length(), type.length());
        }

        // The "Cursor:" marker is removed by joining the text around it: "Mod:Cursor:Item" splits
        // into "Mod:" and "Item" and becomes "Mod:Item". Only the first two pieces are joined.
        if (type.indexOf("Cursor:") != -1)
        {
            String[] types = type.split("Cursor:");
            type = types[0] + types[1];
        }
        // Each caught failure is only logged, and rendering continues with the empty attribute
        // array.
        try
        {
            factory = ((IVSOFactoryClient) WebVisitor
                    .getWebVisitor(getRequestCycle()).getUserFactory());
            finderAttributes = factory.getAttributesForType(type);

        }
        catch (RemoteException e)
        {
            log.error("Error when trying to get the factory", e);
        }
        catch (SDKNoSuchTypeException e)
        {
            log.error("Error with the type of the parameter", e);
        }
        catch (DunesServerException e)
        {
            log.error("Error when trying to get the factory", e);
        }
        catch (FactoryException e)
        {
            log.error("Error when trying to get the factory", e);
        }
        // filter out table and descriptions columns and set it in values
        Vector<FinderAttribute> attributeTable = new Vector<FinderAttribute>();
        Vector<FinderAttribute> detailAttributeTable = new Vector<FinderAttribute>();
        // If the attribute lookup failed above, finderAttributes is still empty here and the
        // headers are left empty.
        for (int i = 0; i < finderAttributes.length; i++)
        {
            FinderAttribute fa = finderAttributes[i];
            // An attribute can go into both lists. Detail columns also require getType() to return
            // 0, while table columns need only isShowInTable. Both lists keep the order the
            // factory returned.
            if (fa.isShowInDescription())
            {
                if (fa.getType() == 0)
                    detailAttributeTable.add(fa);
            }
            if (fa.isShowInTable())
            {
                attributeTable.add(fa);
            }
        }
        // The persisted array is sized to the table list and then filled through its getter, so
        // the array and the table header hold the same attributes in the same order.
        setFinderAttributesForTable(new FinderAttribute[attributeTable.size()]);
        attributeTable.toArray(getFinderAttributesForTable());
        setTableHeader(attributeTable);
        setDetailHeader(detailAttributeTable);
    }

    public String getJsonFieldUrl()
    {
        String url = null;
        url = getWebviewUrl() + "/system/chooserlist_result.html";
        return url;
    }

    public String getJsonUrlForList()
    {
        String url = null;
        url = getWebviewUrl() + "/system/chooserlist_result.html";
        // This is the same page as getJsonFieldUrl, but it forwards the current request's query
        // string, so the list result sees the same parameters as this page.
        url += '?' + getRequest().getQueryString();
        return url;
    }

}
