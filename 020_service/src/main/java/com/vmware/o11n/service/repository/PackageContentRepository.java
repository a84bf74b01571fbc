/*
 * Repository for package content, returning the single content entity stored for a given package
 * id.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoPackagecontent;
import com.vmware.o11n.service.repository.support.VcoCustomRepository;

public interface PackageContentRepository extends VcoCustomRepository<VmoPackagecontent> {

    public VmoPackagecontent findByPackageId(String packageId);
}
