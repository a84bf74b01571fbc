// Stand-in for the SOAP core asynchronous call result.
package com.vmware.vim.vmomi.core;

/**
 * Result of an asynchronous call: completed once with a value or a fault.
 */
public interface Future<T> {

    void set(T result);

    void setException(Exception fault);
}
