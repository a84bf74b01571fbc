/*
 * Wraps one WebView and caches its link values in a name-to-value map, filled once at construction
 * by fetching each link through the view's factory. Lookups first read that map. If a name is
 * missing or maps to the converter's null marker, a name with a bracket suffix such as "list[1]"
 * or "conf['key']" is resolved against the value of the name before the bracket, and the result is
 * cached. The proxy URL is read from the map after it has been filled.
 */
package ch.dunes.web.webview;

import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.connection.SharedVSOFactoryClient;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.webview.WebViewLink;
import ch.dunes.vso.web.AttributeArrayException;

import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebviewCached {

	public static final Logger log = LoggerFactory.getLogger(WebviewCached.class);

	private WebView webView;
	private HashMap<String,Object> attributes;
	
	private String proxyUrl;
	
	public String getProxyUrl() {
		return proxyUrl;
	}

	/**
	 * A null view only logs a warning and leaves every field null. Otherwise the attributes are
	 * filled before the proxy URL, because the proxy URL is read through getAttribute and needs
	 * the populated map.
	 */
	public WebviewCached(WebView webView) {
		if (webView==null) {
			log.warn("The WebView object is empty");
			return;
		}
		this.webView = webView;
		fillAttributes();
		fillProxyUrl();
	}

	/**
	 * Only a String value is kept. A missing value, or one of another type, leaves the proxy URL
	 * null, and the wrong-type case also logs a warning.
	 */
	private void fillProxyUrl() {
		log.debug("Retrive proxy url value");
		final Object attValue = getAttribute(WebviewConstants.ATTRIBUTE_proxy_url);
		if (attValue == null) {
			this.proxyUrl = null;
		} else if (attValue instanceof String) {
			this.proxyUrl = (String) attValue;
		} else {
			log.warn("The attribute '"+WebviewConstants.ATTRIBUTE_proxy_url+"' is not of type String.");
			this.proxyUrl = null;
		}

	}

	
	/**
	 * Each link is fetched with a Remote converter context and stored under its name. A link whose
	 * conversion fails gets no entry at all. That failure is logged at debug level when the
	 * factory is shared and the link type contains a colon, and at error level otherwise.
	 */
	private void fillAttributes() {
		this.attributes = new HashMap<String,Object>();
		final List<WebViewLink> items = this.webView.getWebViewLinks();
		
		final VSOFactoryClient factory = (VSOFactoryClient)this.webView.getFactory();
		for (WebViewLink item : items) {
			try {
				this.attributes.put(item.getName(), item.fetchValue(factory, new ConvertorContext(ConvertorContext.Mode.Remote)));
			} catch (ConvertorException e) {
				if (factory instanceof SharedVSOFactoryClient && item.getType().indexOf(":")>-1) {
					log.debug("Cannot convert the value of the webview attribute '"+item.getName()+"' of type " + item.getType() + " when not logged.");
				} else {
					log.error("Error when trying to convert the value of the webview attribute '"+item.getName()+"'.");
					log.debug("Error when trying to convert STACK",e);
				}
			}
		}
	}

	public WebView getWebView() {
		return webView;
	}

	public HashMap<String,Object> getAttributes() {
		return this.attributes;
	}


	/**
	 * A cached value is returned unless it is null or TypeConverter.NULL_OBJECT. A plain name
	 * without a bracket then yields null, and a malformed bracket expression also yields null
	 * instead of throwing. Any non-null resolved value is stored under the full bracketed name, so
	 * the next call hits the map.
	 */
	public Object getAttribute(String attributeName) {
		if (this.attributes.get(attributeName) != null && this.attributes.get(attributeName) != TypeConverter.NULL_OBJECT) {
			return this.attributes.get(attributeName);
		}
		try {
			final Object o = tryToRetrieveObjectFromArrayOrConfigurationAttribute(attributeName);
			if (o==null) {
				return null;
			}
			this.attributes.put(attributeName, o);
			return o;
		} catch (AttributeArrayException e) {
			return null;			
		}
	}

	/**
	 * Unlike getAttribute, any key already present counts as existing, even one whose value is
	 * null or the NULL_OBJECT marker. Resolved bracket values are cached here too.
	 */
	public boolean hasAttribute(String attributeName) {
		if (this.attributes.containsKey(attributeName)) {
			return this.attributes.containsKey(attributeName);
		}
		try {
			final Object o = tryToRetrieveObjectFromArrayOrConfigurationAttribute(attributeName);
			if (o==null) {
				return false;
			}
			this.attributes.put(attributeName, o);
			return true;
		} catch (AttributeArrayException e) {
			return false;			
		}
	}

	/**
	 * Only the first "[" and the first "]" are used, and single or double quotes inside are
	 * stripped. "conf['host']" becomes base "conf" with key "host", while "items[2]" becomes base
	 * "items" with index 2. The base is looked up through getAttribute, so it may itself be
	 * bracketed or cached.
	 */
	private Object tryToRetrieveObjectFromArrayOrConfigurationAttribute(String _attributeName) throws AttributeArrayException {
		
		if (_attributeName==null) {
			log.warn("attribute name is null");
			return null;
		}
		String attributeName = _attributeName;
		int start = attributeName.indexOf("[");
		if (start==-1) {
			return null;
		}
		String attKey = null;
		int attIndex = -1;
		final int end = attributeName.indexOf("]");
		if (end==-1) {
			log.warn("the closing ] is not present for attribute " + _attributeName);
			throw new AttributeArrayException();
		}
		String value = attributeName.substring(start+1, end);
		value = value.replaceAll("\'|\"", "");
		attributeName = attributeName.substring(0, start);
		try {
			attIndex = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			attKey = value;
			attIndex = -1;
		}
		
		final Object attValue = getAttribute(attributeName);
		// A ConfigurationElement is queried by the text key. An Object[] is indexed by the number,
		// and an index not below the array length raises AttributeArrayException.
		if (attValue instanceof ConfigurationElement) {
			try {
				ConfigurationElement el = (ConfigurationElement) attValue;
				Object confAtt = el.get(attKey);
				if (confAtt==null) {
					log.warn("The configuration attribute "+_attributeName+" is null");	
				}
				return confAtt;
			} catch (ConvertorException e) {
				log.error("Error when getting configuraton attribute "+_attributeName);
				throw new AttributeArrayException();
			}
		} else {
			if (attValue instanceof Object[]) { 
				final Object arr[] = (Object[]) attValue;
				if (arr.length>attIndex) {
					if (arr[attIndex]==null) {
						log.warn("The attribute "+_attributeName+" value is null");
						return null;
					} else {
						return arr[attIndex];
					}
				} else {
					log.warn("The attribute "+_attributeName+" has an index bigger than the length of the array");
					throw new AttributeArrayException();
				}
			} 
		}
		// Any other base value is returned as it is, whatever the bracket contained.
		if (attValue==null) {
			log.warn("The attribute "+_attributeName+" is null");				
		}
		return attValue;
	}

}
