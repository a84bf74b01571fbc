package com.vmware.o11n.security.services;

import java.util.List;
import java.util.Map;

/**
 * Reads the SSO settings of the server: the administrators group and the SSO groups ("roles").
 */
public interface ISsoConfigurationService {

    String getVCOAdministratorDomain();

    String getVCOAdministratorGroup();

    /**
     * The SSO groups whose name matches the filter, by domain.
     */
    Map<String, List<String>> getSSORoles(String group);

    String getSSOSolutionPrincipalUPNFormatted();

    boolean isRoleValid(String group, String domain);
}
