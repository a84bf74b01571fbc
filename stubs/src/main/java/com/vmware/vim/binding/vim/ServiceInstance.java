// SKELETON
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.ManagedObject;

/**
 * SKELETON
 */
public interface ServiceInstance extends ManagedObject {
}
