/*
 * Exposes REST endpoints under "/plugins" to list installed plug-ins, export one as a file, import
 * an uploaded file and switch a plug-in on or off. Listing reads plug-in entries from the server
 * configuration and maps each one to PluginBundleMetadata. Export, import and state change first
 * call CommonUtil.checkAdminRights. Import copies the upload to temporary files, installs it,
 * turns install errors and warnings into exceptions, and reloads plug-in configuration only when
 * nothing was reported. A state change reloads only when CommonUtil reports that the state
 * changed.
 */
package com.vmware.o11n.web.plugins;

import ch.dunes.io.FileHelper;
import ch.dunes.util.NotAuthorizedException;
import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;
import ch.dunes.vso.configuration.web.commons.general.InstallApp;
import ch.dunes.vso.configuration.web.commons.plugin.Config_Plugin;
import ch.dunes.vso.configuration.web.commons.plugin.config.PluginConfigurationElement;
import ch.dunes.vso.sdk.conf.ConfigurationError;

import com.vmware.o11n.sdk.exception.RestApiException;
import com.vmware.o11n.web.common.BaseController;
import com.vmware.o11n.web.plugins.model.PluginBundleList;
import com.vmware.o11n.web.plugins.model.PluginBundleMetadata;
import com.vmware.o11n.web.plugins.model.PluginStateContext;
import com.vmware.o11n.web.util.CommonUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("/plugins")
public class PluginController extends BaseController {
    private static final Logger log = LoggerFactory.getLogger(PluginController.class);

    @RequestMapping(value = "", method = RequestMethod.GET)
    @ResponseBody
    public PluginBundleList listAllPlugins(HttpServletRequest request, HttpServletResponse response) throws NotAuthorizedException {
        // No admin check is made here, unlike the other endpoints.
        VSOConfiguration vc = CommonUtil.getServerConfiguration();

        // The "plugins" entry is cast to Config_Plugin, so its element must be of that type.
        Config_Plugin cp = (Config_Plugin) vc.getConfigurationEntry("plugins")
                .getConfigElement();
        List<PluginConfigurationElement> pluginList = cp.getPluginList();

        PluginBundleList result = new PluginBundleList();
        // With no plug-in list the result is returned before any plugins are set on it.
        if (pluginList == null) {
            return result;
        }

        List<PluginBundleMetadata> plugins = new ArrayList<PluginBundleMetadata>();
        for (PluginConfigurationElement configElement : pluginList) {
            PluginBundleMetadata metadata = new PluginBundleMetadata();
            metadata.setBuildNumber(configElement.getBuildNumber());
            metadata.setConfigurable(configElement.isConfigurable());
            metadata.setDisplayName(configElement.getDisplayName());
            metadata.setEnabled(configElement.getEnabled());
            metadata.setHasInstallActions(configElement.hasInstallActions());
            metadata.setHasValidation(configElement.getValidationEnabled());
            metadata.setInfoText(configElement.getInfoText());
            // The module name comes from the configuration name, and the URL from the module URL.
            metadata.setModuleName(configElement.getConfigurationName());
            metadata.setUrl(configElement.getModuleUrl());
            metadata.setVersion(configElement.getVersion());

            plugins.add(metadata);
        }

        result.setPlugins(plugins);

        return result;
    }

    @RequestMapping(value = "/{pluginName}", method = RequestMethod.GET)
    @ResponseBody
    public void exportPlugin(@PathVariable("pluginName") String pluginName, HttpServletRequest request, HttpServletResponse response)
            throws NotAuthorizedException {
        CommonUtil.checkAdminRights();

        PluginConfigurationElement plugin = CommonUtil.getPluginConfigurationElement(pluginName);

        // Only the file name part of the module URL is kept and resolved against the plug-in
        // install path.
        String darFilename = FileHelper.getFileName(plugin.getModuleUrl());
        String pluginFile = FileHelper.appendToPath(ConfigurationUtils.getPluginInstallPath(), darFilename);

        File darFile = new File(pluginFile);
        byte[] content = CommonUtil.readFileContent(darFile);
        // Rejects a null or partial read, such as 800 bytes read from a 1000-byte file.
        if (content == null || content.length != darFile.length()) {
            throw new RestApiException("No content data for plug-in '" + pluginName + "'");
        }

        writeToResponseAsZipAttachment(response, darFilename, content);
    }

