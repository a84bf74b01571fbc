// Stand-in for the SOAP client contract of a server session.
package com.vmware.vim.vmomi.client.common;

/**
 * A session with the server, named by its id.
 */
public interface Session {

    String getId();

    @Override
    String toString();
}
