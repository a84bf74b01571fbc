package ch.dunes.workflow.signal.mbean.store;

/**
 * TODO
 */
public interface ITimersStore {
}
