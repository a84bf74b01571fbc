package ch.dunes.util.security;

/**
 * TODO
 */
public enum AccessPointType {
}
