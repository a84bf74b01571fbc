/*
 * Lets decorators expose a single Value result to callers.
 */
package com.vmware.o11n.web.presentation.model.decorator;

import com.vmware.o11n.web.common.model.Value;

public interface ValueDecorator {
    Value getValue();
}
