/*
 * Repository for resource elements, listing the elements of one category sorted by name ascending.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoResourceelement;
import com.vmware.o11n.service.repository.support.VcoCustomRepository;

import java.util.List;

public interface ResourceElementRepository extends VcoCustomRepository<VmoResourceelement> {

    public abstract List<VmoResourceelement> findByCategoryIdOrderByNameAsc(String categoryId);


}
