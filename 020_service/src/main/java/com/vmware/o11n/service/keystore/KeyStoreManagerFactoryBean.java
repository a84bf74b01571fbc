/*
 * Spring factory bean that exposes one KeyStoreManager, built once after its properties are set.
 * The password comes in as a bean property, and the datasource is autowired. afterPropertiesSet
 * passes both to KeystoreWarden, which creates or loads the keystore, and getObject returns that
 * same instance from then on. Before afterPropertiesSet has run, getObject returns null.
 */
package com.vmware.o11n.service.keystore;

import ch.dunes.crypto.KeyStoreDatasource;
import ch.dunes.crypto.KeyStoreManager;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

public class KeyStoreManagerFactoryBean implements FactoryBean<KeyStoreManager>, InitializingBean {

	/**
	 * The password is read only in afterPropertiesSet, so it must be set before initialization.
	 */
	private String password;

	/**
	 * It is null until afterPropertiesSet runs, then holds the singleton handed out by getObject.
	 */
	private KeyStoreManager ksm;

	@Autowired
	private KeyStoreDatasource keyStoreDatasource;

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/* (non-Javadoc)
	 * @see org.springframework.beans.factory.FactoryBean#getObject()
	 */
	@Override
	public KeyStoreManager getObject() throws Exception {
		return ksm;
	}

	/* (non-Javadoc)
	 * @see org.springframework.beans.factory.FactoryBean#getObjectType()
	 */
	@Override
	public Class<?> getObjectType() {
		return KeyStoreManager.class;
	}

	/* (non-Javadoc)
	 * @see org.springframework.beans.factory.FactoryBean#isSingleton()
	 */
	@Override
	public boolean isSingleton() {
		return true;
	}

	/* (non-Javadoc)
	 * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		KeystoreWarden warden = new KeystoreWarden();
		// The password must be set before create, because create reads it when building the
		// manager.
		warden.setKeystorePassword(password);
		ksm = warden.create(keyStoreDatasource);
	}

}
