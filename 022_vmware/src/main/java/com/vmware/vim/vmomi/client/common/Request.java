package com.vmware.vim.vmomi.client.common;

import com.vmware.vim.vmomi.core.exception.MarshallException;
import com.vmware.vim.vmomi.core.types.VmodlVersion;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A vehicle that carries the call that client need to service side.
 */
public interface Request {
    /**
     * Returns the version-specific context of the request.
     *
     * @return Request context for a version.
     */
    public VmodlVersion getVersion();

    /**
     * Serialize the body of the request to the supplied output stream.
     *
     * @param stream OutputStream
     */
    public void writeBody(OutputStream stream) throws IOException, MarshallException;

}
