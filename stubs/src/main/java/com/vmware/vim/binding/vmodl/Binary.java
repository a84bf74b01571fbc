// Stand-in for the SOAP binding binary value (base64 on the wire).
package com.vmware.vim.binding.vmodl;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Holds a byte array sent or received as a binary value.
 */
public class Binary implements Serializable {

    private static final long serialVersionUID = 1L;

    private final byte[] data;

    public Binary(byte[] data) {
        this.data = data == null ? new byte[0] : data.clone();
    }

    public byte[] getData() {
        return data.clone();
    }

    public int getLength() {
        return data.length;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Binary && Arrays.equals(data, ((Binary) o).data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }
}
