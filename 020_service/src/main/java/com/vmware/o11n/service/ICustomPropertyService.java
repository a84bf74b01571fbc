package com.vmware.o11n.service;

import ch.dunes.model.CustomProperty;
import ch.dunes.util.DunesServerException;
import java.util.Collection;

/**
 * Management service of the stored inventory objects (see CustomPropertyServiceImpl).
 */
public interface ICustomPropertyService {

    CustomProperty getCustomPropertyForId(String id) throws DunesServerException;

    CustomProperty insertCustomProperty(CustomProperty cp) throws DunesServerException;

    void updateCustomProperty(CustomProperty cp) throws DunesServerException;

    void deleteCustomProperty(CustomProperty cp) throws DunesServerException;

    /**
     * Returns the keys only, as text.
     */
    Collection<String> getAllCustomPropertyPossibleKeys() throws DunesServerException;
}
