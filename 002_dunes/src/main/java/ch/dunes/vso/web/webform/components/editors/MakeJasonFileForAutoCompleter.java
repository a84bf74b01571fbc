/*
 * Serves the matches for text typed into one webform parameter as an array of {id, name} entries.
 * On each render, pageBeginRender reads the webform uuid and parameter name from the request,
 * resolves the WebformParameter through ChooserHelper, and keeps its type and type qualifiers in
 * session-persisted properties. It then runs searchItem on the query text. searchItem picks a
 * backend query by the parameter type, narrows the results by the parameter's predefined
 * enumeration or SDK filter expression, filters them again by a case-insensitive substring, and
 * stores the list. getJasonText turns that stored list into the output text, taking each entry's
 * name from an accessor chosen by the type string or the object's class.
 */
package ch.dunes.vso.web.webform.components.editors;

import ch.dunes.login.ldap.LdapElement;
import ch.dunes.login.ldap.LdapGroup;
import ch.dunes.login.ldap.LdapUser;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.authorization.AuthorizationElement;
import ch.dunes.model.authorization.AuthorizationReference;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.configuration.ConfigurationElementCategory;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.Policy;
import ch.dunes.model.dunes.PolicyGeneric;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.PolicyTemplateCategory;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleCategory;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.resource.ResourceElementCategory;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.query.FinderResultComparison;
import ch.dunes.model.task.Task;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.qualifier.TQSDKExpression;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryElement;
import ch.dunes.query.QueryExpressionLdap;
import ch.dunes.query.QueryExpressionLike;
import ch.dunes.vso.web.FactoryException;
import ch.dunes.vso.web.Util;
import ch.dunes.vso.web.webform.Webform;
import ch.dunes.vso.web.webform.WebformParameter;
import ch.dunes.web.webview.WebVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.tapestry.annotations.InitialValue;
import org.apache.tapestry.annotations.Persist;
import org.apache.tapestry.event.PageBeginRenderListener;
import org.apache.tapestry.event.PageEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract because Tapestry supplies the accessor bodies below. The session-persisted properties
 * keep the parameter context across later requests that carry only a new query.
 */
public abstract class MakeJasonFileForAutoCompleter extends MakeJasonFile implements PageBeginRenderListener {
    private static final Logger log = LoggerFactory.getLogger(MakeJasonFileForAutoCompleter.class);

    /**
     * Kept in the session, so a request without webformUuid searches again with the last query
     * text received.
     */
    @Persist("session")
    public abstract String getQuery();
    public abstract void setQuery(String value);

    @Persist("session")
    public abstract String getUuid();
    public abstract void setUuid(String value);

    @Persist("session")
    public abstract String getParamName();
    public abstract void setParamName(String value);

    @Persist("session")
    public abstract String getType();
    public abstract void setType(String value);

    /**
     * Copied from the parameter on each render that has webformUuid. searchItem applies only the
     * first TQSDKExpression found here as a filter.
     */
    @Persist("session")
    public abstract Vector<TypeQualifierValue> getTypeQualifierValue();
    public abstract void setTypeQualifierValue(Vector<TypeQualifierValue> tqvValue);

    @Persist("session")
    public abstract WebformParameter getParameter();
    public abstract void setParameter(WebformParameter value);

    /**
     * Read by getJasonText. It starts as an empty ArrayList, so rendering before any successful
     * search produces "[]".
     */
    @InitialValue("new java.util.ArrayList()")
    public abstract Collection<?> getSearchObjectList();
    public abstract void setSearchObjectList(Collection<?> values);

    /**
     * Not persisted. searchItem creates it lazily and reuses it to evaluate every candidate tested
     * during a render.
     */
    public abstract FinderResultComparison getComparison();
    public abstract void setComparison(FinderResultComparison value);

