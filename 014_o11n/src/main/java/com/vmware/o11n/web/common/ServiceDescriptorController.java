package com.vmware.o11n.web.common;

import com.vmware.o11n.sdk.ApiVersion;
import com.vmware.o11n.sdk.common.StatusService;
import com.vmware.o11n.sdk.exception.ResourceNotFoundException;
import com.vmware.o11n.sdk.util.WebContainerUtils;
import com.vmware.o11n.web.common.model.ServiceDescriptor;
import com.vmware.o11n.web.common.model.ServiceDescriptorList;
import com.vmware.o11n.web.common.model.SupportedApiVersionsList;
import com.vmware.o11n.web.common.model.SupportedVersion;
import com.vmware.o11n.web.global.model.CertificateInfo;
import com.vmware.o11n.web.global.model.ServiceRegistryStatus;

import com.vmware.vcac.platform.security.CertificateUtil;

import java.security.cert.X509Certificate;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * The root of the REST API: the list of its services, the supported API versions and the service
 * registration status.
 */
@Controller
@RequestMapping("/")
public class ServiceDescriptorController extends BaseController {

    /**
     * Each row is a path segment and then its description; the order of the rows is the order of
     * the returned list.
     */
    private static final String[][] SERVICES = {
        { "workflows", "Workflow service" },
        { "tasks", "Scheduled task service" },
        { "interactions", "User interaction service" },
        { "packages", "Package service" },
        { "resources", "Resource element service" },
        { "categories", "Category service" },
        { "inventory", "Inventory service" },
        { "catalog", "Catalog (query) service" },
        { "tags", "Tagging service" },
        { "content", "Content import/export service" },
        { "plugins", "Plug-in service" },
        { "server", "Server object service" },
        { "users", "User service" },
        { "server-configuration", "Server configuration service" }
    };

    /**
     * Optional bean: when there is no StatusService the field stays null, and /status answers with
     * ResourceNotFoundException.
     */
    @Autowired(required = false)
    private StatusService statusService;

    @RequestMapping(value = "", method = RequestMethod.GET)
    public @ResponseBody ServiceDescriptorList getServices(HttpServletRequest request) {
        String root = WebContainerUtils.getAbsoluteContextPath(request);
        ServiceDescriptorList result = new ServiceDescriptorList();
        for (String[] service : SERVICES) {
            // A "/" is appended after joining the root and the segment, so every service URL ends
            // in a slash.
            result.add(new ServiceDescriptor(service[0], service[1], WebContainerUtils.appendToPath(root, service[0])
                    + "/"));
        }
        return result;
    }

    @RequestMapping(value = "/versions", method = RequestMethod.GET)
    public @ResponseBody SupportedApiVersionsList getSupportedVersions() {
        SupportedApiVersionsList result = new SupportedApiVersionsList();
        String latest = ApiVersion.LATEST.getVersionCode();
        for (ApiVersion version : ApiVersion.values()) {
            // The LATEST constant itself is not listed; instead the version whose code equals
            // LATEST's code is flagged latest.
            if (version == ApiVersion.LATEST) {
                continue;
            }
            SupportedVersion supported = new SupportedVersion();
            supported.setVersionCode(version.getVersionCode());
            supported.setIsLatest(Boolean.valueOf(latest.equals(version.getVersionCode())));
            result.add(supported);
        }
        return result;
    }

    @RequestMapping(value = "/status", method = RequestMethod.GET)
    public @ResponseBody ServiceRegistryStatus getStatus() {
        if (statusService == null) {
            throw new ResourceNotFoundException("No service registration on this server");
        }
        return statusService.registrationStatus();
    }

    /**
     * Describes a certificate (issuer, subject, validity, thumbprint); null for no certificate.
     */
    public static CertificateInfo createCertificateInfo(X509Certificate certificate) {
        // A null certificate gives null rather than an empty CertificateInfo, so callers can tell
        // no certificate from one with empty fields.
        if (certificate == null) {
            return null;
        }
        CertificateInfo info = new CertificateInfo();
        // Issuer and subject use getName's RFC 2253 form, e.g. "CN=host,OU=dev".
        info.setIssuerName(certificate.getIssuerX500Principal().getName());
        info.setPrincipalName(certificate.getSubjectX500Principal().getName());
        info.setNotValidAfter(certificate.getNotAfter());
        info.setNotValidBefore(certificate.getNotBefore());
        info.setThumbprint(CertificateUtil.computeCertificateThumbprint(certificate));
        return info;
    }
}
