/*
 * Resolves the component's string value into a module description or a finder result, and shows
 * that object's properties with display names. Conversion treats the id 'moduleInfo' as a module
 * lookup by getType() and any other id as a finder lookup. getNameForAttribute reads the property
 * named by the 'attribute' parameter from the finder properties. Factory and lookup failures are
 * logged and lead to null or empty results.
 */
package ch.dunes.web.webview.components;

import ch.dunes.model.sdk.FinderAttribute;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.sdk.SDKFinderException;
import ch.dunes.model.sdk.SDKNoSuchTypeException;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.web.FactoryException;

import java.rmi.RemoteException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class InventoryDetail extends WebObjectComponent {
	
	private static Logger log = LoggerFactory.getLogger(InventoryDetail.class);
	
	/**
	 * The attribute property is abstract, so the framework supplies the value that selects which
	 * finder property getNameForAttribute reads.
	 */
	@Override
	public abstract String getAttribute();
	
	public abstract void setAttribute(String attribute);
	
	@Override
	public Object convertFromTypeToObject() {
		
		FinderResult finderResult = null;
		
		String finderResultId = getStringValue();
		
		if(finderResultId.equals("moduleInfo")) {
			
			ModuleInfo moduleInfo = null;
			
			try {
				ModuleInfo[] infos = null;
				infos = getFactory().getAllModuleInfo();
				
				for(ModuleInfo info : infos) {
					// The first module whose name equals getType() is returned. No match, or any
					// exception, gives null.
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
				// Every checked failure is only logged at debug level, so a missing type or object
				// results in null.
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
	
	/**
	 * Starts from an empty Properties, so a factory failure gives an empty result instead of null.
	 */
	public Properties getFinderProperties() {
		
		Properties props = new Properties();
		try {
			props = getWebObject().getFinderResult(getFactory()).getProperties();
		} 
		catch (FactoryException e) {
			log.error("Error when trying to get the factory", e);
		}
		
		return props;
	}
	
	/**
	 * Only attributes flagged for description and of type 0 are considered. If several match the
	 * key, the last one wins.
	 */
	public String getAttributeDisplayName(String key) {
		
		FinderAttribute[] finderAttributes = null;
		String attrDisplayName = null;
		
		try {
			finderAttributes = getFactory().getAttributesForType(getWebObject().getType());
		} 
		catch (RemoteException e) {
			log.debug("Error when trying to get the factory", e);
		} 
		catch (FactoryException e) {
			log.debug("Error when trying to get the factory", e);
		} 
		catch (SDKNoSuchTypeException e) {
			log.debug("Error when trying to get the factory", e);
		} 
		catch (DunesServerException e) {
			log.debug("Error when trying to get the factory", e);
		} 
		catch (UnsupportedTypeException e) {
			log.debug("Impossible to retrieve object", e);
		} 
		catch (ConvertorException e) {
			log.debug("Impossible to convert object", e);
		}
		
		// If the attribute lookup failed, finderAttributes is still null and null is returned.
		if(finderAttributes != null) {
			for(FinderAttribute attr : finderAttributes) {
				if(attr.isShowInDescription() && attr.getType() == 0) {
					if(attr.getName().equals(key)) {
						attrDisplayName = attr.getDisplayName();
					}
				}
			}
		}
		
		return attrDisplayName;
	}
	
	public String getNameForAttribute() {
		
		// Properties.getProperty returns null when the finder has no property under that key.
		String name = getFinderProperties().getProperty(getAttribute());
		return name;
	}
}
