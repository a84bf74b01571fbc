package com.vmware.o11n.configuration.postinstaller.cli;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.ParameterException;
import com.vmware.o11n.cli.BaseCommand;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command-line tool of the post-install steps of a CIS appliance: reads the sub-command named on
 * the command line and its options with JCommander, then runs it. Exit code 0 when the command
 * succeeded, 1 when it failed, 700 for a wrong command line (as the post-installer).
 */
public class PostinstallerCli {

    private static final Logger log = LoggerFactory.getLogger(PostinstallerCli.class);

    public static final String PROGRAM_NAME = "postinstaller-cli";

    public static final int EXIT_OK = 0;

    public static final int EXIT_FAILED = 1;

    public static final int EXIT_WRONG_COMMAND_LINE = 700;

    private final JCommander commander = new JCommander();

    /**
     * LinkedHashMap keeps registration order, so the "expected one of" list shows the commands in
     * the order the constructor got them.
     */
    private final Map<String, BaseCommand> commands = new LinkedHashMap<String, BaseCommand>();

    /**
     * A tool that knows the given commands, each under its {@link BaseCommand#getName()}.
     */
    public PostinstallerCli(BaseCommand... baseCommands) {
        commander.setProgramName(PROGRAM_NAME);
        for (BaseCommand command : baseCommands) {
            // JCommander fills this object's option fields when the command line names it.
            commander.addCommand(command.getName(), command);
            commands.put(command.getName(), command);
        }
    }

    /**
     * A tool that knows every post-install command.
     */
    public PostinstallerCli() {
        this(new CertificateValidatorCommand(), new ServiceCommand(), new ServiceStatusCommand(),
                new ServiceWaitCommand(), new SsoCommand(), new SstCommand(), new VcPluginCommand());
    }

    /**
     * Reads the command line into the options of the command it names.
     *
     * @return the command to run
     * @throws ParameterException when no known command is named or its options are wrong
     */
    public BaseCommand parse(String... args) {
        commander.parse(args);
        String name = commander.getParsedCommand();
        // Null when the arguments name no sub-command, for instance an empty command line.
        if (name == null) {
            throw new ParameterException("No command given, expected one of " + commands.keySet());
        }
        // JCommander rejects an unknown command name with a ParameterException, so the name here
        // is one registered in the constructor.
        return commands.get(name);
    }

    /**
     * Reads the command line and runs the command it names.
     *
     * @return the exit code
     */
    public int run(String... args) {
        BaseCommand command;
        try {
            command = parse(args);
        } catch (ParameterException e) {
            // The message goes to the log and, with the usage text, to stderr, so a console user
            // sees it too.
            log.error(e.getMessage());
            StringBuilder usage = new StringBuilder();
            commander.usage(usage);
            System.err.println(e.getMessage());
            System.err.println(usage);
            return EXIT_WRONG_COMMAND_LINE;
        }
        log.info(">>> Post installer command " + command.getName() + "...");
        try {
            // Only unchecked exceptions are turned into exit code 1; an Error propagates out of
            // main.
            command.execute();
        } catch (RuntimeException e) {
            log.error("<<< Command " + command.getName() + " failed: " + e.getMessage(), e);
            return EXIT_FAILED;
        }
        log.info("<<< Command " + command.getName() + " OK");
        return EXIT_OK;
    }

    public static void main(String... args) {
        // The exit code is handed to the shell; main never returns normally.
        System.exit(new PostinstallerCli().run(args));
    }
}
