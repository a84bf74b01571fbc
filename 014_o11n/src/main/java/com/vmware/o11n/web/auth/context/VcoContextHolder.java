package com.vmware.o11n.web.auth.context;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.connection.SharedVSOFactoryClient;

import com.vmware.o11n.sdk.ApiVersion;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * Per-thread request context. Setters reject null, the getters for the factory client and the API
 * version throw when unset, and getLocale returns null when unset.
 */
public class VcoContextHolder {

	  private final static Logger logger = LoggerFactory.getLogger(VcoContextHolder.class);		
	
	  private static ThreadLocal<IVSOFactoryClient> factoryClientTL = new ThreadLocal<IVSOFactoryClient>();
	  private static ThreadLocal<ApiVersion> apiVersionTL = new ThreadLocal<ApiVersion>();
	  private static ThreadLocal<Locale> localeTL = new ThreadLocal<Locale>();

	  public static void clearContext() {
		  
		    // The value is removed before it is released, so a failing release still leaves the
		    // thread clear.
		    IVSOFactoryClient factoryClient = factoryClientTL.get();
		    if (null != factoryClient) {
				factoryClientTL.remove();
		    	if (factoryClient instanceof SharedVSOFactoryClient){
		    		((SharedVSOFactoryClient)factoryClient).release();		    		
		    	}
			}
		    
		    ApiVersion apiVersion = apiVersionTL.get();
		    if (null != apiVersion) {
		    	apiVersionTL.remove();
			}
		    
		    Locale locale = localeTL.get();
		    if (null != locale) {
		    	localeTL.remove();
			}
	    }

			
	  /**
	   * Obtain the current thread factory client.
	   *
	   * <p/>If the <code>vCOContext</code> has been set with a call to
	   * {@link #setFactoryClient(IVSOFactoryClient)}, then that factory client will be
	   * returned and will always be non-null
	   *
	   * @return the factory client (never <code>null</code>)
	   * @see #setFactoryClient(IVSOFactoryClient)
	   * @throws IllegalStateException if no vCO context is bound to the current thread
	   *                               
	   */
	  public static IVSOFactoryClient getFactoryClient() {
		  IVSOFactoryClient fc = factoryClientTL.get();
	    if (fc == null) {
	      throw new IllegalStateException("No thread-bound vCO context [factory client] found!");
	    }
	    return fc;
	  }

	  /**
	   * Associates a new factory client with the current thread of execution.
	   *
	   * @param factoryClient the new <code>vCOContext</code> (may not be <code>null</code>)
	   */
	   public static void setFactoryClient(IVSOFactoryClient factoryClient) {
	    Assert.notNull(factoryClient, "Only non-null SecurityContext instances are permitted");
	    factoryClientTL.set(factoryClient);
	   }

	   
	   /**
	    * Obtain the current thread api version.
	    * 
	    *
	    * @return the api version (never <code>null</code>)
	    * @throws IllegalStateException if no vCO context is bound to the current thread
	    *                               
	    */
	   public static ApiVersion getApiVersion() {
		    ApiVersion apiVersion = apiVersionTL.get();
		    if (apiVersion == null) {
		      throw new IllegalStateException("No thread-bound vCO context [api version] found!");
			}
		    return apiVersion;
	   }
	   
	   /**
	    * Associates a new api version with the current thread of execution.
	    *
	    * @param apiVersion the new <code>ApiVersion</code> (may not be <code>null</code>)
	    */
	    public static void setApiVersion(ApiVersion apiVersion) {
		    Assert.notNull(apiVersion, "Only non-null ApiVersion instances are permitted");
		    apiVersionTL.set(apiVersion);
		}
	    
	   public static Locale getLocale() {
		    Locale locale = localeTL.get();
		    return locale;
	   }
	   
	   public static void setLocale(Locale locale) {
		    Assert.notNull(locale, "Only non-null Locale instances are permitted");
		    localeTL.set(locale);
		}

}
