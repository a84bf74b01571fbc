package ch.dunes.model;

/**
 * A named argument with the scope it is visible in.
 */
public interface IArgument {

    /**
     * Where an argument lives: local to an item or in the whole token.
     */
    enum Scope {
        LOCAL, TOKEN
    }

    String getName();
}
