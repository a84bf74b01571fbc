package com.vmware.o11n.service.support;

import ch.dunes.model.IModelObject;

import com.vmware.o11n.service.ModelAware;

import java.util.ArrayList;
import java.util.List;

public class DunesObjectConvertor {

    /**
     * Convert entity collection to model object collection.
     * 
     * @param entitiesCol
     *            to be converted
     * @return List of converted model objects
     */
    public static <S extends ModelAware<R>, R extends IModelObject> List<R> convertEntityToModelObjects(
            Iterable<S> entitiesCol) {
        // Always returns a new list, empty when the input is null, so callers never get null.
        ArrayList<R> retCol = new ArrayList<R>();

        if (entitiesCol != null) {
            for (S entity : entitiesCol) {

                R dunesObj = null;
                try {
                    dunesObj = entity.toModel();
                } catch (Exception ex) {

                    // Convert failure, do not include item into result set
                    dunesObj = null;
                }

                if (dunesObj != null) {
                    retCol.add(dunesObj);
                }
            }
        }

        return retCol;
    }

}
