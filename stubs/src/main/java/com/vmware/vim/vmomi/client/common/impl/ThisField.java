// Stand-in for the SOAP client field that names the target object ("_this") of a request.
package com.vmware.vim.vmomi.client.common.impl;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.core.types.VmodlField;
import com.vmware.vim.vmomi.core.types.VmodlTypeMap;
import com.vmware.vim.vmomi.core.types.VmodlVersion;

/**
 * The "_this" element of a request, holding the reference of the called object.
 */
public class ThisField extends VmodlField {

    private final VmodlVersion _version;

    public ThisField(VmodlVersion version) {
        super("_this", VmodlTypeMap.Factory.getTypeMap().getEvdatixType(ManagedObjectReference.class));
        _version = version;
    }

    public VmodlVersion getVersion() {
        return _version;
    }
}
