/*
 * Repository for configuration element content, returning every content row stored for one element
 * id as a list.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoConfigelementcontent;
import com.vmware.o11n.service.repository.support.VcoCustomRepository;

import java.util.List;

public interface ConfigurationElementContentRepository extends VcoCustomRepository<VmoConfigelementcontent> {

    public abstract List<VmoConfigelementcontent> findByElementId(String elementId);
}
