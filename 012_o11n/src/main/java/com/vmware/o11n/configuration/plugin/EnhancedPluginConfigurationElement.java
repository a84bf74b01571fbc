package com.vmware.o11n.configuration.plugin;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ch.dunes.vso.configuration.web.commons.plugin.config.PluginConfigurationElement;

/**
 * Plug-in configuration element that also knows the dormant license files (DLFs) the plug-in
 * ships: the files named license* in the "licenses" folder of the plug-in module. A plug-in with
 * such files needs a license checked against them.
 */
public class EnhancedPluginConfigurationElement extends PluginConfigurationElement {

    private static final Logger log = LoggerFactory.getLogger(EnhancedPluginConfigurationElement.class);

    public static final String LICENSES_FOLDER = "licenses";

    public EnhancedPluginConfigurationElement(URL baseUrl) {
        super(baseUrl);
    }

    /**
     * @return the paths of the plug-in's DLFs, sorted; empty when the plug-in ships none
     */
    public List<String> getValidDLFs() {
        List<String> result = new ArrayList<String>();
        // Only a file URL names a folder that can be listed; a plug-in loaded any other way
        // reports no DLFs.
        if (m_moduleUrl == null || !"file".equals(m_moduleUrl.getProtocol())) {
            return result;
        }
        File moduleDir;
        try {
            moduleDir = new File(m_moduleUrl.toURI());
        } catch (URISyntaxException e) {
            // toURI rejects URLs with unescaped characters such as spaces; in that case the raw
            // path still names the folder.
            moduleDir = new File(m_moduleUrl.getPath());
        }
        // The prefix match is case-sensitive, so 'License.txt' is skipped. listFiles gives null
        // when the folder is missing or unreadable.
        File[] files = new File(moduleDir, LICENSES_FOLDER).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith("license");
            }
        });
        if (files != null) {
            // This sorts by path name, not by number, so license10 comes before license2.
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile()) {
                    result.add(file.getAbsolutePath());
                }
            }
        }
        log.debug(result.size() + " DLF(s) in plug-in " + getPluginName());
        return result;
    }
}
