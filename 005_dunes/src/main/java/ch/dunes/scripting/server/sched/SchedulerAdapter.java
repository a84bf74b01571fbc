package ch.dunes.scripting.server.sched;

import ch.dunes.model.client.IVSOFactoryClient;

/**
 * What a scheduler needs from its owner: the factory to run events with, and a name.
 */
public interface SchedulerAdapter {

    IVSOFactoryClient getSchedulerFactory();

    String getSchedulerName();
}