    /**
     * The format defaults to "dar" and overwrite to false.
     */
    @RequestMapping(value = "", method = RequestMethod.POST)
    @ResponseBody
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void importPlugin(@RequestParam("file") MultipartFile file,
            @RequestParam(value = "format", defaultValue = "dar") String pluginFormat,
            @RequestParam(value = "overwrite", defaultValue = "false") boolean overwrite, HttpServletRequest request, HttpServletResponse response)
            throws NotAuthorizedException {
        CommonUtil.checkAdminRights();

        // IllegalStateException, which checkImportErrors raises for warnings, becomes a 409
        // carrying the warning text. The install has already run by then, but the reload is
        // skipped. The outer catch also covers an IOException thrown by sendError itself.
        try {
            try {
                uploadPlugin(file, pluginFormat, overwrite);

                reloadPlugins();
            } catch (IllegalStateException e) {
                response.sendError(HttpStatus.CONFLICT.value(), e.getMessage());
            }
        } catch (IOException e) {
            throw new RestApiException(e.getMessage(), e);
        }
    }

    @RequestMapping(value = "/{pluginName}/state", method = RequestMethod.PUT)
    @ResponseBody
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void disablePlugin(@PathVariable("pluginName") String pluginName, @RequestBody PluginStateContext state, HttpServletRequest request,
            HttpServletResponse response) throws NotAuthorizedException {
        CommonUtil.checkAdminRights();

        // Plug-ins are reloaded only when changePluginState returns true.
        if (CommonUtil.changePluginState(pluginName, state.isEnabled())) {
            reloadPlugins();
        }
    }

    private void uploadPlugin(MultipartFile file, String pluginFormat, boolean overwrite) throws IOException {
        String pluginSuffix = "." + pluginFormat;
        // An unknown format raises IllegalArgumentException, which importPlugin does not catch.
        if (!pluginSuffix.equals(ConfigurationUtils.APP_SUFFIX) && !pluginSuffix.equals(ConfigurationUtils.PLUGIN_SUFFIX)) {
            throw new IllegalArgumentException("Unknown plug-in format '" + pluginFormat + "'. Valid formats are 'vmoapp' and 'dar'");
        }

        // create temp file for upload
        File tempFile = File.createTempFile("plugin-import-", pluginSuffix);
        // The file is removed only when the JVM exits.
        tempFile.deleteOnExit();
        file.transferTo(tempFile);

        String pluginName = null;
        if (pluginSuffix.equals(ConfigurationUtils.PLUGIN_SUFFIX)) {
            // The directory part is dropped and the ".dar" suffix is stripped, so "uploads/vc.dar"
            // becomes "vc". A name without that suffix is kept whole.
            pluginName = file.getOriginalFilename();
            pluginName = new File(pluginName).getName();
            if (pluginName.endsWith(ConfigurationUtils.PLUGIN_SUFFIX)) {
                pluginName = pluginName.substring(0, pluginName.length() - pluginSuffix.length());
            }
        } else {
            // An app upload always gets this fixed name.
            pluginName = "tempVmoapp";
        }

        // create temp file to be used for plug-in installation
        File fileToInstall = File.createTempFile("plugin-" + pluginName, pluginSuffix);
        fileToInstall.deleteOnExit();

        FileHelper.copyFile(tempFile, fileToInstall);

        // The installer receives the derived name plus suffix, such as "vc.dar", not the random
        // temporary file name.
        List<ConfigurationError> configErrors = InstallApp.installAppFile(fileToInstall, pluginName + pluginSuffix, overwrite);
        checkImportErrors(pluginName, configErrors);
    }

    /**
     * Errors are checked first and raise RestApiException listing only error descriptions.
     * Warnings are checked only when there are no errors. For example, one error and two warnings
     * report just the error.
     */
    private void checkImportErrors(String pluginName, List<ConfigurationError> configErrors) {
        if (configErrors == null || configErrors.isEmpty()) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        for (ConfigurationError ce : configErrors) {
            if (ce.severity == ConfigurationError.Severity.Error) {
                sb.append(ce.description);
                sb.append("; ");
            }
        }
        if (sb.length() > 0) {
            throw new RestApiException("Error(s) while importing plug-in '" + pluginName + "': " + sb.toString());
        }

        sb = new StringBuilder();
        for (ConfigurationError ce : configErrors) {
            if (ce.severity == ConfigurationError.Severity.Warning) {
                sb.append(ce.description);
                sb.append("; ");
            }
        }
        if (sb.length() > 0) {
            throw new IllegalStateException(sb.toString());
        }
    }

    /**
     * Configuration elements are loaded from the SDK loader before plug-in configuration is
     * initialised, so initialisation sees the freshly loaded elements.
     */
    private void reloadPlugins() throws NotAuthorizedException {
        VSOConfiguration vc = CommonUtil.getServerConfiguration();
        vc.getSdkLoader().loadConfigurationElements();
        vc.initPluginsConfiguration();
    }
}
