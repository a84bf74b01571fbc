package com.vmware.o11n.web.presentation.model.decorator;

import ch.dunes.model.type.TypeQualifierValue;

/**
 * interface for decorator pattern implementation over the UI presentation elements.
 */
public interface IDecorator {
    /**
     * Initializes this decorator from the given qualifier value.
     * 
     * @param value value
     * @return decorator
     */
    IDecorator from(TypeQualifierValue value);
}
