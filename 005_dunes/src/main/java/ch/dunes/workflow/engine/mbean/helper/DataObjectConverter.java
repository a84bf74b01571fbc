/*
 * Converts between the web-facing data objects (WorkflowData, WorkflowTokenData,
 * WorkflowTokenAttributeData, WorkflowParameterData) and the engine model objects (Workflow,
 * WorkflowToken, WorkflowTokenAttribute, Attribute and ScriptModuleParameter). Every method is
 * static and keeps no state. Each method returns null for null input. The array and collection
 * methods delegate each element to the single-object converters of the same file. Conversions are
 * partial: only ids, names, descriptions, types, values, states, dates and XML content are carried
 * across.
 */
package ch.dunes.workflow.engine.mbean.helper;

import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.webcontrol.WorkflowData;
import ch.dunes.model.webcontrol.WorkflowParameterData;
import ch.dunes.model.webcontrol.WorkflowTokenAttributeData;
import ch.dunes.model.webcontrol.WorkflowTokenData;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowContent;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.model.workflow.WorkflowTokenContent;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class DataObjectConverter {

	
	
	/**
	 * Copies id, name and description, then converts the attributes as Attribute objects and the
	 * in and out parameters as ScriptModuleParameter objects. The workflow content is given an
	 * empty XML string, so no workflow items are rebuilt from the data.
	 */
	public static Workflow convertFromData(WorkflowData wf) {
		
		if (wf != null) {
			Workflow retWf = new Workflow(wf.getId());
			retWf.setName(wf.getName());
			retWf.setDescription(wf.getDescription());
			retWf.setAttributes(convertFromData(wf.getAttributes(), true));
			retWf.setParameters(convertFromData(wf.getInParameters(), false));
			retWf.setOutParameters(convertFromData(wf.getOutParameters(), false));			
			
			WorkflowContent content = new WorkflowContent("");
			
			content.setXmlContent("");
			retWf.setWorkflowContent(content);
			
			return retWf;
		}
		return null;
	}
	
	/**
	 * Copies id, title, current item name and state, and global state, and wraps the data's XML in
	 * a new WorkflowTokenContent as attribute stacks; the workflow id and the dates are not read
	 * back.
	 */
	public static WorkflowToken convertFromData(WorkflowTokenData token) {
		if (token != null) {
			WorkflowToken retToken = new WorkflowToken(token.getId());
			retToken.setTitle(token.getTitle());
			

			retToken.setCurrentItemName(token.getCurrentItemName());
			retToken.setCurrentItemState(token.getCurrentItemState());
			retToken.setGlobalState(token.getGlobalState());
			

			WorkflowTokenContent content = new WorkflowTokenContent("");
			
			content.setXmlAttributeStacks(token.getXmlContent());
			
			retToken.setWorkflowTokenContent(content);
			
			return retToken;
		}
		return null;

	}

	/**
	 * Keeps the array's length and order, and a null element becomes a null entry; an empty array
	 * gives an empty Vector, while a null array gives null.
	 */
	public static Collection convertFromWeb(WorkflowTokenAttributeData[] atts) {
		if (atts != null) {
			Vector retAtts = new Vector(atts.length);
			for (int ii=0; ii<atts.length; ii++) {

				WorkflowTokenAttribute att = convertFromData(atts[ii]);
				retAtts.add(att);
			}
			
			return retAtts;
		}
		return null;
	}
	
	/**
	 * Only name, type and value are copied.
	 */
	public static WorkflowTokenAttribute convertFromData(WorkflowTokenAttributeData att) {
		if (att != null) {
			WorkflowTokenAttribute retAtt = new WorkflowTokenAttribute(att.getName(), att.getType());
			
			retAtt.setValue(att.getValue());
			
			return retAtt;
		}
		return null;
	}
	
	/**
	 * The flag picks the element type: true gives Attribute, false gives ScriptModuleParameter.
	 * For example, three parameters with false give a Vector of three ScriptModuleParameter
	 * objects, and a null element stays null at its position.
	 */
	public static Collection convertFromData(WorkflowParameterData[] params, boolean isAttribute) {
		if (params != null) {
			Vector retParams = new Vector(params.length);
			for (int ii=0; ii<params.length; ii++) {
				IParameter param = null;
				Object o;
				if (isAttribute)
					o = convertFromDataToAttribute(params[ii]);
				else
					o = convertFromDataToParam(params[ii]);
				
				retParams.add(o);
			}
			
			return retParams;
		}
		return null;
	}
	
	/**
	 * Only name and type are set; any other parameter properties keep their defaults.
	 */
	public static ScriptModuleParameter convertFromDataToParam(WorkflowParameterData param) {
		if (param != null) {
			
			ScriptModuleParameter retParam = new ScriptModuleParameter();
			
			
			retParam.setName(param.getName());
			retParam.setType(param.getType());
			
			return retParam;
		}
		
		return null;
	}
	
	public static Attribute convertFromDataToAttribute(WorkflowParameterData param) {
		if (param != null) {
			
			
			Attribute retParam = new Attribute(param.getName(), param.getType());
			return retParam;
		}
		
		return null;
	}

	/**
	 * The constructor receives null for the three parameter arrays, and the setters below fill
	 * them. An empty collection stays null, because convertToDataParameter returns null for it.
	 */
	public static WorkflowData convertToData(Workflow wf) {
		
		if (wf != null) {
			wf.getWorkflowItems();
			
			WorkflowData retWf = new WorkflowData(wf.getId(), wf.getName(), wf.getDescription(),
					null,null,null);

			retWf.setAttributes(convertToDataParameter(wf.getAttributes()));
			retWf.setInParameters(convertToDataParameter(wf.getParameters()));
			retWf.setOutParameters(convertToDataParameter(wf.getOutParameters()));
			
			return retWf;
		}
		return null;
	}
	
	/**
	 * The workflow id comes from the last id on the token's execution stack. Dates are sent as
	 * their toString text and are left unset when null; XML content is copied only when the token
	 * has content.
	 */
	public static WorkflowTokenData convertToWeb(WorkflowToken token) {
		if (token != null) {
			WorkflowTokenData retToken = new WorkflowTokenData();

			retToken.setId(token.getId());
			retToken.setTitle(token.getTitle());
			retToken.setWorkflowId(token.getExecutionStack().getLastStackId());
			
			retToken.setCurrentItemName(token.getCurrentItemName());
			retToken.setCurrentItemState(token.getCurrentItemState());
			retToken.setGlobalState(token.getGlobalState());

			if(token.getStartDate() != null){
					retToken.setStartDate(token.getStartDate().toString());
			}
			if(token.getEndDate() != null){
				retToken.setEndDate(token.getEndDate().toString());
			}
			
			if (token.getWorkflowTokenContent() != null)
					retToken.setXmlContent(token.getWorkflowTokenContent().getXmlAttributeStacks());
			
			return retToken;
		}
		
		return null;
	}
	
	/**
	 * A null or empty collection gives null rather than an empty array. Every element must be a
	 * WorkflowTokenAttribute, or the cast throws ClassCastException; ii places each result at its
	 * iteration position.
	 */
	public static WorkflowTokenAttributeData[] convertToDataAttribute(Collection atts) {
		
		if (atts != null && !atts.isEmpty()) {
			WorkflowTokenAttributeData[] retAtts = new WorkflowTokenAttributeData[atts.size()];
			int ii=0;
			for (Iterator iter=atts.iterator(); iter.hasNext();) {
				WorkflowTokenAttribute att = (WorkflowTokenAttribute)iter.next();
				retAtts[ii] = convertToData(att);
				
				ii++;
			}
			return retAtts;
		}
		
		return null;
	}

	public static WorkflowTokenAttributeData convertToData(WorkflowTokenAttribute att) {
		if (att != null) {
			return new WorkflowTokenAttributeData(att.getName(), att.getType(), 
					att.getValue());
		}
		return null;
	}

	/**
	 * Same contract as convertToDataAttribute, with IParameter elements and name and type only.
	 */
	public static WorkflowParameterData[] convertToDataParameter(Collection atts) {
		if (atts != null && !atts.isEmpty()) {
			WorkflowParameterData[] retAtts = new WorkflowParameterData[atts.size()];
			int ii=0;
			for (Iterator iter=atts.iterator(); iter.hasNext();) {
				IParameter att = (IParameter)iter.next();
				retAtts[ii] = convertToData(att);
				
				ii++;
			}
			return retAtts;
		}
		
		return null;
	}

	public static WorkflowParameterData convertToData(IParameter att) {
		if (att != null) {
			return new WorkflowParameterData(att.getName(), att.getType());
		}
		return null;
	}
	
}
