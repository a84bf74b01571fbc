// Stand-in for the sign-on server's admin client API data type ExternalDomainAttributeMapping.
package com.vmware.vim.sso.admin;

/**
 * Maps an attribute id to the directory attribute name.
 */
public class ExternalDomainAttributeMapping {

    private final String _attributeId;
    private final String _attributeName;

    public ExternalDomainAttributeMapping(String attributeId, String attributeName) {
        _attributeId = attributeId;
        _attributeName = attributeName;
    }

    public String getAttributeId() {
        return _attributeId;
    }

    public String getAttributeName() {
        return _attributeName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ExternalDomainAttributeMapping)) {
            return false;
        }
        ExternalDomainAttributeMapping other = (ExternalDomainAttributeMapping) o;
        return java.util.Objects.equals(_attributeId, other._attributeId)
            && java.util.Objects.equals(_attributeName, other._attributeName);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(_attributeId, _attributeName);
    }

    @Override
    public String toString() {
        return "ExternalDomainAttributeMapping [" + "attributeId=" + _attributeId + ", " + "attributeName=" + _attributeName + "]";
    }
}
