package ch.dunes.model.dunes;

/**
 * A model object whose content is stored apart and loaded on demand.
 */
public interface IDunesObjectContentHolder {

    /**
     * The content is loaded on demand, so this call may read through the factory.
     */
    IDunesObjectContent getDunesObjectContent();
}
