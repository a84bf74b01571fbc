package com.vmware.o11n.web.workflow;

import com.vmware.o11n.web.common.model.Link;

/**
 * An interface to post process links.
 * 
 */
public interface LinkPostProcessor {

	/**
	 * Post processes a link after it has been created.
	 * 
	 * @param link
	 *            the created link.
	 */
	void postProcessLink(Link link);

}
