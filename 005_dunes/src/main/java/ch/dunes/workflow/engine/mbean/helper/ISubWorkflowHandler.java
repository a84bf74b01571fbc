package ch.dunes.workflow.engine.mbean.helper;

/**
 * Follows a sub-workflow run started by a multiple-workflows item until it ends.
 */
public interface ISubWorkflowHandler extends Runnable {

    /**
     * Part of the handler contract, alongside run() from Runnable.
     */
    void terminate();
}
