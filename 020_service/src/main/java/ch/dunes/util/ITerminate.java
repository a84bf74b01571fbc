package ch.dunes.util;

/**
 * Something running that can be asked to stop.
 */
public interface ITerminate {

    /**
     * Declares plain Exception, so callers must catch Exception, not a narrower type.
     */
    void terminate() throws Exception;
}
