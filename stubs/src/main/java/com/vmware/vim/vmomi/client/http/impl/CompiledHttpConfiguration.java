// SKELETON
package com.vmware.vim.vmomi.client.http.impl;

/**
 * SKELETON
 */
public class CompiledHttpConfiguration {
}
