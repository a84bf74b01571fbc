package com.vmware.o11n.service.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * JPA entity of the vmo_licenseitem table: one stored licence and what it applies to.
 */
@Entity
@Table(name = "vmo_licenseitem")
@SuppressWarnings("serial")
public class VmoLicenseitem extends AbstractVcoPersistable {

    /**
     * What the licence applies to, at most 255 characters.
     */
    @Column(name = "licensetarget", length = 255)
    private String licenseTarget;

    @Column(name = "licenseowner", length = 255)
    private String licenseOwner;

    @Column(name = "licensestring", length = 1024)
    private String licenseString;

    @Column(name = "licensedescription", length = 1024)
    private String licenseDescription;

    public String getLicenseTarget() {
        return licenseTarget;
    }

    public void setLicenseTarget(String licenseTarget) {
        this.licenseTarget = licenseTarget;
    }

    public String getLicenseOwner() {
        return licenseOwner;
    }

    public void setLicenseOwner(String licenseOwner) {
        this.licenseOwner = licenseOwner;
    }

    public String getLicenseString() {
        return licenseString;
    }

    public void setLicenseString(String licenseString) {
        this.licenseString = licenseString;
    }

    public String getLicenseDescription() {
        return licenseDescription;
    }

    public void setLicenseDescription(String licenseDescription) {
        this.licenseDescription = licenseDescription;
    }
}