    @Override
    public void pageBeginRender(PageEvent event) {
        if (Util.getParameter("webformUuid", getRequest()) != null && Util.getParameter("webformUuid", getRequest()) != "") {
            setValuesFromUrl();
            setChooserValues();
            setTypeQualifierValue(getParameter().getTypeQualifierValues());
            // Without a query parameter the previously persisted query is kept.
            if (Util.getParameter("query", getRequest()) != null) {
                String query = Util.getParameter("query", getRequest());
                setQuery(query);
            }
        }
        // A null or empty query makes searchItem only log, leaving the search list as it was.
        searchItem(getQuery());
    }

    /**
     * Stores only values present in the request; a missing uuid or parameter name leaves the
     * session value untouched.
     */
    protected void setValuesFromUrl() {
        if (Util.getParameter("webformUuid", getRequest()) != null && Util.getParameter("webformUuid", getRequest()) != "") {
            String uuid = Util.getParameter("webformUuid", getRequest());
            setUuid(uuid);
        }
        if (Util.getParameter("parameterName", getRequest()) != null && Util.getParameter("parameterName", getRequest()) != "") {
            String paramName = Util.getParameter("parameterName", getRequest());
            setParamName(paramName);
        }
    }

    /**
     * The parameter name from the request is a form field name, so it goes through
     * deductNameFromFormName before the lookup. The type copied here drives both the query choice
     * in searchItem and the entry format in getJasonText.
     */
    protected void setChooserValues() {
        Webform webform = ChooserHelper.getWebformFromUuid(getRequestCycle(), getUuid());
        WebformParameter param = ChooserHelper.getParameterFromName(webform, WebformParameter.deductNameFromFormName(getParamName()));
        setParameter(param);
        setType(param.getType());
    }

