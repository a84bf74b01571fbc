/*
 * Repository for configuration elements, listing every element whose category id equals the given
 * id.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoConfigelement;
import com.vmware.o11n.service.repository.support.VcoCustomRepository;

import java.util.List;

public interface ConfigurationElementRepository extends VcoCustomRepository<VmoConfigelement> {

    public abstract List<VmoConfigelement> findByCategoryId(String categoryId);
}
