// SKELETON
package com.vmware.vim.idp.provision.client.vmomi.impl;

/**
 * SKELETON
 */
public class EvdatixTypeConversions {
}
