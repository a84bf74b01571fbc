/*
 * Builds the URLs that a webview page uses to include stylesheets and scripts. A URL comes from
 * the page attribute named by the 'attribute' parameter when the page has that attribute;
 * otherwise it comes from 'src' or 'href'. Plain paths are expanded under the webview URL, and a
 * version query string from the resources connector is added. Resource elements become '.att' URLs
 * that carry the resource version plus an index or key. checkParameters runs first in both public
 * getters, so a tag with none of the three parameters fails before any lookup.
 */
package ch.dunes.web.webview.components;

import ch.dunes.model.Attribute;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.web.webview.WebviewComponent;
import ch.dunes.web.webview.WebviewHelper;
import ch.dunes.web.webview.engine.FileSystemResourcesConnector;
import ch.dunes.web.webview.engine.IResourcesConnector;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.hivemind.ApplicationRuntimeException;
import org.apache.tapestry.annotations.Parameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Include extends WebviewComponent {
    private static final Logger log = LoggerFactory.getLogger(Include.class);

    public abstract String getSrc();
    public abstract String getHref();

    /**
     * 'src' takes precedence over 'href'. When neither is set, the error says the named attribute
     * is missing if 'attribute' was given, because the caller only reaches here after the page
     * lacked it. An empty value is rejected after the choice, so an empty 'src' is not replaced by
     * a set 'href'.
     */
    private String getSrcOrHref() {
        String value = null;

        if (getSrc() != null) {
            value = getSrc();
        }
        else if (getHref() != null) {
            value = getHref();
        }
        else {
            String msg = null;
        	if(getAttributeName() != null) {
            	msg = "The webview attribute '" + getAttributeName() + "' does not exists.";
            }
        	else {
        		msg = "At least one parameter ('href' or 'src') is required.";
        	}
        	
        	log.error(msg);
            throw new ApplicationRuntimeException(msg);
        }

        if(value.length() == 0) {
            String msg = "'href' or 'src' parameter cannot be empty.";
        	log.error(msg);
            throw new ApplicationRuntimeException(msg);
        }
        
        return value;
    }

    @Parameter(name="attribute")
    public abstract String getAttributeName();

    /**
     * A null or NullObject attribute gives an empty array, so nothing is included. Arrays and
     * configuration elements can yield several stylesheets in one call.
     */
    public String[] getStylesheetHrefs() {
    	
    	checkParameters();
    	
        if ((getAttributeName() != null) && getWebviewPage().hasAttribute(getAttributeName())) {
        	Object attObject = getWebviewPage().getAttribute(getAttributeName());
            if(attObject == null || attObject instanceof TypeConverter.NullObject) {
                return new String [] { };
            }
            
            if(attObject instanceof String)
            {
            	String href = (String)attObject;
            	if(href.length() == 0) {
                    String msg = "Attribute not set: " + getAttributeName();
                    log.error(msg);
                    throw new ApplicationRuntimeException(msg);
            	}
                return new String [] { formatCssPath(href) };
            }
            
            else if(attObject instanceof ResourceElement) {
                return new String [] { getResourceUrl((ResourceElement)attObject, -1) };
            }
            
            else if(attObject instanceof Object[]) {
            	// The result keeps the input length. Elements that are neither ResourceElement nor
            	// String stay null at their position. Strings are used as given, without CSS path
            	// formatting.
            	String [] ret = new String[((Object[])attObject).length];
            	for(int i = 0; i < ((Object[])attObject).length; i++) {
            		Object o = ((Object[])attObject)[i];
            		if(o instanceof ResourceElement) {
            			ret[i] = getResourceUrl((ResourceElement)o, i);
            		}
            		else if(o instanceof String) {
            			ret[i] = (String)o;
            		}
            	}
                return ret;        		
            }
            
            else if(attObject instanceof ConfigurationElement) {
            	
            	ConfigurationElement confElement = (ConfigurationElement)attObject;
                Collection<Attribute> attributes = confElement.getAttributes();
                
                ArrayList<String> list = new ArrayList<String>();
                for(Attribute att : attributes) {
        			Object o = null;
        			try {
    					// A failed conversion is only logged. The value then stays null and
    					// matches neither branch, so that attribute adds no entry.
    					o = att.getValue(WebviewHelper.getFactory(getRequestCycle()));
    				} catch (ConvertorException e) {
    					log.error("Error when convert value from configuration attribute: " + confElement.name + ":" + att.getName(), e);
    				}
        			
        			if(o instanceof ResourceElement) {
        				// Each URL is tagged with its configuration attribute name, for example
        				// '&k=theme', instead of a numeric index.
        				list.add(getResourceUrl((ResourceElement)o, att.getName()));
        			}
        			else if(o instanceof String) {
        				list.add((String)o);
        			}
            	}
                
                return list.toArray(new String [0]);
            }
            
            else {
                String msg = "Attribute with wrong type: " + getAttributeName();
                log.error(msg);
                throw new ApplicationRuntimeException(msg);            	
            }
        }
        else {
            return new String [] { formatCssPath(getSrcOrHref()) };
        } 
    }

	/**
	 * For example, with webview URL W, href 'main' gives 'W/css/main.css' with item path
	 * 'css/main.css'. 'skin/a.css' gives 'W/skin/a.css'. '/a.css' is appended as is, giving
	 * 'W/a.css', with item path '/a.css' used for the version lookup.
	 */
	private String formatCssPath(String href) {
        String absoluteUrl = getWebviewPage().getWebviewUrl();

        String itemPath = "";
        if(!href.contains("/")) {
        	absoluteUrl += "/css/";
        	itemPath += "css/";
        }
        else if(!href.startsWith("/")) {
        	absoluteUrl += "/";
        }

        absoluteUrl += href;
        
        // The '.css' suffix is added only when missing, and it is added to both the URL and the
        // item path so the version lookup names the real file.
        if(href.endsWith(".css")) {
        	itemPath += href;
        	return absoluteUrl + getVersionParameter(itemPath);
        }
        else {
        	itemPath += href + ".css";
        	return absoluteUrl + ".css" + getVersionParameter(itemPath);
        }
    }

    /**
     * Unlike stylesheets, a null attribute value or any type other than String or ResourceElement
     * is rejected as a wrong type.
     */
    public String getJavascriptSrc() {
    	
    	checkParameters();
    	
        String src;

        if ((getAttributeName() != null) && getWebviewPage().hasAttribute(getAttributeName())) {
        	Object attObject = getWebviewPage().getAttribute(getAttributeName());
            if(attObject instanceof String) {
                src = (String)attObject;
            }

            else if(attObject instanceof ResourceElement) {
                return getResourceUrl((ResourceElement)attObject, -1);
            }
            
            else {
                String msg = "Attribute with wrong type: " + getAttributeName();
                log.error(msg);
                throw new ApplicationRuntimeException(msg);            	
            }
        }
        else {
            src = getSrcOrHref();
        }

        String absoluteUrl = getWebviewPage().getWebviewUrl();

        // For example, 'lib.js' maps to 'W/system/resources/js/lib.js', while 'menu' is treated as
        // a folder, giving 'W/system/resources/js/menu/menu.js'.
        if(src.endsWith(".js")) {
        	String itemPath = "system/resources/js/" + src;
            return absoluteUrl + "/system/resources/js/" + src + getVersionParameter(itemPath);
        }
        else {
        	String itemPath = "system/resources/js/" + src + "/" + src + ".js";
        	return absoluteUrl + "/system/resources/js/" + src + "/" + src + ".js" + getVersionParameter(itemPath);            
        }
    }

    /**
     * Returns '?' followed by the version with dots turned into underscores, for example '1.4'
     * gives '?1_4'. There is no key name, unlike the '.att' URLs. When the connector knows no
     * version, a fixed version string is used.
     */
    private String getVersionParameter(String itemPath) {
    	String version = "?";
    	IResourcesConnector conn = WebviewHelper.getResourcesConnector();

    	String v = conn.getContentVersion(itemPath, getWebviewPage().getWebview());
    	if(v == null) {
    		if(conn instanceof FileSystemResourcesConnector) {
    			version += "3.2.0".replace('.', '_');

    		}
    		else {
    			version += "3.2.0".replace('.', '_');
    		}
    	}
    	else {
    		version += v.replace('.', '_');
    	}
    	
    	return version;
    }
    
    /**
     * Retourne l'URL de l'attribut de la webview (.att), avec la version de la ressource et l'index éventuel.
     */
    private String getResourceUrl(ResourceElement resource, int index) {
    	String version = "version=";
		if(resource.getVersion() != null) {
			version += resource.getVersion().replaceAll("\\.", "_");
		}
		else {
			version += "0_0_0";
		}
		
    	String url = getWebviewPage().getWebviewUrl()
    	+ "/"
    	+ getAttributeName()
    	+ ".att"
    	+ "?"+version;
    	
    	if(index > -1) {
    		url += "&i="+index;
    	}
    	
        return url;
    }

    /**
     * La version est déjà contenue dans le ResourceElement
     */
    private String getResourceUrl(ResourceElement resource, String key) {
    	String version = "version=";
		if(resource.getVersion() != null) {
			version += resource.getVersion().replaceAll("\\.", "_");
		}
		else {
			version += "0_0_0";
		}
		
    	String url = getWebviewPage().getWebviewUrl()
            	+ "/"
            	+ getAttributeName()
            	+ ".att"
            	+ "?"+version;
    	
    	if(key != null) {
    		url += "&k="+key;
    	}
    	
        return url;    
    }
    
    /**
     * Only the case where all three parameters are absent fails here. Empty values are checked
     * later in getSrcOrHref and getStylesheetHrefs.
     */
    private void checkParameters() {
    	if(getAttributeName() == null && getSrc() == null && getHref() == null) {
            String msg = "At least one parameter ('attribute', 'href' or 'src') is required.";
        	log.error(msg);
            throw new ApplicationRuntimeException(msg);
    	}
    }
}
