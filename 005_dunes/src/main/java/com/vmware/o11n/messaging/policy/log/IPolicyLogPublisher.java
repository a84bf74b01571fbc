package com.vmware.o11n.messaging.policy.log;

/**
 * TODO
 */
public interface IPolicyLogPublisher {
}
