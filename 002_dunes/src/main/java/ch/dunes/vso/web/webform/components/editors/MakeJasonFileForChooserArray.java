/*
 * Turns an array parameter into a JSON-like array text for a chooser editor. pageBeginRender
 * copies the arrayString and cancelArrayValues request parameters into the component's abstract
 * properties, so it must run before getJasonText reads them. getJasonText splits the stored string
 * on WebformParameter.STRING_VALUES_SEPARATOR and writes one object literal per element, each with
 * a dunes_uri key. Simple types keep the raw element, SecureString values are masked, Date values
 * are formatted, and other types are fetched from the factory and described by type-specific
 * fields. For plugin types (those containing ':'), getFinderAttributeForType supplies the
 * attribute keys.
 */
package ch.dunes.vso.web.webform.components.editors;

import ch.dunes.login.ldap.LdapElement;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.StringRepresentation;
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
import ch.dunes.model.fileattachment.MimeAttachment;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.resource.ResourceElementCategory;
import ch.dunes.model.sdk.FinderAttribute;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.SDKNoSuchTypeException;
import ch.dunes.model.task.Task;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.SecureStringConvertor;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.TimeHelper;
import ch.dunes.util.UserToken;
import ch.dunes.vso.web.FactoryException;
import ch.dunes.vso.web.Util;
import ch.dunes.vso.web.webform.WebformParameter;
import ch.dunes.web.webview.WebVisitor;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Vector;

import org.apache.hivemind.ApplicationRuntimeException;
import org.apache.tapestry.event.PageEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Make jason file from array parameter.
 *
 */
public abstract class MakeJasonFileForChooserArray extends MakeJasonFileForChooser {

    /** Logger. */
    private static final Logger log = LoggerFactory.getLogger(MakeJasonFileForChooserArray.class);
    
	/**
	 * @return Returns the arrayString.
	 */
	public abstract String getArrayString();

	/**
	 * @param arrayString The arrayString to set.
	 */
	public abstract void setArrayString(String arrayString);
	
    /**
     * @return String representation of cancelated values of Array.
     */
    public abstract String getCancelArrayValues();

    /**
     * Set the String representation, of cancelated values, of Array.
     * @param cancelArrayValues The String representation of cancelated values.
     */
    public abstract void setCancelArrayValues(String cancelArrayValues);

	/**
	 * Load values from the request parameters.
	 */
	public void pageBeginRender(PageEvent event) {
		// The base class handling runs first, before this subclass reads its own request
		// parameters.
		super.pageBeginRender(event);
		
		/*
		 * Do this only if webformUuid is not null or empty.
		 */
		if (Util.getParameter("webformUuid", getRequest()) != null &&
				!"".equals(Util.getParameter("webformUuid", getRequest()))) {
			
			// An absent or empty arrayString parameter leaves the earlier property value in place
			// rather than clearing it.
			if (getRequest().getParameter("arrayString") != null &&
					!"".equals(getRequest().getParameter("arrayString"))) {
				
				String arrayString = getRequest().getParameter("arrayString");
				setArrayString(arrayString);
			}
		
			// The cancelArrayValues parameter follows the same rule: only a non-empty value
			// replaces the stored one.
			if (getRequest().getParameter("cancelArrayValues") != null &&
					!"".equals(getRequest().getParameter("cancelArrayValues"))) {
				
				String cancelArrayValues = getRequest().getParameter("cancelArrayValues");
				setCancelArrayValues(cancelArrayValues);
			}
		
		}
	}	
	
