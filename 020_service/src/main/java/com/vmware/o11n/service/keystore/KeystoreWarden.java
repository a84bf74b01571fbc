/*
 * Builds a KeyStoreManager backed by a KeyStoreDatasource. The first time, it generates a new
 * keystore and certificate; later it loads the stored one. The password must be set through the
 * setter before create, because it is captured when the manager is constructed.
 */
package com.vmware.o11n.service.keystore;

import ch.dunes.crypto.KeyStoreDatasource;
import ch.dunes.crypto.KeyStoreManager;
import ch.dunes.crypto.SimplePasswordSource;

import java.net.InetAddress;
import java.util.UUID;

import org.bouncycastle.asn1.x509.X509Name;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeystoreWarden {

    private static final Logger log = LoggerFactory.getLogger(KeystoreWarden.class);

    private String keystorePassword;

    public void setKeystorePassword(String value) {
	this.keystorePassword = value;
    }

    public KeyStoreManager create(KeyStoreDatasource keyStoreDatasource) throws Exception {
	return initializeJdbcKeystore(keyStoreDatasource);
    }

    private KeyStoreManager initializeJdbcKeystore(KeyStoreDatasource keyStoreDatasource) throws Exception {
	// The same manager, holding the password and datasource, serves both the create branch and the
	// load branch.
	KeyStoreManager ksm = new KeyStoreManager(new SimplePasswordSource(keystorePassword), keyStoreDatasource);
	if (keyStoreDatasource.keyStoreExists() == false) {
		// A failed host name lookup throws here and aborts creation before anything is generated.
		String hname = InetAddress.getLocalHost().getHostName();

	    // The subject combines the host name with a random UUID, for example CN=vCO node1 followed
	    // by a fresh UUID, so two keystores generated on the same host still get distinct names.
	    X509Name x500Name = new X509Name("CN=vCO " + hname + " " + UUID.randomUUID().toString() + ",ou=Unknow,o=VMware");

	    log.info("***\n* Server Certificate Initialization\n\n* X500 name : " + x500Name.toString() + "\n***");

	    // The keystore is created and then saved; later starts take the load branch only once
	    // keyStoreExists reports a stored keystore.
	    ksm.create(x500Name);
	    ksm.save();
	} else {
	    ksm.load();
	    log.info("KeyStore loaded");
	}

	return ksm;
    }
}
