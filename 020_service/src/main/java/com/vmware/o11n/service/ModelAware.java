package com.vmware.o11n.service;

import ch.dunes.model.IModelObject;

/**
 * Converts between this object and its persistent model representation.
 */
public interface ModelAware<M extends IModelObject> {

	M toModel();
	void fromModel(M model);
	
}
