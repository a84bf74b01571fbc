package ch.dunes.model;

import ch.dunes.model.client.LogQuery;
import ch.dunes.model.client.LogQueryResult;
import ch.dunes.model.dunes.LogEvent;
import java.rmi.RemoteException;
import java.util.Date;

/**
 * Reads, writes and purges the server log events.
 */
public interface ILogFactory {

    /**
     * Every method here declares RemoteException, so any call may fail remotely.
     */
    LogQueryResult fetchLogEvents(LogQuery query) throws RemoteException;

    void purgeLogs(Date from, Date to, int severity) throws RemoteException;

    LogEvent insertLogEvent(int severity, String shortDescription, String longDescription, String originatorUri, String originatorUserName, String originatorId) throws RemoteException;

    void purgeLogEventsByDistinctOriginatorId() throws RemoteException;

    LogEvent getLogEventForId(String id) throws RemoteException;

    void removeLogForOriginatorId(String originatorId) throws RemoteException;
}
