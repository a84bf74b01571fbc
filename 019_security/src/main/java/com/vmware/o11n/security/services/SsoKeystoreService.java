package com.vmware.o11n.security.services;

import com.vmware.o11n.security.SSOKeystoreCache;

/**
 * Delegate to get access to SSOKeystoreCache
 * 
 */
public class SsoKeystoreService implements ISsoKeystoreService {

	/**
	 * Forward
	 * @see com.vmware.o11n.security.SSOKeystoreCache#deleteAndFlushCache() 
	 */
	public void deleteAndFlushKeystoreCache() {
		// Static call; it does not go through getInstance.
		SSOKeystoreCache.deleteAndFlushCache();
	}
	
	/**
	 * Forward
	 * @see com.vmware.o11n.security.SSOKeystoreCache#getKeyStoreAsBytes() 
	 * @see com.vmware.o11n.security.SSOKeystoreCache#getInstance()
	 */
	public byte[] getKeyStoreAsBytes() throws Exception {
		// Bytes come from the current singleton instance.
		return SSOKeystoreCache.getInstance().getKeyStoreAsBytes();
	}
	
	/**
	 * Forward
	 * @see com.vmware.o11n.security.SSOKeystoreCache#restoreKeystoreFromBytes(byte[]) 
	 * @see com.vmware.o11n.security.SSOKeystoreCache#getInstance()
	 */
	public void restoreKeystoreFromBytes(byte[] keyStore) throws Exception {
		// The byte array is handed unchanged to the singleton, which performs the restore.
		SSOKeystoreCache.getInstance().restoreKeystoreFromBytes(keyStore);
	}
}
