// SKELETON
package com.vmware.vim.sso.http;

/**
 * SKELETON
 */
public interface Request {
}
