/*
 * A single-item chooser editor that decides whether the currently selected link may be picked. On
 * render, a non-empty webformUuid request parameter first triggers setValuesFromUrl and then
 * setChooserValues. isNotClickable checks the selected link's type and then calls matchExpression,
 * which places the link in the shared comparison object and evaluates the type's SDK filtering
 * expression against it.
 */
package ch.dunes.vso.web.webform.components.editors;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.sdk.query.FinderResultComparison;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.qualifier.TQSDKExpression;
import ch.dunes.vso.web.Util;
import ch.dunes.web.webview.WebVisitor;

import org.apache.tapestry.annotations.Persist;
import org.apache.tapestry.event.PageEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ChooserItem extends ChooserEditor
{
    private static Logger log = LoggerFactory.getLogger(ChooserItem.class);

    public abstract FinderResultComparison getComparison();

    public abstract void setComparison(FinderResultComparison val);

    @Persist("client")
    public abstract Object getSelectedLink();

    public abstract void setSelectedLink(Object val);

    @Override
    public void pageBeginRender(PageEvent event)
    {
        // Both steps are skipped when webformUuid is absent or empty, so the editor renders with
        // whatever state it already holds.
        if (Util.getParameter("webformUuid", getRequest()) != null
                && !Util.getParameter("webformUuid", getRequest()).equals(""))
        {
            setValuesFromUrl();
            setChooserValues();
        }

    }

    public ModuleInfo getModuleInfo(String type)
    {
        ModuleInfo moduleInfo = null;
        try
        {
            String moduleName = null;
            // The module name is the text before the first colon, so "Mod:Item" gives "Mod". A
            // type with no colon makes substring throw, and the catch turns that into a null
            // result.
            int index = type.indexOf(':');
            moduleName = type.substring(0, index);
            ModuleInfo[] infos = ((IVSOFactoryClient) WebVisitor
                    .getWebVisitor(getRequestCycle()).getUserFactory())
                    .getAllModuleInfo();
            for (ModuleInfo info : infos)
            {
                // The first module whose name matches exactly is returned, and null is returned
                // when none matches.
                if (info.getModuleName().equals(moduleName))
                {
                    moduleInfo = info;
                    return moduleInfo;
                }
            }
        }
        catch (Exception e)
        {
            log.warn("Error : " + e.getMessage());
            moduleInfo = null;
        }
        return moduleInfo;
    }

    public boolean isNotClickable()
    {
        // A true result means the link cannot be chosen. It stays true when nothing is selected,
        // for a ModuleInfo, for any other non-FinderResult object, and for a FinderResult of a
        // different type. Only a FinderResult of exactly the editor's type that passes
        // matchExpression gives false.
        boolean click = true;
        if (getSelectedLink() == null)
            return true;
        if (getSelectedLink() instanceof ModuleInfo)
        {
            click = true;
        }
        if (getSelectedLink() instanceof FinderResult)
        {
            FinderResult finder = (FinderResult) getSelectedLink();
            if (finder.getType().equals(getType()))
            {
                if (matchExpression(getSelectedLink()))
                {
                    click = false;
                }
                else
                    click = true;
            }
            else
                click = true;
        }
        return click;
    }

    public String getOtherPartUrl()
    {
        String url = null;
        url = getWebviewUrl() + "/system/vmo/partials/";
        return url;
    }

    public String getDetailUrl()
    {
        String url = null;
        url = getWebviewUrl() + "/system/chooserdetail.html";
        return url;
    }

    public String getFieldId(String prefix)
    {
        return getParameter().getFormId(prefix);
    }

    public boolean matchExpression(Object link)
    {
        String filteringExpression = null;
        // Only module-qualified types (those containing ':') are filtered; for any other type
        // every link matches.
        if (getType().indexOf(':') != -1)
        {
            for (TypeQualifierValue tqv : getTypeQualifierValue())
            {
                // The first SDK-expression qualifier that has content, and whose link type equals
                // the editor type ignoring case, decides the result; qualifiers that don't apply
                // fall through to true. The link is cast to FinderResult before its type is
                // compared.
                if (tqv.getTypeQualifier() instanceof TQSDKExpression)
                {
                    filteringExpression = tqv.getContentValue();
                    if (filteringExpression != null)
                    {

                        FinderResult fr = (FinderResult) link;
                        if (fr.getType().equalsIgnoreCase(getType()))
                        {
                            // The comparison object is shared state, so the link must be set as
                            // its subject before the expression is computed.
                            getComparison().setThis(fr);
                            if (getComparison().computeResult(filteringExpression))
                                return true;
                            else
                                return false;
                        }
                    }
                }
            }
        }
        return true;
    }
}
