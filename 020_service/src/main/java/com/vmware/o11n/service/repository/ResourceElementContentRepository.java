/*
 * Repository for resource element content, with a lookup by element id and a checksum listing
 * across one category.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoResourceelementcontent;
import com.vmware.o11n.service.repository.support.VcoCustomRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ResourceElementContentRepository extends VcoCustomRepository<VmoResourceelementcontent> {
    public abstract List<VmoResourceelementcontent> findByElementId(String elementId);


    /**
     * Joins each content row to its element to filter by the element's category, skips null
     * checksums, and sorts ascending so the list comes back in a fixed order.
     */
    @Query("select c.checksum from VmoResourceelementcontent c, VmoResourceelement el where c.elementId=el.id and el.categoryId=:categoryId and c.checksum is not null order by c.checksum asc")
    public List<String> getChecksumByCategoryId(@Param("categoryId") String categoryId);

}
