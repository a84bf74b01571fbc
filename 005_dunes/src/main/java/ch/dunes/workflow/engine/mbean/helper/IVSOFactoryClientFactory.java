package ch.dunes.workflow.engine.mbean.helper;

/**
 * TODO
 */
public interface IVSOFactoryClientFactory {
}
