// Stand-in for the SOAP core response context (header values of an answer).
package com.vmware.vim.vmomi.core;

import java.util.Map;

/**
 * Header values received with an answer, by header name.
 */
public interface ResponseContext extends Map<String, Object> {
}
