// Stand-in for the SOAP binding key/value pair of the wire-type model.
package com.vmware.vim.binding.vmodl;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;

/**
 * A named property with a value of any type.
 */
@wsdlName("KeyAnyValue")
public class KeyAnyValue extends DynamicDataImpl {

    private static final long serialVersionUID = 1L;

    private String key;
    private Object value;

    public KeyAnyValue() {
    }

    public KeyAnyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
