/*
 * Resolves the component's string value into a module description or a finder result through the
 * factory, and works out the workflows tied to it. getAssociatedWorkflows queries workflows whose
 * reference types mention the finder result's type. getDefaultValueForWorkflow walks a workflow's
 * parameter presentation and maps each parameter that asks for the caller object to this
 * component's parameter value. Lookup failures are logged and turned into null or empty results
 * rather than thrown.
 */
package ch.dunes.web.webview.components;

import ch.dunes.model.presentation.ParameterPresentation;
import ch.dunes.model.presentation.PresentationElement;
import ch.dunes.model.presentation.PresentationGroup;
import ch.dunes.model.presentation.PresentationParameter;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.sdk.SDKFinderException;
import ch.dunes.model.sdk.SDKNoSuchTypeException;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.qualifier.TQCallerParameter;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryExpressionLike;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.web.FactoryException;
import ch.dunes.web.webview.WebObject;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class InventoryAction extends WebObjectComponent {
	
	private static Logger log = LoggerFactory.getLogger(InventoryAction.class);
	
	public abstract Workflow getWorkflow();
	
	public abstract void setWorkflow(Workflow workflow);
	
	@Override
	public Object convertFromTypeToObject() {
		
		FinderResult finderResult = null;
		
		String finderResultId = getStringValue();
		
		// The literal id 'moduleInfo' switches to a module lookup, where getType() is matched
		// against module names instead of being used as an object type.
		if(finderResultId.equals("moduleInfo")) {
			
			ModuleInfo moduleInfo = null;
			
			try {
				ModuleInfo[] infos = null;
				infos = getFactory().getAllModuleInfo();
				
				// The first module whose name matches is returned. No match, or any exception from
				// the factory, yields null.
				for(ModuleInfo info : infos) {
					if(info.getModuleName().equals(getType())) {
						moduleInfo = info;
						return moduleInfo;
					}
				}
			}
			catch(Exception e) {
				log.warn("Error : " + e.getMessage());
				moduleInfo = null;
			}
			return moduleInfo;
		}
		
		else {
			try {
				// Each checked failure is logged at debug level only, so a missing type or object
				// gives null without an error.
				finderResult = (FinderResult)getFactory().findForId(getType(), finderResultId, ConvertorContext.REMOTE_CONTEXT);
			} 
			catch (RemoteException e) {
				log.debug("Error when trying to get the factory", e);
			} 
			catch (DunesServerException e) {
				log.debug("Error when trying to get the factory", e);
			} 
			catch (FactoryException e) {
				log.debug("Error when trying to get the factory", e);
			} 
			catch (SDKNoSuchTypeException e) {
				log.debug("The type : " + getType() + " dosen't exist.", e);
			} 
			catch (SDKFinderException e) {
				log.debug("Error when trying to get the SDK Object", e);
			}
	
			if(finderResult != null) { 					
				return finderResult;
			}
			else {
				return null;
			}			
		}		
	}
	
	public Collection<Workflow> getAssociatedWorkflows(WebObject dataObject) {

		FinderResult finderResult = null;
		try {
			// If the factory cannot be obtained, finderResult stays null and an empty collection
			// is returned.
			finderResult = dataObject.getFinderResult(getFactory());
		} catch (FactoryException e) {
			log.debug("Error when trying to get the factory", e);
		}
		
		if (finderResult == null) {
			return new Vector<Workflow>();
		}
		// For example, type 'Host' gives the pattern '*(Host)*', matched with a like query against
		// each workflow's 'referenceTypes'.
		String typeValue = "*("+finderResult.getType()+")*";
		QueryExpressionLike queryExp = new QueryExpressionLike("referenceTypes", typeValue);
		
		DunesQueryResult result = null;
		try {
			result = getFactory().findForQuery("Workflow", new DunesQuery(queryExp));
		} catch (Exception e) {
			log.debug("Error : " + e.getMessage(), e);
		}
		
		// A failed query leaves result null, so an empty collection is returned.
		if (result == null) {
			return new Vector<Workflow>();
		}
		List elements = result.getElements();
	    
		Collection<Workflow> workflows = null;
		try {  
			// The query's element list is returned itself as the workflow collection, without
			// copying or checking element types.
			workflows = elements;
		} catch(Exception e) {
			workflows = null;	
		}
		
		return workflows;
	}
	
	/**
	 * getObject() must be a FinderResult, because its type selects which presentation parameters
	 * receive a default. The presentation is synchronized with the workflow parameters before its
	 * elements are read.
	 */
	public HashMap getDefaultValueForWorkflow(Workflow workflow) {
		
		FinderResult finderResult = (FinderResult)getObject();
		String type = finderResult.getType();
		HashMap map = new HashMap();
		
		workflow.getWorkflowItems();
		ParameterPresentation presentation = workflow.getPresentation();
        Vector parameters = (Vector)workflow.getParameters();
        presentation.synchronizeWithParameterList(parameters);
        
        List<PresentationElement> elements = presentation.getElements();
        getDefaultValuesList(elements, type, map);

		return map;
	}
	
	/**
	 * Recurses into presentation groups and fills the given map in place, which is also the return
	 * value. Any non-group element is cast to PresentationParameter. A parameter gets an entry
	 * only when its presentation type equals the given type and it has a caller-parameter
	 * qualifier. Several such qualifiers rewrite the same key.
	 */
	public HashMap getDefaultValuesList(List<PresentationElement> elements, String type, HashMap map) {

		for(PresentationElement element : elements) {
            if(element instanceof PresentationGroup) {
                PresentationGroup group = (PresentationGroup)element;
                List<PresentationElement> groupElements = group.getElements();
                getDefaultValuesList(groupElements, type, map);
            }
            else {
                PresentationParameter presentationParam = (PresentationParameter)element;
                if(presentationParam.getPresentationType().equals(type)) {
                     
                	Vector<TypeQualifierValue> typeQualifierValues = presentationParam.getTypeQualifierValues();
                	if(typeQualifierValues != null) {
                        for(TypeQualifierValue typeQualifierValue : typeQualifierValues) {
                            if(typeQualifierValue.getTypeQualifier() instanceof TQCallerParameter) {
                                map.put(presentationParam.getParameterName(), toParam());
                            }
                        }
                	}
                	
                }
            }
        }

		return map;
	}
}
