/*
 * Repository for configuration items with finders by category id and by name; both return lists,
 * so several matches come back together.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoConfigitem;
import com.vmware.o11n.service.repository.support.VcoCustomRepository;

import java.util.List;

public interface ConfigItemRepository extends VcoCustomRepository<VmoConfigitem> {

    public abstract List<VmoConfigitem> findByConfigCategoryId(String configCategoryId);

    public abstract List<VmoConfigitem> findByName(String name);
}
