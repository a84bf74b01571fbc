package com.vmware.o11n.web.presentation.model.constraint;

/**
 * Marks the constraints that are sent to clients, so that they can check values before submitting them.
 */
public interface ClientConstraint {
}
