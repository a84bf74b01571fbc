// Stand-in for the SOAP client contract of one request/answer exchange.
package com.vmware.vim.vmomi.client.common;

/**
 * One request sent to the server and the answer it gets.
 */
public interface Exchange {

    Request getRequest();

    Response getResponse();
}
