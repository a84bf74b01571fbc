/*
 * Repository for policies, listing those held by a given holder id and reading only the state
 * column of one policy by id, without loading the whole entity.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoPolicy;
import com.vmware.o11n.service.repository.support.VcoCustomRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface PolicyRepository extends VcoCustomRepository<VmoPolicy> {


   public List<VmoPolicy> findByHolderId(String holderId);

   @Query("select p.state from VmoPolicy p where id = :id")
   public abstract String getPolicyState(@Param("id") String id);
}
