// Stand-in for the automation platform's form: a layout and the initial field values.
package com.vmware.vcac.platform.content.forms;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import com.vmware.vcac.platform.content.layout.Layout;
import com.vmware.vcac.platform.content.literals.Literal;
import com.vmware.vcac.platform.content.literals.LiteralMap;

/**
 * A layout with its field values.
 */
public class Form implements Serializable {

    private static final long serialVersionUID = 1L;

    private Layout layout;
    private LiteralMap values;

    protected Form() {
    }

    public Form(Layout layout, Map<String, Literal> values) {
        this.layout = layout;
        this.values = new LiteralMap(values == null ? new HashMap<String, Literal>() : values);
    }

    public Layout getLayout() {
        return layout;
    }

    public LiteralMap getValues() {
        return values;
    }
}
