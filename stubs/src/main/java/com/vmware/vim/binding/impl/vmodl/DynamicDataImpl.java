// Stand-in for the SOAP binding base of wire data objects.
package com.vmware.vim.binding.impl.vmodl;

import java.io.Serializable;

/**
 * Base of the binding data classes; subclasses print their own fields and then this text.
 */
public class DynamicDataImpl implements Serializable {

    private static final long serialVersionUID = 1L;

    private String dynamicType;

    public DynamicDataImpl() {
    }

    public String getDynamicType() {
        return dynamicType;
    }

    public void setDynamicType(String dynamicType) {
        this.dynamicType = dynamicType;
    }

    @Override
    public String toString() {
        return "com.vmware.vim.binding.impl.vmodl.DynamicDataImpl:\ndynamicType = " + dynamicType + "\n";
    }
}
