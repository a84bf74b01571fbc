/*
 * Repository for custom properties; its JPQL query uses select distinct to return each property
 * key in use once, however many properties share it.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoCustomproperty;
import com.vmware.o11n.service.repository.support.VcoCustomRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;

public interface CustomPropertyRepository extends VcoCustomRepository<VmoCustomproperty> {

    @Query(value = "select distinct c.propKey from VmoCustomproperty c")
    public abstract List<String> findAllPossibleKeys();
}
