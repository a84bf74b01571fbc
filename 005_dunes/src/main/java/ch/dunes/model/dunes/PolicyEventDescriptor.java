package ch.dunes.model.dunes;

/**
 * TODO
 */
public class PolicyEventDescriptor {
}
