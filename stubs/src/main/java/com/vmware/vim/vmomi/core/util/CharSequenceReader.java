// Stand-in for the SOAP core reader over a character sequence.
package com.vmware.vim.vmomi.core.util;

import java.io.Reader;

/**
 * Reads the characters of a CharSequence without copying it.
 */
public class CharSequenceReader extends Reader {

    private final CharSequence _seq;
    private int _pos;
    private int _mark;

    public CharSequenceReader(CharSequence seq) {
        _seq = seq;
    }

    @Override
    public int read(char[] cbuf, int off, int len) {
        if (_pos >= _seq.length()) {
            return -1;
        }
        int n = Math.min(len, _seq.length() - _pos);
        for (int i = 0; i < n; i++) {
            cbuf[off + i] = _seq.charAt(_pos++);
        }
        return n;
    }

    @Override
    public int read() {
        return _pos < _seq.length() ? _seq.charAt(_pos++) : -1;
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public void mark(int readAheadLimit) {
        _mark = _pos;
    }

    @Override
    public void reset() {
        _pos = _mark;
    }

    @Override
    public void close() {
    }
}
