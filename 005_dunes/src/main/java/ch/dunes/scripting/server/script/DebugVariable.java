package ch.dunes.scripting.server.script;

import java.io.Serializable;

/**
 * A variable shown while debugging a script: its name and what it is bound to (1 input, 2 output,
 * 3 exception binding, 0 other).
 */
public class DebugVariable implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int OTHER = 0;
    public static final int INPUT = 1;
    public static final int OUTPUT = 2;
    public static final int EXCEPTION = 3;

    private final String name;
    /**
     * The value is not checked against the constants above.
     */
    private final int kind;

    public DebugVariable(String name, int kind) {
        this.name = name;
        this.kind = kind;
    }

    public String getName() {
        return name;
    }

    public int getKind() {
        return kind;
    }

    @Override
    public String toString() {
        // For example "counter(2)" for an output variable named counter.
        return name + "(" + kind + ")";
    }
}
