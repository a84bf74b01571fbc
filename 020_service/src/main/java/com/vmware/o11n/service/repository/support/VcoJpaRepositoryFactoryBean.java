package com.vmware.o11n.service.repository.support;

import java.io.Serializable;

import javax.persistence.EntityManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.support.JpaEntityInformation;
import org.springframework.data.jpa.repository.support.JpaRepositoryFactory;
import org.springframework.data.jpa.repository.support.JpaRepositoryFactoryBean;
import org.springframework.data.repository.core.RepositoryMetadata;
import org.springframework.data.repository.core.support.RepositoryFactorySupport;

/**
 * We wrap the original JpaRepositoryFactoryBean  to use an VcoJpaRepositoryFactory
 * exposing a target repository that shall be combined into the repositories proxy,
 * based on an {@link com.vmware.o11n.service.domain.support.DunesName}
 *
 * By default every repository extends {@link com.vmware.o11n.service.repository.support.VcoCustomRepositoryImpl}.
 *
 * @param <T> the repository type
 * @param <S> the domain type
 * @param <ID> the identifier type
 */
public class VcoJpaRepositoryFactoryBean<T extends JpaRepository<S, ID>, S, ID extends Serializable>
    extends JpaRepositoryFactoryBean<T, S, ID> {

  /**
   * The registry is handed to each factory at creation, so it must be injected before
   * createRepositoryFactory runs.
   */
  @Autowired
  private VcoRepositoryRegistry registry;

  @Override
  protected RepositoryFactorySupport createRepositoryFactory(EntityManager entityManager) {
    return new VcoRepositoryFactory(entityManager, registry);
  }

  /** Custom VcoJpaRepositoryFactory. */
  private static class VcoRepositoryFactory extends JpaRepositoryFactory {
    private VcoRepositoryRegistry registry;

    public VcoRepositoryFactory(EntityManager entityManager, VcoRepositoryRegistry registry) {
      super(entityManager);
      this.registry = registry;
    }

    /**
     * Every repository built here is a VcoCustomRepositoryImpl. It is registered by domain type as
     * a side effect, which fills the registry as Spring creates repositories.
     */
    @SuppressWarnings("unchecked")
    protected <T, ID extends Serializable> JpaRepository<T, ID> getTargetRepository(
        RepositoryMetadata metadata, EntityManager entityManager) {

      Class<T> type = (Class<T>) metadata.getDomainType();
      JpaEntityInformation<T, Serializable> entityInformation = getEntityInformation(type);
      // A raw type is used because the domain type is only known at runtime.
      VcoCustomRepositoryImpl repository = new VcoCustomRepositoryImpl(entityInformation, entityManager);
      registry.register(type, repository);
      return repository;
    }

    /**
     * Must name the same class that getTargetRepository instantiates, so Spring routes base
     * methods to it.
     */
    protected Class<?> getRepositoryBaseClass(RepositoryMetadata metadata) {
      return VcoCustomRepositoryImpl.class;
    }
  }
}
