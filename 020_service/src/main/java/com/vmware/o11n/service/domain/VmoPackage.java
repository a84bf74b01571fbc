/*
 * Maps one row of the vmo_package table, which holds a package's name, owner, description and
 * allowed-operations string, to a JPA entity. toModel and fromModel copy these four fields to and
 * from the Package model. The entity's id goes into the model's constructor on the way out, and
 * fromModel never changes it.
 */
package com.vmware.o11n.service.domain;

import com.vmware.o11n.service.ModelAware;
import com.vmware.o11n.service.domain.support.DunesName;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

@Entity
@Table(name="vmo_package")
@DunesName("Package")
@SuppressWarnings("serial")
public class VmoPackage extends AbstractVcoPersistable implements ModelAware<ch.dunes.model.pkg.Package> {

    @Column(name = "name", length = 100)
    @NotNull
	private String name;

    /**
     * No length is given, so schema generation uses the JPA default of 255, unlike the other
     * string columns here.
     */
    @Column(name = "legalowner")
	private String legalOwner;

    @Column(name = "description", length = 1024)
	private String description;

    @Column(name = "allowedoperations", length = 30)
	private String allowedOperations;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLegalOwner() {
        return legalOwner;
    }

    public void setLegalOwner(String legalOwner) {
        this.legalOwner = legalOwner;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAllowedOperations() {
        return allowedOperations;
    }

    public void setAllowedOperations(String allowedOperations) {
        this.allowedOperations = allowedOperations;
    }

    /**
     * The model type is written fully qualified because the simple name Package would mean
     * java.lang.Package in this file. The legalOwner field maps to the model's owner property in
     * both directions.
     */
    @Override
    public ch.dunes.model.pkg.Package toModel() {
        ch.dunes.model.pkg.Package newPackageData = new ch.dunes.model.pkg.Package(getId());
		newPackageData.setName(getName());
		newPackageData.setOwner(getLegalOwner());
		newPackageData.setDescription(getDescription());
		newPackageData.setAllowedOperations(getAllowedOperations());
		return newPackageData;
    }

    @Override
    public void fromModel(ch.dunes.model.pkg.Package model) {
        setName(model.getName());
        setLegalOwner(model.getOwner());
        setDescription(model.getDescription());
        setAllowedOperations(model.getAllowedOperations());
    }
}