	/**
	 * @see ch.dunes.vso.web.webform.components.editors.MakeJasonFileForChooser#getJasonText()
	 */
	public String getJasonText() {
	    // String.split takes a regular expression, so this separator is read as a pattern, not as
	    // literal text.
	    String separator = WebformParameter.STRING_VALUES_SEPARATOR;
		String jasonText = null;
		String prop = "";
           // "".equals(null) is false, so calling equals before the null test cannot throw. A null
           // or empty array string skips the loop, and the method returns "[]".
           if ((!"".equals(getArrayString())) && (getArrayString() != null)) {
            		
		    // String.split drops trailing empty strings, so a trailing separator adds no element.
		    // An empty string between two separators still becomes an element.
		    Object[] list = getArrayString().split(separator);
		    // The same type applies to every element, because the parameter's type names the whole
		    // array.
		    String type = getType();
		    
            // we remove the possible label "array"
            if (type.startsWith("Array/")) {
        		// Removing the prefix turns "Array/Workflow" into "Workflow", so the comparisons
        		// below match the element type.
        		type = type.substring("Array/".length(),type.length());
            }
            
		    // Each iteration appends one object literal to prop. The comma step at the end of the
		    // loop body separates it from the next one.
		    for (int i=0; i<list.length; i++) {
			
		        // prem case everything is in the dunes_uri
		        if ((type.equalsIgnoreCase("boolean")) ||
		        	(type.equalsIgnoreCase("number")) ||
		        	(type.equalsIgnoreCase("string")) ||
		        	(type.equalsIgnoreCase("Text")) ||
		        	(type.equalsIgnoreCase("Regexp"))) {
		        	
		        	// For these types the element text itself is the value, so it is written as
		        	// dunes_uri with no further fields.
		        	prop += "{dunes_uri:'" + escapeString((String) list[i]) + "'}";
                    
                // secure string
                } else if(type.equals("SecureString")) {
                    
                    // gets secureString parameter value and converts it to String
                    String obj = (String)list[i];
            			        
                    // A null element and the "__NULL__" marker both fall to the else branch and
                    // become an empty string, which masks to an empty value.
                    if (obj != null && !obj.equals("__NULL__")) {
                        // The element holds the encoded form. SecureStringConvertor.toObject turns
                        // it back into the plain string so its length can be measured.
                        SecureStringConvertor converter = new SecureStringConvertor();
                        try {
                            // If conversion fails, the error is logged and the value becomes "".
                            // The element is still written, with an empty mask.
                            obj = (String) converter.toObject(obj, null, null);
                        } catch(Exception e) {
                			// Only the exception message is logged, with no stack trace.
                			log.error(e.getMessage());
                			
                			// if there is an error we set the value to an empty string
            				obj = "";
                        }
                    } 
                    
                    // if obj =null, we convert to empty string
                    else
                    	obj = "";
                    
        			// obfuscation: * instead of real secure string
        			String callRawValue = "";
        			// The loop writes one asterisk per character of the decoded value, so a
        			// 6-character secret shows as "******".
        			for(int j=0;j<obj.length();j++)
        				callRawValue += "*";
        			
                    // dunes_uri carries the encoded element unchanged, apart from escapeString.
                    // The plain value appears only as asterisks.
                    prop += "{dunes_uri:'" + escapeString((String) list[i]) + "',value:'" + callRawValue + "'}";
                    
                // date case
                } 
                else if (type.equalsIgnoreCase("Date")) {
                    
                    // retrieve long
                    Long timeLong = Long.parseLong((String) list[i]);
                    
                    // construction Date with long
                    Date o = new Date(timeLong);
                    
                    // The element is read as milliseconds since the epoch, so "0" gives new
                    // Date(0). The value is rendered by Date.toString in the JVM's default time
                    // zone. Non-numeric text throws NumberFormatException from Long.parseLong,
                    // which is not caught here.
                    prop += "{dunes_uri:'" + escapeString((String) list[i]) + "',value:'" + o.toString() + "'}";
                    
                } else {
                    
                    // Both variables are reset for each element. The object is filled only when
                    // the string representation resolves.
                    Object object = null;
                    String errMsg = null;
                    // Each failure below is rethrown as ApplicationRuntimeException. One element
                    // that cannot be resolved therefore aborts the whole text instead of being
                    // skipped.
                    try {
                        // gets the object corresponding to a StringRepresentation
                        StringRepresentation rep = StringRepresentation.getFromUrlParameter((String)list[i]);
                        // The element is parsed as a URL-form string representation and fetched
                        // through the visitor's factory in Remote convertor mode.
                        object = rep.fetchObjectValue(getWebVisitor().getFactory(), new ConvertorContext(ConvertorContext.Mode.Remote));
                    } catch (FactoryException e) {
                        errMsg = "Error when trying to get the factory";
                        log.error(errMsg);
                        throw new ApplicationRuntimeException(errMsg);
                    } catch (UnsupportedTypeException e) {
                        errMsg = "Component error: Impossible to retrieve object with " + (String) list[i];
                        log.error(errMsg);
                        throw new ApplicationRuntimeException(errMsg);
                    } catch (ConvertorException e) {
                        errMsg = "Component error: Impossible to convert object with " + (String) list[i];
                        log.error(errMsg);
                        throw new ApplicationRuntimeException(errMsg);
                    }

                    
        			// LDAP case
                    if (type.equals("LdapGroup") || type.equals("LdapUser")) {
                        // Both LDAP types are cast to LdapElement. The name comes from the common
                        // name, and the distinguished name is added as dn.
                        LdapElement obj = (LdapElement) object;
                        prop += "{dunes_uri:'" + getStringRepresentation(obj) + "',name:'" + escapeString(obj.getCommonName()) + 
                                "',description:'" + escapeString(obj.getDisplayInfo()) + "',dn:'" + escapeString(obj.getDn()) + "'}";
                        
        			    // for the "external" type
                    } else if (type.indexOf(":") != -1) { 
				    	
				      // Types containing ':' are plugin types. Their fields are built from finder
				      // attributes rather than fixed properties.
				      String finderResultProp = "";
					  	if (object instanceof FinderResult) {
							FinderResult obj = (FinderResult) object;
							
							// The attribute lookup is called again for every element, so each
							// element repeats the factory request.
							Object[] finderAttributeList = getFinderAttributeForType();
				               
							// prem case every object in the object has a dunes_uri property
							finderResultProp += "dunes_uri:'" + getStringRepresentation(obj) + "'";
							
							// The comma follows dunes_uri only when at least one attribute follows
							// it. With no attributes the literal is just {dunes_uri:'...'}.
							if ( finderAttributeList.length > 0) {
								finderResultProp += ",";
							}
							
							// Attribute keys are quoted, and the values are read from the result's
							// properties by attribute name. With attributes name and id, the
							// output is {dunes_uri:'u','name':'n','id':'i'}.
							for (int j=0; j<finderAttributeList.length; j++) {
								FinderAttribute fa = (FinderAttribute)finderAttributeList[j];
								String name = fa.getName();
								String value = obj.getProperties().getProperty(fa.getName());
								finderResultProp += "'" + name + "':'" + escapeString(value) + "'";
								
								// No comma is written after the last attribute, so the literal
								// stays well formed.
								if (j != finderAttributeList.length-1) {
									finderResultProp += ",";
								}
							}
			
							prop += "{" + finderResultProp + "}";
						}
					  	else {
					  		// An object that is not a FinderResult is logged and written to
					  		// nothing.
					  		log.warn("Unexpected object type found '{}' while converting to jason! Won't be included in the content!", object);
					  		// continue skips the rest of the loop body, including the comma step
					  		// at the end.
					  		continue;
					  	}
					  	
				    } 
				    
				    // for every specific object type
                    else if (type.equals("Task")) {
				    	
                    	// The task state is written as-is, without escapeString. Both dates go
                    	// through TimeHelper.formatDate.
                    	Task obj = (Task) object;
                    	prop += "{dunes_uri:'" + getStringRepresentation(obj) + "',name:'" + escapeString(obj.getName()) +
                                "',state:'" + obj.getState() + "',lastExecution:'" + TimeHelper.formatDate(obj.getLastExecutionDate()) +
                                "',nextExecution:'" + TimeHelper.formatDate(obj.getExecutionDate()) + "'}";
						
                    } else if (type.equals("Credential")) {
                    	
						// For a credential, only the user name is shown.
						UserToken obj = (UserToken) object;
						prop += "{dunes_uri:'" + getStringRepresentation(obj) + "',name:'" + escapeString(obj.getUserName())+"'}";

                    } else if (type.equals("MimeAttachment")) {
                    	
						// The name combines the file name and the MIME type, so "a.pdf" with
						// "application/pdf" shows as "a.pdf (application/pdf)".
						MimeAttachment obj = (MimeAttachment) object;
						prop += "{dunes_uri:'" + getStringRepresentation(obj) + "',name:'" + escapeString(obj.getName()+ " (" + obj.getMimeType() + ")")+"'}";
						
                    } else if (type.equals("Workflow")) {
                       
                    	// Version and category path let the chooser tell apart workflows that
                    	// share a name.
                    	Workflow obj = (Workflow) object;
                    	prop += "{dunes_uri:'" + getStringRepresentation(obj) + "',name:'" + escapeString(obj.getName()) + 
                                "',version:'" + escapeString(obj.getVersion()) + "',category:'" + escapeString(obj.getCategoryPath()) + "'}";
                        
                    } else if (type.equals("WorkflowToken")) {
                       
                    	// The token fields expose state, timing, current item, running user and
                    	// business state. Only the two dates skip escapeString.
                    	WorkflowToken obj = (WorkflowToken) object;
                    	prop += "{dunes_uri:'" + getStringRepresentation(obj) + "',name:'" + escapeString(obj.getName()) + 
                                "',state:'" + escapeString(obj.getGlobalState()) + 
                                "',startDate:'" + TimeHelper.formatDate(obj.getStartDate())+"'" +
                                ",endDate:'" + TimeHelper.formatDate(obj.getEndDate())+"'" +
                                ",currentItemName:'" + escapeString(obj.getCurrentItemDisplayName())+"'" +
                                ",userOwner:'" + escapeString(obj.getRunningUserName())+"'" +
                                ",businessState:'" + escapeString(obj.getBusinessState())+"'}";
                        
                    } else if (type.equals("Policy")) {
                       
                    	// The running user's name is written under the key owner.
                    	Policy obj = (Policy) object;
                    	prop += "{dunes_uri:'" + getStringRepresentation(obj) + "',name:'" + escapeString(obj.getName()) +
                        "',state:'" + escapeString(obj.getState()) +
                        "',owner:'" + escapeString(obj.getRunningUserName())+"'}";
                    	
					/* Scripting module category.
					 */
                    } else if (object instanceof ScriptModuleCategory) {
                     	
                      	// From here on, branches are chosen by instanceof rather than by type
                      	// name. The first test that matches wins, so an object that passes several
                      	// tests gets the earliest branch's output.
                      	prop += "{dunes_uri:'" + getStringRepresentation((ScriptModuleCategory)object) + 
                      	"',name:'" + escapeString(((ScriptModuleCategory)object).getName())+"'}";
                    	 	
					/* Workflow category.
					 */
                    } else if (object instanceof WorkflowCategory) {
                    	
                      	prop += "{dunes_uri:'" + getStringRepresentation((WorkflowCategory)object) + 
                      	"',name:'" + escapeString(((WorkflowCategory)object).getName())+"'}";
                             	
                    // scripting module
                    } else if (object instanceof ScriptModule) {
                 	
                      	// The module value comes from the script module's category name, which
                      	// adds a second remote-model call per element.
                      	prop += "{dunes_uri:'" + getStringRepresentation((ScriptModule)object) + 
                      	"',name:'" + escapeString(((ScriptModule)object).getName()) + 
                      			"',version:'" + escapeString(((ScriptModule) object).getVersion())+"'" +
                      					",resultType:'" + escapeString(((ScriptModule) object).getResultType())+"'" +
                      							",module:'" + escapeString(((ScriptModule)object).getScriptModuleCategory().getName())+"'}";
                        	 	                
                    // package
                    } else if (object instanceof ch.dunes.model.pkg.Package) {
                        
                      	prop += "{dunes_uri:'" + getStringRepresentation((ch.dunes.model.pkg.Package)object) + 
                      	"',name:'" + escapeString(((ch.dunes.model.pkg.Package)object).getName())+"'}";
                             	
                    // authorization element
                    } else if (object instanceof AuthorizationElement) {
                        
                     	prop += "{dunes_uri:'" + getStringRepresentation((AuthorizationElement)object) + 
                      	"',name:'" + escapeString(((AuthorizationElement)object).getName())+"'}";
                             	
                    // resource element
                    } else if (object instanceof ResourceElement) {
                 	
                      	prop += "{dunes_uri:'" + getStringRepresentation((ResourceElement)object) +
                      	"',name:'" + escapeString(((ResourceElement)object).getName())+"'}";
                             	
                    // configuration element
                    } else if (object instanceof ConfigurationElement) {
                 	
                      	prop += "{dunes_uri:'" + getStringRepresentation((ConfigurationElement)object) +
                      	"',name:'" + escapeString(((ConfigurationElement)object).getName())+"'}";
                             	
                    // policy
                    } else if (object instanceof PolicyGeneric) {
                 	
                      	prop += "{dunes_uri:'" + getStringRepresentation((PolicyGeneric)object) +
                      	"',name:'" + escapeString(((PolicyGeneric)object).getName())+"'}";
                             	
                    // policy template
                    } else if (object instanceof PolicyTemplate) {
                       
                      	prop += "{dunes_uri:'" + getStringRepresentation((PolicyTemplate)object) +
                      	"',name:'" + escapeString(((PolicyTemplate)object).getName())+"'}";
                             	
                    // webviews
                    } else if (object instanceof WebView) {
                       
                      	prop += "{dunes_uri:'" + getStringRepresentation((WebView)object) +
                      	"',name:'" + escapeString(((WebView)object).getName())+"'}";
                             	
                    // specific for generic type
                    } else if (object instanceof ServerDunesObject) {
                 	
                      	// Objects of this class are named by getDisplayName instead of getName.
                      	prop += "{dunes_uri:'" + getStringRepresentation((ServerDunesObject)object) +
                      	"',name:'" + escapeString(((ServerDunesObject)object).getDisplayName())+"'}";
                             	
                    // specific for package type
                    } else if (object instanceof ch.dunes.model.pkg.Package) {
                 	
                      	prop += "{dunes_uri:'" + getStringRepresentation((ch.dunes.model.pkg.Package)object) +
                      	"',name:'" + escapeString(((ch.dunes.model.pkg.Package)object).getName())+"'}";
                             	
                    // specific for policyTemplateCategory type
                    } else if (object instanceof PolicyTemplateCategory) {
                 	
                      	prop += "{dunes_uri:'" + getStringRepresentation((PolicyTemplateCategory)object) +
                      	"',name:'" + escapeString(((PolicyTemplateCategory)object).getName())+"'}";
                             	
                    // authorization reference
                    } else if (object instanceof AuthorizationReference) {
                 	
                      	// An authorization reference is labelled by its relation name.
                      	prop += "{dunes_uri:'" + getStringRepresentation((AuthorizationReference)object) +
                      	"',name:'" + escapeString(((AuthorizationReference)object).getRelationName())+"'}";
                             	
                    // resource category
                    } else if (object instanceof ResourceElementCategory) {
                       
                      	prop += "{dunes_uri:'" + getStringRepresentation((ResourceElementCategory)object) +
                      	"',name:'" + escapeString(((ResourceElementCategory)object).getName())+"'}";
                             	
                    // configuration category
                    } else if (object instanceof ConfigurationElementCategory) {
                       
                      	prop += "{dunes_uri:'" + getStringRepresentation((ConfigurationElementCategory)object) +
                      	"',name:'" + escapeString(((ConfigurationElementCategory)object).getName())+"'}";
                             	
                    // Unknown
                    } else {

                    	// This is the default way to display an object.
                    	DunesObject obj = (DunesObject) object;
                    	// This is the fallback when no earlier test matched. The cast throws
                    	// ClassCastException if the object is not a DunesObject.
                    	prop += "{dunes_uri:'" + getStringRepresentation(obj) + "',name:'" + escapeString(obj.getDunesObjectName()) + "'}";
						
                    }
                    
                }
				// Separators are written only between positions, so two elements give
				// "{...},{...}" with no trailing comma.
				if (i!=list.length-1) {
					prop += ",";
				}
		    }
        }

		// Brackets wrap whatever prop holds. With no elements the result is "[]".
		jasonText = "[" + prop +"]";
		
		return jasonText;
	}
	
