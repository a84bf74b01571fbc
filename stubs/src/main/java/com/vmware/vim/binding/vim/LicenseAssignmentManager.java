// Stand-in for the infrastructure server's SOAP binding: the licence assignment manager (licence server API).
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.vmodl.KeyAnyValue;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Which licences are assigned to an entity and which features they allow.
 */
@managed
@wsdlName("LicenseAssignmentManager")
public interface LicenseAssignmentManager extends ManagedObject {

    FeatureLicenseAvailability[] isFeatureAvailable(EntityFeaturePair[] entityFeaturePair);

    LicenseAssignment[] queryAssignedLicenses(String entityId);

    /**
     * An entity and a feature to check.
     */
    @wsdlName("EntityFeaturePair")
    class EntityFeaturePair extends DynamicDataImpl {

        private static final long serialVersionUID = 1L;

        public String entityId;
        public String feature;

        public EntityFeaturePair() {
        }

        public String getEntityId() {
            return entityId;
        }

        public void setEntityId(String entityId) {
            this.entityId = entityId;
        }

        public String getFeature() {
            return feature;
        }

        public void setFeature(String feature) {
            this.feature = feature;
        }
    }

    /**
     * Whether a feature is licensed for an entity.
     */
    @wsdlName("FeatureLicenseAvailability")
    class FeatureLicenseAvailability extends DynamicDataImpl {

        private static final long serialVersionUID = 1L;

        public String feature;
        public boolean licensed;

        public FeatureLicenseAvailability() {
        }

        public String getFeature() {
            return feature;
        }

        public boolean isLicensed() {
            return licensed;
        }
    }

    /**
     * A licence assigned to an entity.
     */
    @wsdlName("LicenseAssignment")
    class LicenseAssignment extends DynamicDataImpl {

        private static final long serialVersionUID = 1L;

        public String entityId;
        public AssignedLicense assignedLicense;

        public LicenseAssignment() {
        }

        public String getEntityId() {
            return entityId;
        }

        public AssignedLicense getAssignedLicense() {
            return assignedLicense;
        }
    }

    /**
     * A licence: key, edition name and properties (e.g. expiration).
     */
    @wsdlName("LicenseManagerLicenseInfo")
    class AssignedLicense extends DynamicDataImpl {

        private static final long serialVersionUID = 1L;

        public String licenseKey;
        public String name;
        public KeyAnyValue[] properties;

        public AssignedLicense() {
        }

        public String getLicenseKey() {
            return licenseKey;
        }

        public String getName() {
            return name;
        }

        public KeyAnyValue[] getProperties() {
            return properties;
        }
    }
}