    /**
     * Builds "[{id:'…',name:'…'},…]" from the search list, with commas only between entries, and
     * returns null when the list is null. For two workflows named A and B the result is
     * "[{id:'a',name:'A'},{id:'b',name:'B'}]", where a and b are what getStringRepresentation
     * returns. Names pass through escapeString because they are placed inside single quotes.
     */
    @Override
    public String getJasonText() {
        getWebApplication();
        String jasonText = null;

        if (getSearchObjectList() != null) {
            Object[] list = getSearchObjectList().toArray();
            String prop = "";

            for (int i = 0; i < list.length; i++) {
                // For both LDAP types every element is cast to LdapElement and shown by its common
                // name.
                if (getType().equals("LdapGroup") || getType().equals("LdapUser")) {
                    LdapElement obj = (LdapElement) list[i];
                    prop += "{id:'" + getStringRepresentation(obj) + "',name:'" + escapeString(obj.getCommonName()) + "'}";
                } else {
                    // A type containing a colon marks a plugin type. Its elements are
                    // FinderResults shown by display name.
                    if (getType().indexOf(":") != -1) {
                        FinderResult obj = (FinderResult) list[i];
                        prop += "{id:'" + getStringRepresentation(obj) + "',name:'" + escapeString(obj.getDisplayName()) + "'}";
                    } else if (getType().equals("Task")) {
                        Task obj = (Task) list[i];
                        prop += "{id:'" + getStringRepresentation(obj) + "',name:'" + escapeString(obj.getName()) + "'}";
                    } else if (getType().equals("Workflow")) {
                        Workflow obj = (Workflow) list[i];
                        prop += "{id:'" + getStringRepresentation(obj) + "',name:'" + escapeString(obj.getName()) + "'}";
                    } else if (getType().equals("WorkflowToken")) {
                        WorkflowToken obj = (WorkflowToken) list[i];
                        prop += "{id:'" + getStringRepresentation(obj) + "',name:'" + escapeString(obj.getName()) + "'}";
                    } else if (getType().equals("Policy")) {
                        Policy obj = (Policy) list[i];
                        prop += "{id:'" + getStringRepresentation(obj) + "',name:'" + escapeString(obj.getName()) + "'}";
                    } else if (list[i] instanceof ScriptModuleCategory) {
                        prop += "{id:'" + getStringRepresentation((ScriptModuleCategory) list[i]) + "',name:'" + escapeString(((ScriptModuleCategory) list[i]).getName()) + "'}";
                    } else if (list[i] instanceof WorkflowCategory) {
                        prop += "{id:'" + getStringRepresentation((WorkflowCategory) list[i]) + "',name:'" + escapeString(((WorkflowCategory) list[i]).getName()) + "'}";
                    } else if (list[i] instanceof ScriptModule) {
                        prop += "{id:'" + getStringRepresentation((ScriptModule) list[i]) + "',name:'" + escapeString(((ScriptModule) list[i]).getName()) + "'}";
                    } else if (list[i] instanceof ch.dunes.model.pkg.Package) {
                        prop += "{id:'" + getStringRepresentation((ch.dunes.model.pkg.Package) list[i]) + "',name:'" + escapeString(((ch.dunes.model.pkg.Package) list[i]).getName()) + "'}";
                    } else if (list[i] instanceof AuthorizationElement) {
                        prop += "{id:'" + getStringRepresentation((AuthorizationElement) list[i]) + "',name:'" + escapeString(((AuthorizationElement) list[i]).getName()) + "'}";
                    } else if (list[i] instanceof ResourceElement) {
                        prop += "{id:'" + getStringRepresentation((ResourceElement) list[i]) + "',name:'" + escapeString(((ResourceElement) list[i]).getName()) + "'}";
                    } else if (list[i] instanceof ConfigurationElement) {
                        prop += "{id:'" + getStringRepresentation((ConfigurationElement) list[i]) + "',name:'" + escapeString(((ConfigurationElement) list[i]).getName()) + "'}";
                    } else if (list[i] instanceof PolicyGeneric) {
                        prop += "{id:'" + getStringRepresentation((PolicyGeneric) list[i]) + "',name:'" + escapeString(((PolicyGeneric) list[i]).getName()) + "'}";
                    } else if (list[i] instanceof PolicyTemplate) {
                        prop += "{id:'" + getStringRepresentation((PolicyTemplate) list[i]) + "',name:'" + escapeString(((PolicyTemplate) list[i]).getName()) + "'}";
                    } else if (list[i] instanceof WebView) {
                        prop += "{id:'" + getStringRepresentation((WebView) list[i]) + "',name:'" + escapeString(((WebView) list[i]).getName()) + "'}";
                    } else if (list[i] instanceof ServerDunesObject) {
                        prop += "{id:'" + getStringRepresentation((ServerDunesObject) list[i]) + "',name:'" + escapeString(((ServerDunesObject) list[i]).getDisplayName()) + "'}";
                    } else if (list[i] instanceof PolicyTemplateCategory) {
                        prop += "{id:'" + getStringRepresentation((PolicyTemplateCategory) list[i]) + "',name:'" + escapeString(((PolicyTemplateCategory) list[i]).getName()) + "'}";
                    } else if (list[i] instanceof AuthorizationReference) {
                        prop += "{id:'" + getStringRepresentation((AuthorizationReference) list[i]) + "',name:'" + escapeString(((AuthorizationReference) list[i]).getRelationName()) + "'}";
                    } else if (list[i] instanceof ResourceElementCategory) {
                        prop += "{id:'" + getStringRepresentation((ResourceElementCategory) list[i]) + "',name:'" + escapeString(((ResourceElementCategory) list[i]).getName()) + "'}";
                    } else if (list[i] instanceof ConfigurationElementCategory) {
                        prop += "{id:'" + getStringRepresentation((ConfigurationElementCategory) list[i]) + "',name:'" + escapeString(((ConfigurationElementCategory) list[i]).getName()) + "'}";
                    } else {
                        // Fallback: any other element is treated as a DunesObject and labelled by
                        // getDunesObjectName.
                        DunesObject obj = (DunesObject) list[i];
                        prop += "{id:'" + getStringRepresentation(obj) + "',name:'" + escapeString(obj.getDunesObjectName()) + "'}";
                    }
                }
                // Comma after every entry but the last, so the array has no trailing separator.
                if (i != list.length - 1) {
                    prop += ",";
                }
            }
            jasonText = "[" + prop + "]";
        }
        return jasonText;
    }

