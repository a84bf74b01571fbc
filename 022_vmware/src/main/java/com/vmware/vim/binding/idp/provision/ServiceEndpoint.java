/*
 * A version1 data object for one reachable endpoint of an IdpService, holding a URL and an
 * optional SSL trust anchor string. Both are public fields also exposed through getters and
 * setters, so either path changes the same values. The property order lists sslTrustAnchor before
 * url, matching the constructor.
 */
package com.vmware.vim.binding.idp.provision;

import com.vmware.vim.binding.idp.version.version1;
import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.optional;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

import java.net.URI;

@versionClass(version1.class)
@wsdlName("IdpProvisionServiceEndpoint")
@data
@propertyOrder({"sslTrustAnchor", "url"})
public class ServiceEndpoint extends DynamicDataImpl {

    private static final long serialVersionUID = 1L;
    
    // The optional annotation on its accessors allows this to be null. The string is stored
    // exactly as given, with no parsing.
    public String sslTrustAnchor;
    // This field has no optional marker, so an endpoint is expected to carry a URL.
    public URI url;

    // Creates an endpoint with both fields null, to be filled through the setters.
    public ServiceEndpoint() {
    }

    public ServiceEndpoint(String sslTrustAnchor, URI url) {
        this.sslTrustAnchor = sslTrustAnchor;
        this.url = url;
    }

    @optional
    @versionClass(version1.class)
    public String getSslTrustAnchor() {
        return sslTrustAnchor;
    }

    @optional
    @versionClass(version1.class)
    public void setSslTrustAnchor(String sslTrustAnchor) {
        this.sslTrustAnchor = sslTrustAnchor;
    }

    @versionClass(version1.class)
    public URI getUrl() {
        return url;
    }

    @versionClass(version1.class)
    public void setUrl(URI url) {
        this.url = url;
    }

    // For example, with a null trust anchor and a URL, this prints "sslTrustAnchor = null,", a
    // newline, "url = " and the URL, then the inherited text.
    public String toString() {
        StringBuilder objString = new StringBuilder(80);
        objString.append("com.vmware.vim.binding.idp.provision.ServiceEndpoint");
        objString.append(":\n");
        objString.append("sslTrustAnchor = ");
        objString.append(sslTrustAnchor);
        objString.append(",\n");
        objString.append("url = ");
        objString.append(url);
        objString.append("\ninherited from ");
        objString.append(super.toString());
        return objString.toString();
    }
}
