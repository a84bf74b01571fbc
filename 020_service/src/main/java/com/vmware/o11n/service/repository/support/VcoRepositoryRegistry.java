package com.vmware.o11n.service.repository.support;

import ch.dunes.model.IModelObject;

import com.vmware.o11n.service.ModelAware;

import java.util.List;

/**
 * Looks up repositories by dunes name. Entries are added as VcoJpaRepositoryFactoryBean creates
 * repositories, so a name resolves only after its repository has been built.
 */
public interface VcoRepositoryRegistry {
  /**
   * Registers a repository for the given domain object.
   * @param domainClass       the class representing the domain object. Must be annotated with @DunesName
   * @param repository        the repository associated to the domain object
   *
   * @param <T>  the type of the domain object
   */
  <T> void register(Class<T> domainClass, VcoCustomRepository<?> repository);

  /**
   * Returns the repository matching the given dunes name.
   * @param dunesName the dunes name
   * @return          the repository matching the dunes name
   *
   * @param <T>       the type of domain object associated to the repository.
   * @param <S>       the model object type wrapped by the domain object
   */
  <T extends ModelAware<S>, S extends IModelObject> VcoCustomRepository<T> repositoryFor(String dunesName);

  /**
   * Obtains the list of current repositories.
   * @return a list of repositories
   *
   * @param <T>  the type of domain object associated to the repositories.
   * @param <S>  the model object type wrapped by the domain object
   */
  <T extends ModelAware<S>, S extends IModelObject> List<VcoCustomRepository<T>> repositories();

}
