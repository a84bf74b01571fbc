package com.vmware.o11n.cli;

/**
 * A sub-command of the command-line tool; its options are read by JCommander into its fields.
 */
public interface BaseCommand {

    /**
     * The name the command is called by on the command line.
     */
    String getName();

    /**
     * Runs the command; a failure is thrown as an unchecked exception.
     */
    void execute();
}
