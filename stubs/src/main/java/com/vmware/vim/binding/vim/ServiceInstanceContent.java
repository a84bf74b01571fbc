// SKELETON
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;

/**
 * SKELETON
 */
public class ServiceInstanceContent extends DynamicDataImpl {
}
