// Stand-in for the sign-on server's SOAP binding data type SsoAboutInfo.
package com.vmware.vim.binding.sso;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Version facts of the server.
 */
@wsdlName("SsoAboutInfo")
@data
@propertyOrder({"version", "build", "apiRevision", "clusterId", "deploymentId"})
public class AboutInfo extends DynamicDataImpl {

    private static final long serialVersionUID = 1L;

    public String version;
    public String build;
    public String apiRevision;
    public String clusterId;
    public String deploymentId;

    public AboutInfo() {
    }

    public AboutInfo(String version, String build, String apiRevision, String clusterId, String deploymentId) {
        this.version = version;
        this.build = build;
        this.apiRevision = apiRevision;
        this.clusterId = clusterId;
        this.deploymentId = deploymentId;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getBuild() {
        return this.build;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    public String getApiRevision() {
        return this.apiRevision;
    }

    public void setApiRevision(String apiRevision) {
        this.apiRevision = apiRevision;
    }

    public String getClusterId() {
        return this.clusterId;
    }

    public void setClusterId(String clusterId) {
        this.clusterId = clusterId;
    }

    public String getDeploymentId() {
        return this.deploymentId;
    }

    public void setDeploymentId(String deploymentId) {
        this.deploymentId = deploymentId;
    }

    @Override
    public String toString() {
        return "com.vmware.vim.binding.sso.AboutInfo:\n" + "version = " + this.version + ",\n" + "build = " + this.build + ",\n" + "apiRevision = " + this.apiRevision + ",\n" + "clusterId = " + this.clusterId + ",\n" + "deploymentId = " + this.deploymentId + "\ninherited from " + super.toString();
    }
}
