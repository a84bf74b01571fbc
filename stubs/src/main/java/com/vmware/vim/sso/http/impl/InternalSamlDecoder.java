// SKELETON
package com.vmware.vim.sso.http.impl;

/**
 * SKELETON
 */
public class InternalSamlDecoder {
}
