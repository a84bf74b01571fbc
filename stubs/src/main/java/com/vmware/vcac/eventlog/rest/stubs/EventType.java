// Stand-in for the event log service's event type values.
package com.vmware.vcac.eventlog.rest.stubs;

/**
 * Kind of an event log entry.
 */
public enum EventType {
    INFO, ALERT, ERROR, ANY
}
