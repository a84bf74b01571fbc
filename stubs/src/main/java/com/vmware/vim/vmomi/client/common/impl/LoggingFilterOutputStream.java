// Stand-in for the SOAP client stream that copies what is sent to a debug file.
package com.vmware.vim.vmomi.client.common.impl;

import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes through to the target stream and also to a log file.
 */
public class LoggingFilterOutputStream extends FilterOutputStream {

    private static final Logger log = LoggerFactory.getLogger(LoggingFilterOutputStream.class);

    private OutputStream _log;

    public LoggingFilterOutputStream(OutputStream out, String logFile) {
        super(out);
        try {
            _log = new FileOutputStream(logFile, true);
        } catch (IOException e) {
            log.warn("Cannot open request log " + logFile + ": " + e);
            _log = null;
        }
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        if (_log != null) {
            _log.write(b);
        }
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        if (_log != null) {
            _log.write(b, off, len);
        }
    }

    public void closeLog() {
        if (_log != null) {
            try {
                _log.close();
            } catch (IOException e) {
                log.debug("Cannot close request log", e);
            }
            _log = null;
        }
    }
}
