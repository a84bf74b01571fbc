package ch.dunes.model.tagging;

import ch.dunes.util.DunesServerException;
import ch.dunes.util.NotAuthorizedException;
import java.rmi.RemoteException;
import java.util.List;

/**
 * Tags objects with name/value tags, private to a user or global, and finds objects by tags.
 */
public interface ITagFactory {

    TagInstance tag(TagObjectCommand cmd) throws DunesServerException;

    List<Object> queryByTags(TagQuery query) throws DunesServerException;

    void untag(UntagObjectCommand cmd) throws DunesServerException;

    void importTags(ImportTagsCommand cmd) throws DunesServerException;

    /**
     * These lookups declare no checked exceptions, so any failure in them comes unchecked.
     */
    List<String> findAllTagsInUse();

    List<String> findTagNamesByOwner(String scope);

    List<TagInstance> findTagsForObject(String uri, SearchScope scope) throws RemoteException, DunesServerException;

    List<String> findAllTagOwners();

    List<TagInstance> findTagsByTagNameAndOwner(String tagName, String owner);

    void removeTagsOwnedBy(String owner) throws NotAuthorizedException;
}
