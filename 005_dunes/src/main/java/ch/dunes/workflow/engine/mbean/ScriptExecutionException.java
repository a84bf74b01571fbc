/*
 * Checked exception carrying a text reason for a failed script execution.
 */
package ch.dunes.workflow.engine.mbean;

public class ScriptExecutionException extends Exception {

    public ScriptExecutionException(String reason) {
        super(reason);
    }

}
