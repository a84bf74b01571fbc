package ch.dunes.model.dunes;

/**
 * Marks the content part (XML, script, bytes) of a model object, stored apart from the object.
 */
public interface IDunesObjectContent {

    /**
     * Id of the content itself, which is separate from the object it belongs to.
     */
    String getId();
}
