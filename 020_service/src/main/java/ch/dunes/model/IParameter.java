package ch.dunes.model;

/**
 * A named and typed parameter.
 */
public interface IParameter {

    String getName();

    String getType();

    String getDescription();
}
