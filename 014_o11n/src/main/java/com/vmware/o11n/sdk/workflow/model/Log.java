package com.vmware.o11n.sdk.workflow.model;

/**
 * Defines a representation of a Log resource.
 */
public class Log {

}
