/*
 * Declares a public interface with no members of its own.
 */
package com.vmware.o11n.integration.cafe.initialization;

public interface CafeServicesLocator {
}
