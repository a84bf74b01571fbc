package com.vmware.o11n.sdk.queryservice;

/**
 * IQueryResultElementPointer are used to return IQueryResultList that consist
 * only of URIs
 *
 */
public interface IQueryResultElementPointer extends IQueryResultElement {
}
