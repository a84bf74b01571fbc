/*
 * Spring Data repository for web view content rows, with a derived lookup by owning web view id.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoWebviewcontent;
import com.vmware.o11n.service.repository.support.VcoCustomRepository;

import java.util.List;

/**
 * @see com.vmware.o11n.service.repository.support.VcoCustomRepositoryImpl VcoCustomRepositoryImpl
 */
public interface WebviewContentRepository extends VcoCustomRepository<VmoWebviewcontent> {

    public List<VmoWebviewcontent> findByWebViewId(String webViewId);

}
