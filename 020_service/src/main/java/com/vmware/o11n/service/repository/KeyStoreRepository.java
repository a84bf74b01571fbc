/*
 * Plain JPA repository for key store entities keyed by a String id.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoKeystore;

import org.springframework.data.jpa.repository.JpaRepository;

public interface KeyStoreRepository extends JpaRepository<VmoKeystore, String> {
}
