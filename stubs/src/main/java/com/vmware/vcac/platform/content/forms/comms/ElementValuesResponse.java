// Stand-in for the automation platform's answer with the permissible values of a form element.
package com.vmware.vcac.platform.content.forms.comms;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.vmware.vcac.platform.content.fields.PermissibleValue;

/**
 * Permissible values of an element.
 */
public class ElementValuesResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<PermissibleValue> values = new ArrayList<PermissibleValue>();

    public ElementValuesResponse() {
    }

    public ElementValuesResponse(List<PermissibleValue> values) {
        if (values != null) {
            this.values = new ArrayList<PermissibleValue>(values);
        }
    }

    public List<PermissibleValue> getValues() {
        return values;
    }
}