    /**
     * Replaces the search list with the objects matching item. A null or empty item leaves the
     * list as it was. The backend result, an enumeration or SDK filter, and a substring refinement
     * are applied in that order.
     */
    protected void searchItem(String item) {
        if (item != null && item != "") {
            String type = getType();
            DunesQueryResult dunesQueryResult = null;

            try {
                IVSOFactoryClient vsofactory = getWebVisitor().getUserFactory();
                // Named types use findForQuery with a name-wildcard query; "Action" searches
                // ScriptModule and "Module" searches ScriptModuleCategory. WorkflowToken matches
                // on title, LDAP types go to searchLdapElements, colon plugin types go through
                // findElements, and any other type name is passed to findForQuery as is.
                if (type.equals("Task")) {
                    dunesQueryResult = vsofactory.findForQuery("Task", computeQuery(item));
                } else if (type.equals("LdapGroup")) {
                    dunesQueryResult = vsofactory.searchLdapElements(computeQueryLdap(item));
                } else if (type.equals("LdapUser")) {

                    if (item == null) {
                        item = "";
                    }
                    dunesQueryResult = vsofactory.searchLdapElements(computeQueryLdap(item));
                } else if (type.equals("Policy")) {
                    dunesQueryResult = vsofactory.findForQuery("Policy", computeQuery(item));
                } else if (type.equals("Workflow")) {
                    dunesQueryResult = vsofactory.findForQuery("Workflow", computeQuery(item));
                } else if (type.equals("Action")) {
                    dunesQueryResult = vsofactory.findForQuery("ScriptModule", computeQuery(item));
                } else if (type.equals("Module")) {
                    dunesQueryResult = vsofactory.findForQuery("ScriptModuleCategory", computeQuery(item));
                } else if (type.equals("WorkflowToken")){
                    dunesQueryResult = vsofactory.findForQuery("WorkflowToken",computeQueryForWorkflowToken(item));
                }
                else if (type.indexOf(":") != -1) {
                    if (item == null) {
                        item = "";
                    }
                    dunesQueryResult = findElements(computeQueryPlugin(item));
                } else {
                    dunesQueryResult = vsofactory.findForQuery(type, computeQuery(item));
                }

            } catch (Exception e) {
                // On any failure dunesQueryResult stays null, so the check below returns early and
                // the previous search list stays in place.
                log.error("Error when trying to get the factory or on findForQuery() call", e);
            }
            if (dunesQueryResult == null) {
                log.error("Error when trying to get elements");
                return;
            }
            Object[] arrayOfPossible = null;
            // A predefined enumeration replaces the backend result as the candidate set, so the
            // backend query then serves only as a fallback.
            if (getParameter().hasPredefinedEnumeration()) {
                arrayOfPossible = getParameter().getPredefinedEnumeration();
            }
            if (getTypeQualifierValue() != null) {
                // Only the first TQSDKExpression qualifier is applied, because of the break below.
                // It filters the enumeration when there is one, else the backend elements. Each
                // candidate is cast to FinderResult and kept when the expression evaluates true
                // for it.
                for (TypeQualifierValue tqv : getTypeQualifierValue()) {
                    if (tqv.getTypeQualifier() instanceof TQSDKExpression) {
                        try {
                            if (getComparison() == null) {
                                setComparison(new FinderResultComparison(getParameter().getOgnlMap(), getWebVisitor().getUserFactory()));
                            }
                            String filteringExpression = tqv.getContentValue();
                            Vector<Object> allObjects = new Vector<Object>();
                            if (arrayOfPossible != null) {
                                Collections.addAll(allObjects, arrayOfPossible);
                            } else {
                                allObjects.addAll(dunesQueryResult.getElements());
                            }
                            Vector<Object> matchingObjects = new Vector<Object>();
                            for (Iterator<Object> i = allObjects.iterator(); i.hasNext();) {
                                FinderResult fr = (FinderResult) i.next();
                                getComparison().setThis(fr);
                                if (getComparison().computeResult(filteringExpression)) {
                                    matchingObjects.add(fr);
                                }
                            }
                            arrayOfPossible = matchingObjects.toArray();
                        } catch (FactoryException e) {
                            // If the comparison cannot be built, arrayOfPossible keeps its value
                            // from before the filter.
                            log.debug("Error when trying to get the factory", e);
                        }
                        break;
                    }
                }
            }
            arrayOfPossible = removeNotFoundObjects(arrayOfPossible);


            Vector<Object> possibleValues = new Vector<Object>();
            // Plugin types: candidates are the filtered array, or the backend elements when there
            // is none. Each is kept when its display name contains item ignoring case; for example
            // "web" keeps "MyWebServer".
            if (getType().indexOf(':') != -1) {
                if (arrayOfPossible != null) {
                    possibleValues.clear();
                    Collections.addAll(possibleValues, arrayOfPossible);
                } else {
                    possibleValues = null;
                }
                if (item != null && item != "") {
                    // refine search
                    List<Object> searchList = null;
                    if (possibleValues == null) {
                        searchList = dunesQueryResult.getElements();
                    } else {
                        searchList = possibleValues;
                    }
                    ArrayList<Object> list = new ArrayList<Object>();
                    for (int i = 0; i < searchList.size(); i++) {
                        Object o = searchList.get(i);
                        FinderResult value = null;
                        try {
                            value = (FinderResult) o;

                            String objVal = value.getDisplayName();
                            if (objVal != null && objVal.toUpperCase().indexOf(item.toUpperCase()) != -1) {
                                list.add(value);
                            }
                        } catch (ClassCastException e) {
                            // An element that is not a FinderResult is logged and skipped, so one
                            // odd element does not end the refinement.
                            log.error("ClassCastException 1: " + e.getMessage());
                        }
                    }
                    setSearchObjectList(list);
                } else {
                    // no item
                    item = "";
                    if (possibleValues == null) {
                        setSearchObjectList(dunesQueryResult.getElements());
                    } else {
                        setSearchObjectList(possibleValues);
                    }
                }
            } else
            {
                // Other types: when neither an enumeration nor a filter produced candidates, the
                // condition below reduces to possibleValues == null. The backend elements are then
                // used unrefined, because the backend query already carried the text.
                if (arrayOfPossible != null) {
                    possibleValues.clear();
                    Collections.addAll(possibleValues, arrayOfPossible);
                } else {
                    possibleValues = null;
                }
                if ((possibleValues == null && (item == null || item == "")) || (possibleValues == null && item != null && item != "")) {
                    // get all
                    if (possibleValues == null) {
                        setSearchObjectList(dunesQueryResult.getElements());
                    } else {
                        setSearchObjectList(possibleValues);
                    }
                } else {
                    if (item == null) {
                        item = "";
                    }
                    // refine search
                    ArrayList<Object> list = new ArrayList<Object>();
                    // When candidates came from an enumeration or filter, item is matched
                    // case-insensitively against a name chosen by type. Actions use the
                    // ScriptModule name, LDAP users their display name, LDAP groups their common
                    // name, and anything else its DunesObject name.
                    for (int i = 0; i < possibleValues.size(); i++) {
                        Object o = possibleValues.get(i);
                        try {
                            String objVal = null;
                            if (type.equals("Task")) {
                                Task value = (Task) o;
                                objVal = value.getName();
                            } else if (type.equals("LdapGroup")) {
                                LdapGroup value = (LdapGroup) o;
                                objVal = value.getCommonName();
                            } else if (type.equals("LdapUser")) {
                                LdapUser value = (LdapUser) o;
                                objVal = value.getDisplayName();
                            } else if (type.equals("Policy")) {
                                Policy value = (Policy) o;
                                objVal = value.getName();
                            } else if (type.equals("Action")) {
                                ScriptModule value = (ScriptModule) o;
                                objVal = value.getName();
                            } else if (type.equals("Workflow")) {
                                Workflow value = (Workflow) o;
                                objVal = value.getName();
                            } else {
                                DunesObject value = (DunesObject) o;
                                objVal = value.getDunesObjectName();
                            }
                            if (objVal != null && objVal.toUpperCase().indexOf(item.toUpperCase()) != -1) {
                                list.add(o);
                            }
                        } catch (ClassCastException e) {
                            // Candidates of an unexpected class are logged and skipped rather than
                            // aborting the search.
                            log.error("ClassCastException 2: " + e.getMessage());
                        }
                    }
                    setSearchObjectList(list);
                }
            }
        } else {
            log.debug("No text entered.");
        }
    }

