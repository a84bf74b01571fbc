/*
 * Repository for packages, returning as a list every package whose name equals the given name.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoPackage;
import com.vmware.o11n.service.repository.support.VcoCustomRepository;

import java.util.List;

public interface PackageRepository extends VcoCustomRepository<VmoPackage>{
    public List<VmoPackage> findByName(String name);
}
