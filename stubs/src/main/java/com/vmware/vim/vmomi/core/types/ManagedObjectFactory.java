// Stand-in for the SOAP core type model: creates client stubs of managed objects.
package com.vmware.vim.vmomi.core.types;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/**
 * Creates the client-side stub of a managed object.
 */
public interface ManagedObjectFactory {

    ManagedObject createManagedObject(VmodlContext context, VmodlTypeMap typeMap, VmodlVersion version,
            ManagedObjectReference moRef) throws InstantiationException;
}
