/*
 * Stores the server's keystore as a byte array in a database table through KeyStoreRepository.
 * Only the first entity returned by findAll is read or updated. When the table is empty, save
 * creates a new entity with a fixed id and name, and keyStoreExists simply checks the row count.
 */
package com.vmware.o11n.service.keystore;

import ch.dunes.crypto.KeyStoreDatasource;

import com.vmware.o11n.service.domain.VmoKeystore;
import com.vmware.o11n.service.repository.KeyStoreRepository;

import java.io.IOException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Transactional
@Service
public class JpaKeyStoreDatasource implements KeyStoreDatasource {

	@Autowired
	private KeyStoreRepository repository;

	@Transactional(readOnly = true)
	@Override
	public byte[] loadKeyStore() throws IOException {
		List<VmoKeystore> list = repository.findAll();
		// An empty or null result gives null, so callers must handle the case where no keystore
		// has been stored.
		if (null != list && !list.isEmpty()) {
			return list.get(0).getContent();
		}

		return null;
	}

	@Override
	public void saveKeyStore(byte[] data) throws IOException {
		List<VmoKeystore> list = repository.findAll();
		VmoKeystore keystore = null;

		if (null != list && !list.isEmpty()) {
			keystore = list.get(0);
		} else {
			keystore = new VmoKeystore();
			// Because the id is fixed, a newly created keystore row always has the same identity.
			keystore.setId("keystore-id");
			keystore.setName("Dunes");
		}

		keystore.setContent(data);
		repository.save(keystore);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ch.dunes.crypto.KeyStoreDatasource#keyStoreExists()
	 */
	@Override
	@Transactional(readOnly = true)
	public boolean keyStoreExists() {
		// This is true whenever any row exists, even one whose content is null.
		long count = repository.count();
		return count > 0;
	}

}
