// Stand-in for the SOAP binding marker of server-side managed objects.
package com.vmware.vim.binding.vmodl;

/**
 * Marker base of every managed-object interface; client stubs implement it.
 */
public interface ManagedObject {
}