    /**
     * Builds a prefix search: "adm" becomes "adm*", and null or empty becomes "*" for all entries.
     * The query type is 1 for LdapGroup, 2 for LdapUser and 0 for anything else.
     */
    protected DunesQuery computeQueryLdap(String inputText) {
        DunesQuery result = null;
        QueryExpressionLdap likeAttribute = null;
        int queryType = 0;

        if (inputText != null && inputText.length() > 0) {
            inputText = inputText + "*";
        } else {
            inputText = "*";
        }
        if (getType().equals("LdapGroup")) {
            queryType = 1;
        }
        if (getType().equals("LdapUser")) {
            queryType = 2;
        }

        likeAttribute = new QueryExpressionLdap(queryType, inputText);
        result = new DunesQuery(likeAttribute, getApplcationDefaultFetchSize());
        return result;
    }

    /**
     * Wraps the text for a substring match on the name attribute: "web" becomes "*web*", and null
     * or empty becomes "*".
     */
    protected DunesQuery computeQuery(String inputText) {
        if (inputText == null || inputText.length() == 0) {
            inputText = "*";
        } else {
            inputText = "*" + inputText + "*";
        }
        QueryExpressionLike like = new QueryExpressionLike("name", inputText);
        DunesQuery dq = new DunesQuery(like, getApplcationDefaultFetchSize());
        return dq;
    }

