/*
 * Wraps an X509KeyManager so that TLS client authentication can be pinned to one alias. With a
 * null alias, client alias choice is left to the base manager. Otherwise the base manager's client
 * aliases are checked for each requested key type, and the configured alias is returned only if it
 * appears in one of those lists. If it appears in none, no client alias is chosen. Every other
 * method passes straight through to the base manager.
 */
package com.vmware.vim.vmomi.client.http.impl;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

public class KeyManagerWrapper implements X509KeyManager {

    private X509KeyManager _baseKM = null;

    private String _alias = null;


    public KeyManagerWrapper(X509KeyManager baseKM, String alias) {
        this._baseKM = baseKM;
        this._alias = alias;
    }

    @Override
    public String chooseClientAlias(String[] keyType, Principal[] issuers,
            Socket socket) {
        if (null == this._alias) {
            return this._baseKM.chooseClientAlias(keyType, issuers, socket);
        }

        boolean aliasFound = false;
        // Stops at the first match. With key types {"RSA","EC"} and the alias listed only for EC,
        // it is found on the second pass.
        for (int i = 0; i < keyType.length && !aliasFound; ++i) {
            String[] validAliases = this._baseKM.getClientAliases(keyType[i],
                    issuers);
            if (validAliases != null) {
                for (int j = 0; j < validAliases.length && !aliasFound; ++j) {
                    if (validAliases[j].equals(this._alias)) {
                        aliasFound = true;
                    }
                }
            }
        }

        if (aliasFound) {
            return this._alias;
        }

        // Null means the pinned alias fits none of the requested key types or issuers.
        return null;
    }

    @Override
    public String chooseServerAlias(String keyType, Principal[] issuers,
            Socket socket) {
        return this._baseKM.chooseServerAlias(keyType, issuers, socket);
    }

    @Override
    public X509Certificate[] getCertificateChain(String alias) {
        return this._baseKM.getCertificateChain(alias);
    }

    @Override
    public String[] getClientAliases(String keyType, Principal[] issuers) {
        return this._baseKM.getClientAliases(keyType, issuers);
    }

    @Override
    public PrivateKey getPrivateKey(String alias) {
        return this._baseKM.getPrivateKey(alias);
    }

    @Override
    public String[] getServerAliases(String keyType, Principal[] issuers) {
        return this._baseKM.getServerAliases(keyType, issuers);
    }

}
