/*
 * Builds the option list for a web form chooser that picks server objects of the parameter's type.
 * On each render, pageBeginRender may take a search text from the request and then calls
 * searchItem, which queries the server (name-like, LDAP or plugin finder query), optionally
 * narrows the result by a predefined enumeration and an SDK expression qualifier, and filters by
 * text. searchItem stores the matches in searchObjectList and a human-readable message in size.
 * getJasonText later reads both and writes a bracketed list of single-quoted object literals, so
 * searchItem must run first, which pageBeginRender guarantees.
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
import ch.dunes.model.sdk.FinderAttribute;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.SDKNoSuchTypeException;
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
import ch.dunes.util.DunesServerException;
import ch.dunes.util.TimeHelper;
import ch.dunes.vso.web.FactoryException;
import ch.dunes.vso.web.Util;
import ch.dunes.web.webview.WebVisitor;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.tapestry.annotations.InitialValue;
import org.apache.tapestry.event.PageEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MakeJasonFileForChooserList extends
		MakeJasonFileForChooser {
	
	private static  final Logger log = LoggerFactory.getLogger(MakeJasonFileForChooserList.class);
	/**
	 * @return String
	 */
	public abstract String getQuery();
	/**
	 * @param query
	 */
	public abstract void setQuery(String query);
	
	/**
	 * @return Collection
	 */
	@InitialValue("new java.util.ArrayList()")
	public abstract Collection<?> getSearchObjectList();
	/**
	 * @param searchObjectList
	 */
	public abstract void setSearchObjectList(Collection<?> searchObjectList);
	
	/**
	 * size holds a message rather than a count, e.g. "3 element(s) found.", "Partial result 20 /
	 * ??.", "Nothing found." or "Error while loading", and is sent to the client as the sentinel
	 * entry's size.
	 */
	public abstract String getSize();
	public abstract void setSize(String size);
	
	/**
	 * @param event
	 */
	@Override
	public void pageBeginRender(PageEvent event) {
		// getType and getParameter used by the search come from the parent class, whose render
		// logic runs first.
		super.pageBeginRender(event);
		
		// The query property is replaced only when the request carries both webformUuid and query;
		// otherwise the value already held is searched again, and a null query becomes the "*"
		// pattern in the query builders.
		if (Util.getParameter("webformUuid",getRequest()) != null && Util.getParameter("webformUuid",getRequest()) != "" &&
			Util.getParameter("query",getRequest()) != null && Util.getParameter("query",getRequest()) != "") {
			String query = Util.getParameter("query",getRequest());
			setQuery(query);
		}
		
		searchItem(getQuery());
	}
	
	/**
	 * @return String
	 */
	@Override
	public String getJasonText() {
		// Example output for two workflows:
		// [{dunes_uri:'…',name:'…',version:'…',category:'…'},{…},{dunes_uri:'zzzTableSize',size:'2
		// element(s) found.'}]. Free-text fields go through escapeString because values are
		// single-quoted; dunes_uri, Task state and formatted dates are written unescaped.
		String jasonText = null;
		String prop = "";
		
		try {
			if (getSearchObjectList() != null) {
				Object[] list = getSearchObjectList().toArray();
				
				String type = getType();
				// "Array/Workflow" becomes "Workflow", so array parameters are serialized like
				// their element type.
				if (type.startsWith("Array/")) {
					type = type.substring("Array/".length(), type.length());
				}
				
				// The first matching branch wins: name checks on the type come first, then
				// instanceof checks in order. An element matching none is cast to DunesObject, and
				// a failed cast lands in the catch below.
				for (int i=0; i<list.length; i++) {
					if (type.equals("LdapGroup") || type.equals("LdapUser")) {
						LdapElement obj = (LdapElement)list[i];
						prop += "{dunes_uri:'" + getStringRepresentation(obj) + "',name:'" + escapeString(obj.getCommonName()) + "',description:'" + escapeString(obj.getDisplayInfo()) + "',dn:'" + escapeString(obj.getDn()) + "'}";
					
					} else if(type.indexOf(":") != -1) {
						String finderResultProp = "";
						
						FinderResult obj = (FinderResult)list[i];
					
						// The attribute list is fetched from the server again for each element,
						// and the same list is used for every element.
						Object[] finderAttributeList = getFinderAttributeForType();
						
						finderResultProp += "dunes_uri:'" + getStringRepresentation(obj) + "'";
						
						// The comma is added only when attributes follow, so with no attributes
						// the entry is just {dunes_uri:'…'}.
						if(finderAttributeList.length > 0){
							finderResultProp += ",";
						}
						
						for(int j=0; j<finderAttributeList.length; j++){
							FinderAttribute fa = (FinderAttribute)finderAttributeList[j];
							String name = fa.getName();
							// Each attribute value is read from the result properties by the
							// attribute name. A non-String property value reads as null.
							String value = obj.getProperties().getProperty(fa.getName());

							// Attribute names become quoted keys and are not escaped; a missing
							// property yields whatever escapeString returns for null.
							finderResultProp += "'" + name + "':'" + escapeString(value) + "'";
							
							if(j != finderAttributeList.length-1){
								finderResultProp += ",";
							}
						}
						
						prop += "{" + finderResultProp + "}";
					
					} else if (type.equals("Task")) {
						Task obj = (Task)list[i];
						prop += "{dunes_uri:'" + getStringRepresentation(obj) + "',name:'" + escapeString(obj.getName()) + "',state:'" + obj.getState() + "',lastExecution:'" + TimeHelper.formatDate(obj.getLastExecutionDate()) + "',nextExecution:'" + TimeHelper.formatDate(obj.getExecutionDate()) + "'}";
					
					} else if (type.equals("Workflow")) {
						Workflow obj = (Workflow)list[i];	
						prop += "{dunes_uri:'" + getStringRepresentation(obj) + "',name:'" + escapeString(obj.getName()) + "',version:'" + escapeString(obj.getVersion()) + "',category:'" + escapeString(obj.getCategoryPath()) + "'}";
					
					} else if (type.equals("WorkflowToken")) {
						WorkflowToken obj = (WorkflowToken)list[i];		
						prop += "{dunes_uri:'" + getStringRepresentation(obj) + "',name:'" + escapeString(obj.getName()) + "',state:'" + escapeString(obj.getGlobalState()) + "',startDate:'" + TimeHelper.formatDate(obj.getStartDate()) + "',endDate:'" +  TimeHelper.formatDate(obj.getEndDate()) + "',currentItemName:'" + escapeString(obj.getCurrentItemDisplayName()) + "',userOwner:'" + escapeString(obj.getRunningUserName()) + "',businessState:'" + escapeString(obj.getBusinessState()) + "'}";
					
					} else if (type.equals("Policy")) {
						Policy obj = (Policy)list[i];
						prop += "{dunes_uri:'" + getStringRepresentation(obj) + "',name:'" + escapeString(obj.getName()) + "',state:'" + escapeString(obj.getState()) + "',owner:'" + escapeString(obj.getRunningUserName()) + "'}";				
		
					} else if (list[i] instanceof ScriptModuleCategory) {
						prop += "{dunes_uri:'" + getStringRepresentation((ScriptModuleCategory)list[i]) + "',name:'" + escapeString(((ScriptModuleCategory)list[i]).getName()) + "'}";
					} else if (list[i] instanceof WorkflowCategory) {
						prop += "{dunes_uri:'" + getStringRepresentation((WorkflowCategory)list[i]) + "',name:'" + escapeString(((WorkflowCategory)list[i]).getName()) + "'}";
					} else if (list[i] instanceof ScriptModule) {
						prop += "{dunes_uri:'" + getStringRepresentation((ScriptModule)list[i]) + "',name:'" + escapeString(((ScriptModule)list[i]).getName()) + "',version:'" + escapeString(((ScriptModule)list[i]).getVersion()) + "',resultType:'" + escapeString(((ScriptModule)list[i]).getResultType()) + "',module:'" + escapeString(((ScriptModule)list[i]).getScriptModuleCategory().getName()) + "'}";
					} else if (list[i] instanceof ch.dunes.model.pkg.Package) {
						prop += "{dunes_uri:'"+ getStringRepresentation((ch.dunes.model.pkg.Package)list[i]) +"',name:'"+escapeString(((ch.dunes.model.pkg.Package)list[i]).getName()) + "'}";
					} else if (list[i] instanceof AuthorizationElement) {
						prop += "{dunes_uri:'"+ getStringRepresentation((AuthorizationElement)list[i]) +"',name:'"+escapeString(((AuthorizationElement)list[i]).getName()) + "'}";
					} else if (list[i] instanceof ResourceElement) {
						prop += "{dunes_uri:'"+ getStringRepresentation((ResourceElement)list[i]) +"',name:'"+escapeString(((ResourceElement)list[i]).getName()) + "'}";
					} else if (list[i] instanceof ConfigurationElement) {
						prop += "{dunes_uri:'"+ getStringRepresentation((ConfigurationElement)list[i]) +"',name:'"+escapeString(((ConfigurationElement)list[i]).getName()) + "'}";
					} else if (list[i] instanceof PolicyGeneric) {
						prop += "{dunes_uri:'"+ getStringRepresentation((PolicyGeneric)list[i]) +"',name:'"+escapeString(((PolicyGeneric)list[i]).getName()) + "'}";
					} else if (list[i] instanceof PolicyTemplate) {
						prop += "{dunes_uri:'"+ getStringRepresentation((PolicyTemplate)list[i]) +"',name:'"+escapeString(((PolicyTemplate)list[i]).getName()) + "'}";
					} else if (list[i] instanceof WebView) {
						prop += "{dunes_uri:'"+ getStringRepresentation((WebView)list[i]) +"',name:'"+escapeString(((WebView)list[i]).getName()) + "'}";
					} else if (list[i] instanceof ServerDunesObject) {
						prop += "{dunes_uri:'" + getStringRepresentation((ServerDunesObject)list[i]) + "',name:'" + escapeString(((ServerDunesObject)list[i]).getDisplayName()) + "'}";
					} else if (list[i] instanceof ch.dunes.model.pkg.Package) {
						prop += "{dunes_uri:'" + getStringRepresentation((ch.dunes.model.pkg.Package)list[i]) + "',name:'" + escapeString(((ch.dunes.model.pkg.Package)list[i]).getName()) + "'}";
						
					} else if(list[i] instanceof PolicyTemplateCategory){
						prop += "{dunes_uri:'" + getStringRepresentation((PolicyTemplateCategory)list[i]) + "',name:'" + escapeString(((PolicyTemplateCategory)list[i]).getName()) + "'}";
					} else if(list[i] instanceof AuthorizationReference){
						prop += "{dunes_uri:'" + getStringRepresentation((AuthorizationReference)list[i]) + "',name:'" + escapeString(((AuthorizationReference)list[i]).getRelationName()) + "'}";
					} else if(list[i] instanceof ResourceElementCategory){
						prop += "{dunes_uri:'" + getStringRepresentation((ResourceElementCategory)list[i]) + "',name:'" + escapeString(((ResourceElementCategory)list[i]).getName()) + "'}";
					} else if(list[i] instanceof ConfigurationElementCategory){
						prop += "{dunes_uri:'" + getStringRepresentation((ConfigurationElementCategory)list[i]) + "',name:'" + escapeString(((ConfigurationElementCategory)list[i]).getName()) + "'}";
					} else {
						DunesObject obj = (DunesObject)list[i];
						prop += "{dunes_uri:'" + getStringRepresentation(obj) + "',name:'" + escapeString(obj.getDunesObjectName()) + "'}";
					}
					// Elements are comma-separated, with no comma after the last one.
					if (i != list.length-1) {
						prop += ",";
					}
				}
				// The trailing comma makes room for the size sentinel; an empty list produces only
				// the sentinel.
				if (list.length > 0) {
					prop +=",";
				}
			}
		}
		catch( Exception e) { 
			// Any exception while building, such as a failed cast, replaces the size message, but
			// the entries already appended to prop stay in the output.
			setSize("Nothing found.");
		}
		// The sentinel is appended in every case, including a null list or a failure, so the
		// client always finds the size under dunes_uri 'zzzTableSize'.
		prop += "{dunes_uri:'zzzTableSize',size:'"+getSize()+"'}";
		jasonText = "[" + prop + "]";
		return jasonText;
	}
	
	public Object[] getFinderAttributeForType(){
		
		FinderAttribute[] finderAttributes = new FinderAttribute[0];
		IVSOFactoryClient factory = null;
		String type = getType();
		if (type.startsWith("Array/")) {
			type = type.substring("Array/".length(), type.length());
		}
		
		// "X:Cursor:Y" splits into "X:" and "Y" and becomes "X:Y"; only the first two pieces are
		// kept.
		if(type.indexOf("Cursor:") != -1){
			String[] types = type.split("Cursor:");
			type = types[0] + types[1];
		}
		
		// If any of the four exceptions occurs, finderAttributes stays the empty array, so the
		// result is empty and getJasonText emits only dunes_uri for plugin elements.
		try {
			factory = (IVSOFactoryClient)WebVisitor.getWebVisitor( getRequestCycle() ).getUserFactory();
			finderAttributes = factory.getAttributesForType(type);
		} 
		catch (RemoteException e) {
			log.debug("Error when trying to get the factory", e);
		} 
		catch (SDKNoSuchTypeException e) {
			log.debug("Error with the type of the parameter", e);
		} 
		catch (DunesServerException e) {			
			log.debug("Error when trying to get the factory", e);
		} 
		catch (FactoryException e) {
			log.debug("Error when trying to get the factory", e);
		} 
		
		Vector<FinderAttribute> attributeTable = new Vector<FinderAttribute>();
		Vector<FinderAttribute> detailAttributeTable = new Vector<FinderAttribute>();
		for (int i = 0; i < finderAttributes.length; i++) 
		{
			FinderAttribute fa = finderAttributes[i];
			if ((fa.isShowInDescription()) && (fa.getType() == 0)) {
				detailAttributeTable.add(fa);
			}
			if (fa.isShowInTable()) {
				attributeTable.add(fa);
			}
		}
		// Only attributes flagged isShowInTable are returned, in server order, as Object[], so
		// callers cast each back to FinderAttribute.
		return attributeTable.toArray();		
	}
	
	
	/**
	 * This method gets the list of items matching the given search text.
	 * @param String item
	 */
	public void searchItem(String item) {
		
		String type = getType();
		if( type.startsWith("Array/") ) {
			type = type.substring("Array/".length(), type.length());
		}

		DunesQueryResult dunesQueryResult = null;

		try {
			IVSOFactoryClient vsofactory = getWebVisitor().getUserFactory();
			
			// Built-in types use a name-like query; "Action" and "Module" map to ScriptModule and
			// ScriptModuleCategory, WorkflowToken matches on title, LDAP types use an LDAP query,
			// ':' types go to the plugin finder, and any other type name is passed to findForQuery
			// unchanged.
			if (type.equals("Task")) {
				dunesQueryResult = vsofactory.findForQuery("Task", computeQuery(item));
			}
			else if (type.equals("LdapGroup")) {				
				dunesQueryResult = vsofactory.searchLdapElements(computeQueryLdap(item));
			}
			else if (type.equals("LdapUser")) {				
				// With null or "" the LDAP pattern becomes "*" either way, so all users are
				// requested up to the fetch size.
				if (item == null) {
					item = "";
				}
				dunesQueryResult = vsofactory.searchLdapElements(computeQueryLdap(item));
			}
			else if (type.equals("Policy")) {
				dunesQueryResult = vsofactory.findForQuery("Policy", computeQuery(item));
			}
			else if (type.equals("Workflow")) {
				dunesQueryResult = vsofactory.findForQuery("Workflow", computeQuery(item));
			}
			else if (type.equals("Action")) {
				dunesQueryResult = vsofactory.findForQuery("ScriptModule", computeQuery(item));
			}
			else if (type.equals("Module"))	{
				dunesQueryResult = vsofactory.findForQuery("ScriptModuleCategory", computeQuery(item));
			}			
			else if (type.equals("WorkflowToken")) {
				dunesQueryResult = vsofactory.findForQuery("WorkflowToken", computeQueryForWorkflowToken(item));
			}
			else if (type.indexOf(":") != -1) {
				if( item == null ) {
					item = "";
				}
				dunesQueryResult = findElements(computeQueryPlugin(item));
			}
			else {
				dunesQueryResult = vsofactory.findForQuery(type, computeQuery(item));
			}
		} catch (Exception e) {
			// Any failure leaves dunesQueryResult null and is handled by the check below.
			log.error("Error when trying to get the factory or on findForQuery() call", e);
		}

		if (dunesQueryResult == null) {
			log.debug("Error when trying to get elements");
			// On a failed search, searchObjectList keeps its previous contents and only the size
			// message changes.
			setSize("Error while loading");
			return;
		}
		
		Object[] arrayOfPossible = null;
		// A predefined enumeration on the parameter replaces the query result as the candidate
		// set.
		if( getParameter().hasPredefinedEnumeration() ) {
			arrayOfPossible = getParameter().getPredefinedEnumeration();
		}
		
		// Apply the first SDK expression type qualifier as a filter
		if( getTypeQualifierValue() != null ) {
			Iterator i = getTypeQualifierValue().iterator();
			while( i.hasNext() ) {
				TypeQualifierValue tqv = (TypeQualifierValue)i.next();
				if( tqv.getTypeQualifier() instanceof TQSDKExpression ) {
					// filter on sdk expressions
					try {
						// The comparison object is created once and reused; setThis must be called
						// for each result before computeResult evaluates the expression against
						// it.
						if( getComparison() == null ) {
							setComparison(new FinderResultComparison( getParameter().getOgnlMap(), getWebVisitor().getUserFactory() ));
						}
						String filteringExpression = tqv.getContentValue();
						Vector<Object> aO = new Vector<Object>();
						if( arrayOfPossible != null ) {
							Collections.addAll(aO, arrayOfPossible);
						}
						else {
							aO.addAll( dunesQueryResult.getElements() );						
						}
						Vector<Object> newO = new Vector<Object>();
						Iterator<Object> i2 = aO.iterator();
						while( i2.hasNext() ) {
							// Only FactoryException is caught here, so a candidate that is not a
							// FinderResult throws out of searchItem.
							FinderResult finderResult = (FinderResult)i2.next();
							getComparison().setThis( finderResult );
							if( getComparison().computeResult(filteringExpression) ) {
								newO.add( finderResult );
							}
						}
						// From here arrayOfPossible is non-null even when nothing matched, so an
						// empty filter result hides the whole query result.
						arrayOfPossible = newO.toArray();
					}
					catch (FactoryException e) {
						log.debug("Error when trying to get the factory", e);
					}
					break;
				}
			}
		}		
		
		arrayOfPossible = MakeJasonFile.removeNotFoundObjects( arrayOfPossible );
		Vector<Object> possibleValues = new Vector<Object>();
		// Plugin elements are FinderResults and are matched on getDisplayName.
		if (type.indexOf(':') != -1) {
			//plugin types
			if (arrayOfPossible != null) {
				possibleValues.clear();
				Collections.addAll(possibleValues, arrayOfPossible);
			}
			else {
				possibleValues = null;
			}
			// Without search text, the candidate set is shown if there is one; otherwise the
			// plugin query result is shown as returned.
			if (item == null || item == "") {
				item = "";
				if (possibleValues == null) {
					setSearchObjectList(dunesQueryResult.getElements());
					if (dunesQueryResult.getElements() != null) {
						setSize(createSizeField(dunesQueryResult, possibleValues));
					}
					else {
						setSize(createSizeField(dunesQueryResult, possibleValues));
					}
				}
				else {
					setSearchObjectList(possibleValues);
					setSize(createSizeField(dunesQueryResult, possibleValues));
				}
			}
			else {
				// With search text, matching is a case-insensitive substring test: item "web"
				// keeps "MyWebServer" and skips "Mail".
				List<Object> searchList = null;
				if (possibleValues == null) {
					searchList = dunesQueryResult.getElements();
				}
				else {
					searchList  = possibleValues;
				} 
				
				ArrayList<Object> list = new ArrayList<Object>();
				for(int i = 0; i < searchList.size(); i++) {
					Object o = searchList.get(i);
					
					try {
						FinderResult value = (FinderResult)o;
						String objVal = value.getDisplayName();
						if (objVal != null) {
							if (objVal.toUpperCase().indexOf(item.toUpperCase()) != -1) {
								list.add(value);
							}
						}
					}
					catch(ClassCastException e) {
						log.error("ClassCastException 1: " + e.getMessage());
					}
				}
				
				Vector<Object> listOfValue = new Vector<Object>();
				for(int i = 0; i < list.size(); i++) {
					FinderResult value = (FinderResult)searchList.get(i);
					listOfValue.add(value);
				}
				
				// listOfValue has as many entries as list, so the size message counts the matches.
				setSearchObjectList(list);
				setSize(createSizeField(dunesQueryResult, listOfValue));
			}
		
		} else {
			//just dunes object 
			if (arrayOfPossible != null) {
				possibleValues.clear();
				Collections.addAll(possibleValues, arrayOfPossible);
			}
			else {
				possibleValues = null;
			}			
			// Both alternatives require possibleValues to be null, so this branch runs whenever
			// there is no candidate set, whatever item holds, and shows the query result, which
			// was already narrowed by the query pattern.
			if ((possibleValues == null && (item == null || item == ""))  || (possibleValues == null && item != null && item != "")) {
				if (possibleValues == null) {
					setSearchObjectList(dunesQueryResult.getElements());
					if (dunesQueryResult.getElements() != null) {
						setSize( createSizeField(dunesQueryResult, possibleValues) );
					}
					else {
						// A result with null elements still reports a count of zero instead of
						// "Nothing found.".
						setSize("0 element(s) found.");
					}
				}
				else {
					 setSearchObjectList(possibleValues);
					 setSize( createSizeField(dunesQueryResult, possibleValues) );
				}
			
			} 
			else {
				if (item == null) {
					item = "";
				}
				
				// A candidate set was not narrowed by the server query, so it is filtered here by
				// a type-specific name, case-insensitively; elements of an unexpected class are
				// logged and skipped.
				ArrayList<Object> list = new ArrayList<Object>();
				for(int i = 0; i < possibleValues.size(); i++) {
					Object o = possibleValues.get(i);
					
					try {
						String objVal = null;
						if (type.equals("Task")) {
							Task value = (Task)o;		
							objVal = value.getName();
						}
						else if (type.equals("LdapGroup")) {
							LdapGroup value = (LdapGroup)o;			
							objVal = value.getCommonName();
						}
						else if (type.equals("LdapUser")) {
							LdapUser value = (LdapUser)o;		
							objVal = value.getDisplayName();
						}
						else if (type.equals("Policy")) {
							Policy value = (Policy)o;		
							objVal = value.getName();
						}
						else if (type.equals("Action")) {
							ScriptModule value = (ScriptModule)o;	
							objVal = value.getName();
						}
						else if (type.equals("Workflow")) {
							Workflow value = (Workflow)o;		
							objVal = value.getName();
						}
						else {
							DunesObject value = (DunesObject)o;					
							objVal = value.getDunesObjectName();
						}
						if (objVal != null) {
							if (objVal.toUpperCase().indexOf(item.toUpperCase()) != -1) {
								list.add(o);
							}
						}
					}
					catch(ClassCastException e) {
						log.error("ClassCastException 2: " + e.getMessage());
					}
				}
				setSearchObjectList(list);
				setSize(createSizeField(dunesQueryResult, list));
			}
		}
	}
	
	/**
	 * @param String inputText
	 * @return DunesQuery for LdapGroup or LdapUser
	 */
	protected DunesQuery computeQueryLdap(String inputText) {
		// "smi" becomes the prefix pattern "smi*"; null or empty becomes "*".
		DunesQuery result = null;
		String type = getType();
		if (type.startsWith("Array/")) {
			type = type.substring("Array/".length(), type.length());
		}
		
		// queryType is 1 for LdapGroup, 2 for LdapUser and stays 0 for any other type.
		int queryType = 0;		
		
		if (inputText != null && inputText.length() > 0) {
			inputText += "*";
		} else {
			inputText = "*";
		}
		if( type.equals("LdapGroup") ) {
			queryType = 1;
		}
		if( type.equals("LdapUser") ) {
			queryType = 2;
		}
		result = new DunesQuery( new QueryExpressionLdap(queryType, inputText), getApplcationDefaultFetchSize() );
		return result;
	}
	
	/**
	 * @param String inputText
	 * @return DunesQuery
	 */
	protected DunesQuery computeQuery(String inputText) {
		// "foo" becomes "*foo*" matched against the name field; null or empty matches every name,
		// limited by the fetch size.
		String str = null;
		if( inputText != null && inputText.length() > 0 ) {
			str = "*" + inputText + "*";
		}
		else {
			str = "*";
		}
		QueryExpressionLike like = new QueryExpressionLike("name",str);
		DunesQuery dq = new DunesQuery(like,getApplcationDefaultFetchSize());
		return dq;
	}
	
	/**
	 * @param String inputText
	 * @return DunesQuery
	 */
	protected DunesQuery computeQueryForWorkflowToken(String inputText) {
		// Same pattern rules as computeQuery, but matched against the title field.
		String str = null;
		if (inputText != null && inputText.length() > 0) {
			str = "*" + inputText + "*";
		}
		else {
			str = "*";
		}
		QueryElement exp = new QueryExpressionLike("title",str);
		DunesQuery dq = new DunesQuery(exp,getApplcationDefaultFetchSize());
		return dq;
	}
	
	/**
	 * @return long
	 */
	protected long getApplcationDefaultFetchSize() {
		// Every name-like and LDAP query asks for at most 20 elements; when more exist, the result
		// can be partial and createSizeField reports it as such.
		return 20;
	}
	
	/**
	 * Finds plugin elements matching the query
	 * @param DunesQuery query
	 */
	protected DunesQueryResult findElements(DunesQuery query) {
		
		// The type is normalized as in getFinderAttributeForType, so "Array/X:Cursor:Y" is
		// searched as "X:Y".
		String type = getType();
		if (type.startsWith("Array/")) {
			type = type.substring("Array/".length(), type.length());
		}
		
		if (type.indexOf("Cursor:") != -1) {
			String[] types = type.split("Cursor:");
			type = types[0] + types[1];
		}
		
		// The cast holds only for queries built by computeQueryPlugin, which searchItem always
		// uses on this path.
		MakeJasonFile.SDKQueryExpression eq  = (MakeJasonFile.SDKQueryExpression) query.getQueryElement();
		
		DunesQueryResult resultPlugin = null;
		try {
			IVSOFactoryClient factory = (IVSOFactoryClient)WebVisitor.getWebVisitor( getRequestCycle() ).getUserFactory();
			resultPlugin = factory.find(type,  eq.getQueryString(), ConvertorContext.REMOTE_CONTEXT);
			
		} catch (Exception e) {
			// Failures are logged at warn level and null is returned, which searchItem reports as
			// "Error while loading".
			log.warn("Error : "+e.getMessage());
		}
		return resultPlugin;
	}
	
	/**
	 * @param String inputText
	 * @return DunesQuery
	 */
	protected DunesQuery computeQueryPlugin(String inputText) {
		// The search text is passed as the plugin query string; searchItem replaces null with ""
		// before calling this.
		return new DunesQuery(new MakeJasonFile.SDKQueryExpression(inputText));
	}
	
	
	/**
	 * With 3 candidates the message is "3 element(s) found."; a partial result of 20 elements with
	 * total count 0 gives "Partial result 20 / ??.". MessageFormat formats numbers with locale
	 * grouping, so 1234 prints as "1,234" in an English locale.
	 */
	private String createSizeField( DunesQueryResult result, Collection<?> possibleValues )
	{
		String message = null;
		if( result == null ){
			message = "Error while loading";
		}
		else
		{
			if( possibleValues != null ) {
				message = MessageFormat.format("{0} element(s) found.", new Object[] {possibleValues.size()});
			}
			else {
				// The partial check applies only when there is no candidate set, since a candidate
				// count is always exact.
				if( result.isPartialResult() ) {
					int size = 0;
					if( result.getElements() != null ) {
						size = result.getElements().size();
					}
					String total = "??";
					if( result.getTotalCount() > 0 ) {
						total = ""+result.getTotalCount();
					}
					message = MessageFormat.format("Partial result {0} / {1}.", new Object[] {size, total});
				}
				else if( result != null && result.getElements() != null && result.getElements().size() > 0 ){
					message = MessageFormat.format("{0} element(s) found.", new Object[] { result.getElements().size()});
				}
				else{
					message = "Nothing found.";
				}
			}
		}
		return message;	
	}
	
}
