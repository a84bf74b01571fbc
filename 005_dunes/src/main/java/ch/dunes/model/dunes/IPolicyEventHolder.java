package ch.dunes.model.dunes;

/**
 * TODO
 */
public interface IPolicyEventHolder {
}
