/*
 * Spring Data repository for web views, with derived lookups by name and by URL folder.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoWebview;
import com.vmware.o11n.service.repository.support.VcoCustomRepository;

import java.util.List;

/**
 * @see com.vmware.o11n.service.repository.support.VcoCustomRepositoryImpl VcoCustomRepositoryImpl
 */
public interface WebviewRepository extends VcoCustomRepository<VmoWebview> {

    /**
     * Returns a list, so several views with the same name are all returned.
     */
    public List<VmoWebview> findByName(String webViewName);

    public List<VmoWebview> findByUrlFolder(String urlFolder);
}
