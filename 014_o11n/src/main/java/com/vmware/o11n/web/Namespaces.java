package com.vmware.o11n.web;

/**
 * Defines a collection of XML schema namespaces used across the application
 */
public interface Namespaces {

	/** VCO namespace i.e. http://www.vmware.com/vco */
	String VCO_NAMESPACE = "http://www.vmware.com/vco";
	/**
	 * Empty namespace, for elements that belong to no namespace.
	 */
	String GLOBAL_NAMESPACE = "";

}
