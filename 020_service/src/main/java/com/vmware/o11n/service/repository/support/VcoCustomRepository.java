package com.vmware.o11n.service.repository.support;

import ch.dunes.model.IModelObject;
import ch.dunes.query.DunesQuery;

import com.vmware.o11n.service.ModelAware;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.NoRepositoryBean;

/**
 * Vco repository, custom methods to retrieves objects through {@link com.vmware.o11n.service.domain.support.DunesName}.
 *
 * @param <T> the entity type
 */
@NoRepositoryBean
public interface VcoCustomRepository<T extends ModelAware<? extends IModelObject>> extends JpaRepository<T, String>, JpaSpecificationExecutor<T> {

  /**
   * Retrieves objects through {@link ch.dunes.query.DunesQuery}, this is a resolver bridge to translate dunesQuery
   * object to JPA criteria.
   *
   * @param dunesQuery the dunes query object
   * @return query result
   */
  QueryResult<T> findAll(DunesQuery dunesQuery);

  /**
   * Flushes the changes to the entity manager and reset it afterwards.
   */
  void flushAndClear();

}
