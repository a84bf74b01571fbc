package ch.dunes.ejb.client;

/**
 * TODO
 */
public class VSOInternalServerFactoryClient {
}
