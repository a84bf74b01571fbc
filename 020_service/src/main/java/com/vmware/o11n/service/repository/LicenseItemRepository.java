/*
 * Plain JPA repository for license items keyed by String ids, which also accepts Specification
 * criteria for filtered queries.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoLicenseitem;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface LicenseItemRepository extends JpaRepository<VmoLicenseitem, String>, JpaSpecificationExecutor<VmoLicenseitem> {

}
