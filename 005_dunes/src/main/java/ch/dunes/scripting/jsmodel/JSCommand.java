package ch.dunes.scripting.jsmodel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import ch.dunes.scripting.common.ScriptInterruptedException;
import ch.dunes.util.security.FileHandlerAccessRights;
import ch.dunes.util.security.FileHandlerAccessRightsFactory;

/**
 * An operating system command started by a script (System.exec). The program must be allowed
 * for execution by the file access rights of scripts.
 */
public class JSCommand extends ScriptableObject {

    private static final long serialVersionUID = 1L;

    public static final String CLASS_NAME = "Command";

    private String command;
    /**
     * Null until execute has finished reading the process output.
     */
    private String output;
    /**
     * -1 until execute has returned; then the exit code of the last run.
     */
    private int result = -1;

    /** Used by Rhino to build the prototype. */
    public JSCommand() {
        super();
    }

    public JSCommand(String command) {
        this.command = command;
    }

    /**
     * A command object for the given command line, in the scope of the given object.
     */
    public static JSCommand createInstance(Scriptable scope, String command) {
        JSCommand result = new JSCommand(command);
        Scriptable top = ScriptableObject.getTopLevelScope(scope);
        result.setParentScope(top);
        Scriptable prototype = ScriptableObject.getClassPrototype(top, CLASS_NAME);
        if (prototype != null) {
            result.setPrototype(prototype);
        }
        return result;
    }

    @Override
    public String getClassName() {
        return CLASS_NAME;
    }

    public String jsGet_command() {
        return command;
    }

    public String jsGet_output() {
        return output;
    }

    public int jsGet_result() {
        return result;
    }

    /**
     * Runs the command and waits for its end; returns its exit code. The standard output and
     * error are kept in "output".
     */
    public int jsFunction_execute() {
        List<String> arguments = new ArrayList<String>();
        // Split on whitespace only, with no shell and no quoting: "ls 'a b'" gives ls, 'a and b'.
        // Pipes and redirections reach the program as literal arguments.
        StringTokenizer tokenizer = new StringTokenizer(command);
        while (tokenizer.hasMoreTokens()) {
            arguments.add(tokenizer.nextToken());
        }
        if (arguments.isEmpty()) {
            // Also reached for a command of only blanks.
            throw new EvaluatorException("Empty command");
        }
        File program = new File(arguments.get(0));
        // Rights are checked on the first token as a file, before any process starts.
        if (!FileHandlerAccessRightsFactory.getDefaultFileHandlerAccessRights().hasRights(program,
                FileHandlerAccessRights.Rights.execute)) {
            throw new EvaluatorException("Permission denied on file '" + program.getAbsolutePath() + "' , execute not allowed");
        }
        try {
            // Merging standard error into the output means one stream holds both and the child
            // cannot stall on an unread error pipe.
            Process process = new ProcessBuilder(arguments).redirectErrorStream(true).start();
            // The output must be read to its end before waitFor; waiting first can hang once the
            // pipe buffer is full.
            output = readAll(process.getInputStream());
            result = process.waitFor();
            return result;
        } catch (IOException e) {
            throw new EvaluatorException("Unable to run '" + command + "' : " + e.getMessage());
        } catch (InterruptedException e) {
            // The interrupt flag is restored so callers further up still see it.
            Thread.currentThread().interrupt();
            throw new ScriptInterruptedException("Command interrupted");
        }
    }

    private static String readAll(InputStream in) throws IOException {
        // On an exception, output and result keep their earlier values.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int read;
        while ((read = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, read);
        }
        in.close();
        // Decoded as UTF-8 whatever the platform charset is.
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }
}