	/**
	 * Fetches the finder attributes for the parameter's element type and returns those flagged to
	 * show in a table. Any lookup failure is logged at debug level and yields an empty array.
	 */
	public Object[] getFinderAttributeForType () {
		FinderAttribute [] finderAttributes = null;
		IVSOFactoryClient finder = null;
		Object[]finderAttributeList = null;
		
        // The prefix is stripped as in getJasonText, so "Array/mod:Type" is looked up as
        // "mod:Type".
        String type = getType();
        // we remove the possible label "array"
        if (type.startsWith("Array/")) {
    		type = type.substring("Array/".length(),type.length());
        }
		
		try {
			// The user factory is taken from the request cycle through WebVisitor. If this call
			// throws, finderAttributes stays null.
			finder = WebVisitor.getWebVisitor(getRequestCycle()).getUserFactory();
			finderAttributes = finder.getAttributesForType(type);
		} catch (RemoteException e) {
			log.debug("Error when trying to get the factory", e);
		} catch (SDKNoSuchTypeException e) {
			log.debug("Error with the type of the parameter", e);
		} catch (DunesServerException e) {
			log.debug("Error when trying to get the factory", e);
		} catch (FactoryException e) {
			log.debug("Error when trying to get the factory", e);
		}
		
        Vector<FinderAttribute> attributeTable = new Vector<FinderAttribute>();
		Vector<FinderAttribute> detailAttributeTable = new Vector<FinderAttribute>();
        // the attributes stay unknown if the lookup above failed
        if (finderAttributes != null) {
            for (int i = 0; i < finderAttributes.length; i++) {
                FinderAttribute fa = finderAttributes[i];
                // This set keeps description attributes whose type code is 0. It is separate from
                // the table list that the method returns.
                if ((fa.isShowInDescription()) && (fa.getType() == 0)) { 
			        detailAttributeTable.add(fa);
                }
                // An attribute can land in both lists. Only isShowInTable decides whether it is
                // returned.
                if (fa.isShowInTable()) {
                    attributeTable.add(fa);
                }
            }
        }

        // The result is an Object[] whose elements are FinderAttribute, in the order the factory
        // returned them, so callers cast each element back.
        finderAttributeList = attributeTable.toArray();
		
        return finderAttributeList;
	}
}
