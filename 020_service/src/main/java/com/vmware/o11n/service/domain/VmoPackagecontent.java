/*
 * Maps one row of the vmo_packagecontent table to a JPA entity that ties XML content to a package
 * through packageId. toModel and fromModel copy both fields to and from PackageContent. The id
 * goes into the model's constructor on the way out and is left untouched on the way in.
 */
package com.vmware.o11n.service.domain;

import ch.dunes.model.pkg.PackageContent;

import com.vmware.o11n.service.ModelAware;
import com.vmware.o11n.service.domain.support.DunesName;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

@Entity
@Table(name="vmo_packagecontent")
@DunesName("PackageContent")
@SuppressWarnings("serial")
public class VmoPackagecontent extends AbstractVcoPersistable implements ModelAware<PackageContent> {

	@Column(name = "packageid", length = 100)
    @NotNull
	private String packageId;

	@Column(name = "xmlcontent")
	private String xmlContent;

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public String getXmlContent() {
		return xmlContent;
	}

	public void setXmlContent(String xmlContent) {
		this.xmlContent = xmlContent;
	}

	@Override
    public PackageContent toModel() {
		PackageContent newPackageContentData = new PackageContent(getId());
		newPackageContentData.setPackageId(getPackageId());
		newPackageContentData.setXmlContent(getXmlContent());
		return newPackageContentData;
    }

    @Override
    public void fromModel(PackageContent model) {
        setPackageId(model.getPackageId());
        setXmlContent(model.getXmlContent());
    }
}