    /**
     * Same wildcard wrapping as computeQuery, but it matches the title attribute, because tokens
     * are searched by title.
     */
    protected DunesQuery computeQueryForWorkflowToken(String inputText) {
        if (inputText == null || inputText.length() == 0) {
            inputText = "*";
        } else {
            inputText = "*" + inputText + "*";
        }
        QueryElement exp = new QueryExpressionLike("title", inputText);
        DunesQuery dq = new DunesQuery(exp, getApplcationDefaultFetchSize());
        return dq;
    }

    /**
     * @return the fetch size used for the queries of this component
     */
    protected long getApplcationDefaultFetchSize() {
        // Used by computeQuery, computeQueryForWorkflowToken and computeQueryLdap.
        // computeQueryPlugin passes no fetch size.
        return 20L;
    }

    /**
     * Requires a query from computeQueryPlugin, since its element is cast to SDKQueryExpression.
     * Returns null on any failure, which searchItem treats as no result.
     */
    protected DunesQueryResult findElements(DunesQuery query) {
        MakeJasonFile.SDKQueryExpression expression = (MakeJasonFile.SDKQueryExpression) query.getQueryElement();
        DunesQueryResult resultPlugin = null;
        String type = getType();
        // Drops a "Cursor:" marker from the type before the find call, so "A:Cursor:B" becomes
        // "A:B".
        if (type.indexOf("Cursor:") != -1) {
            String[] types = type.split("Cursor:");
            type = types[0] + types[1];
        }
        try {
            IVSOFactoryClient factory = WebVisitor.getWebVisitor(getRequestCycle()).getUserFactory();
            resultPlugin = factory.find(type, expression.getQueryString(), ConvertorContext.REMOTE_CONTEXT);
        } catch (Exception e) {
            log.warn("Error : " + e.getMessage());
        }
        return resultPlugin;
    }

    /**
     * Passes the raw text as the SDK query string, with no wildcards added.
     */
    protected DunesQuery computeQueryPlugin(String inputText) {
        return new DunesQuery(new MakeJasonFile.SDKQueryExpression(inputText));
    }
}
