// Stand-in for the SOAP client contract that signs outgoing messages with a holder-of-key token.
package com.vmware.vim.vmomi.client.security;

import com.vmware.vim.vmomi.client.security.impl.MessageSignerImpl;
import com.vmware.vim.vmomi.core.security.SignInfo;

import java.io.OutputStream;

/**
 * Signs a SOAP message and writes the signed message out.
 */
public interface MessageSigner {

    void signMessage(CharSequence message, SignInfo signInfo, OutputStream result);

    /**
     * Access to the shared signer.
     */
    class Factory {

        private static final MessageSigner INSTANCE = new MessageSignerImpl();

        public static MessageSigner getInstance() {
            return INSTANCE;
        }
    }
}
