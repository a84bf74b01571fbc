/*
 * Maps DunesName annotation values to the repositories created for annotated domain classes, so a
 * repository can be found by that name. register fills the map as repositories are built,
 * repositoryFor looks one up, and repositories copies out all of them.
 */
package com.vmware.o11n.service.repository.support;

import ch.dunes.model.IModelObject;

import com.vmware.o11n.service.ModelAware;
import com.vmware.o11n.service.domain.support.DunesName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.stereotype.Component;

/**
 * Default implementation of the VcoRepositoryRegistry.
 */
@Component
public class VcoRepositoryRegistryImpl implements VcoRepositoryRegistry {

  private static final Logger log = LoggerFactory.getLogger(VcoRepositoryRegistry.class);

  /**
   * Keyed by the annotation value; registering a second class with the same name replaces the
   * earlier repository.
   */
  private Map<String, VcoCustomRepository<?>> registry = new HashMap<>();

  @Override
  public <T> void register(Class<T> domainClass, VcoCustomRepository<?> repository) {
    DunesName dunesName = AnnotationUtils.findAnnotation(domainClass, DunesName.class);
    if (null != dunesName) {
      registry.put(dunesName.value(), repository);
    } else {
      // Unannotated classes get no entry, so repositoryFor returns null for them.
      log.debug("No repository will be registered to search for [" + domainClass
          + "], as it is not annotated with @DunesName");
    }
  }

  @Override
  public <T extends ModelAware<S>, S extends IModelObject> VcoCustomRepository<T> repositoryFor(String dunesName) {
    // Unchecked cast; the caller's type arguments are not verified against the stored repository.
    return (VcoCustomRepository<T>)registry.get(dunesName);
  }


  @Override
  public <T extends ModelAware<S>, S extends IModelObject> List<VcoCustomRepository<T>> repositories() {
    // Returns a fresh list, so changing it does not touch the registry, and its order follows the
    // HashMap's iteration order.
    List<VcoCustomRepository<T>> repositories = new ArrayList<VcoCustomRepository<T>>();
    for (VcoCustomRepository<?> repository : registry.values()) {
      repositories.add((VcoCustomRepository<T>)repository);
    }

    return repositories;
  }
}
