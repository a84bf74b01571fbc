package ch.dunes.vso.configuration.web.commons.database;

/**
 * Marks the configuration classes of the server database.
 */
public interface IDatabaseConfig {
}
