// SKELETON
package com.vmware.vim.common;

/**
 * SKELETON
 */
public class Decrypter {
}
