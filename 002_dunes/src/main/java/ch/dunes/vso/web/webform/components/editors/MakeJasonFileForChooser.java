/*
 * Supplies the per-item checks used when listing objects in a chooser for one webform parameter.
 * pageBeginRender, when the request has a webformUuid, reads the uuid and parameter name, resolves
 * the WebformParameter through ChooserHelper, and keeps its type and type qualifiers in session
 * properties. isNotClickable and matchExpression then test each listed object against that stored
 * type and the parameter's SDK filter expression.
 */
package ch.dunes.vso.web.webform.components.editors;

import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.sdk.query.FinderResultComparison;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.qualifier.TQSDKExpression;
import ch.dunes.vso.web.FactoryException;
import ch.dunes.vso.web.Util;
import ch.dunes.vso.web.webform.Webform;
import ch.dunes.vso.web.webform.WebformParameter;
import ch.dunes.web.webview.WebVisitor;

import java.util.Vector;

import org.apache.tapestry.annotations.Persist;
import org.apache.tapestry.event.PageEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MakeJasonFileForChooser extends MakeJasonFile {
    private static final Logger log = LoggerFactory.getLogger(MakeJasonFileForChooser.class);

    @Persist("session")
    public abstract String getUuid();
    public abstract void setUuid(String value);

    @Persist("session")
    public abstract String getParamName();
    public abstract void setParamName(String value);

    @Persist("session")
    public abstract String getType();
    public abstract void setType(String value);

    @Persist("session")
    public abstract Vector<TypeQualifierValue> getTypeQualifierValue();
    public abstract void setTypeQualifierValue(Vector<TypeQualifierValue> tqvValue);

    @Persist("session")
    public abstract WebformParameter getParameter();
    public abstract void setParameter(WebformParameter value);

    public abstract FinderResultComparison getComparison();
    public abstract void setComparison(FinderResultComparison value);

    @Override
    public void pageBeginRender(PageEvent event) {
        if (Util.getParameter("webformUuid", getRequest()) != null && Util.getParameter("webformUuid", getRequest()) != "") {
            setValuesFromUrl();
            setChooserValues();
            setTypeQualifierValue(getParameter().getTypeQualifierValues());
        }
    }

    public void setValuesFromUrl() {
        if (Util.getParameter("webformUuid", getRequest()) != null && Util.getParameter("webformUuid", getRequest()) != "") {
            String uuid = Util.getParameter("webformUuid", getRequest());
            setUuid(uuid);
        }
        if (Util.getParameter("parameterName", getRequest()) != null && Util.getParameter("parameterName", getRequest()) != "") {
            String paramName = Util.getParameter("parameterName", getRequest());
            setParamName(paramName);
        }
    }

    public void setChooserValues() {
        Webform webform = ChooserHelper.getWebformFromUuid(getRequestCycle(), getUuid());
        WebformParameter param = ChooserHelper.getParameterFromName(webform, WebformParameter.deductNameFromFormName(getParamName()));
        setParameter(param);
        setType(param.getType());
    }

    /**
     * Returns true when the object must not be selectable. Null and any object that is not a
     * FinderResult, ModuleInfo included, return true. A FinderResult is selectable only when its
     * type equals the parameter type after the "Array/" prefix and the "Cursor:" marker are
     * removed; for example "Array/A:Cursor:B" becomes "A:B".
     */
    public boolean isNotClickable(Object obj) {
        boolean click = true;
        if (obj == null) {
            return true;
        }
        if (obj instanceof ModuleInfo) {
            click = true;
        }
        if (obj instanceof FinderResult) {
            FinderResult finder = (FinderResult) obj;
            String type = getType();
            if (type.startsWith("Array/")) {
                type = type.substring("Array/".length(), type.length());
            }
            if (type.indexOf("Cursor:") != -1) {
                String[] types = type.split("Cursor:");
                type = types[0] + types[1];
            }
            if (finder.getType().equals(type)) {
                click = false;
            } else {
                click = true;
            }
        }
        return click;
    }

    /**
     * The first TQSDKExpression qualifier that has content and whose type equals the object's
     * type, ignoring case, decides the result. If there is no such qualifier the object counts as
     * matching. Only "Array/" is removed from the type here; the "Cursor:" marker is kept.
     */
    public boolean matchExpression(Object link) {
        String type = getType();
        if (type.startsWith("Array/")) {
            type = type.substring("Array/".length(), type.length());
        }
        String filteringExpression = null;
        for (TypeQualifierValue tqv : getTypeQualifierValue()) {
            if (tqv.getTypeQualifier() instanceof TQSDKExpression) {
                FinderResultComparison comparison = null;
                try {
                    // A new comparison is built for each call, holding the parameter's OGNL map
                    // and the user factory.
                    comparison = new FinderResultComparison(getParameter().getOgnlMap(), WebVisitor.getWebVisitor(getRequestCycle()).getUserFactory());
                } catch (FactoryException e) {
                    log.debug("Error when trying to get the factory", e);
                }
                filteringExpression = tqv.getContentValue();
                if (filteringExpression != null) {
                    FinderResult fr = (FinderResult) link;
                    if (fr.getType().equalsIgnoreCase(type)) {
                        comparison.setThis(fr);
                        if (comparison.computeResult(filteringExpression)) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }
}
