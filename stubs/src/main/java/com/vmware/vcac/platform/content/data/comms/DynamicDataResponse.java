// Stand-in for the automation platform's answer to a field values request.
package com.vmware.vcac.platform.content.data.comms;

import java.util.HashMap;
import java.util.Map;

import com.vmware.vcac.platform.content.literals.Literal;
import com.vmware.vcac.platform.content.literals.LiteralMap;

/**
 * Values by field id.
 */
public class DynamicDataResponse {

    private final Map<String, Literal> values;

    public DynamicDataResponse(Map<String, Literal> values) {
        this.values = values == null ? new HashMap<String, Literal>() : values;
    }

    public DynamicDataResponse(LiteralMap values) {
        this(values == null ? null : values.asMap());
    }

    public Map<String, Literal> getValues() {
        return values;
    }
}
