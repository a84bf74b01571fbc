package ch.dunes.vso.sdk.api;

import java.util.List;

/**
 * The per-session factory of a plug-in: finds its objects, their relations and runs its commands.
 */
public interface IPluginFactory {

    /**
     * Objects are addressed by type and id strings. findAll passes the query on to the plug-in.
     */
    public Object find(String type, String id);

    public List<?> findAll(String type, String query);

    public List<?> findRelation(String parentType, String parentId, String relationName);

    /**
     * The answer is three-valued, so Unknown is possible as well as Yes and No.
     */
    public HasChildrenResult hasChildrenInRelation(String parentType, String parentId, String relationName);

    public void executePluginCommand(String cmd) throws PluginExecutionException;

    public void invalidate(String type, String id);

    public void invalidateAll();
}
