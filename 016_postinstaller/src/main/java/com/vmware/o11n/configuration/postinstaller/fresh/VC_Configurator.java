package com.vmware.o11n.configuration.postinstaller.fresh;

import ch.dunes.util.EncryptHelper;
import ch.dunes.vso.sdk.helper.SDKHelper;

import com.vmware.o11n.configuration.postinstaller.C_PostInstaller;
import com.vmware.o11n.configuration.postinstaller.I_Configurator;
import com.vmware.o11n.configuration.postinstaller.I_Properties;
import com.vmware.o11n.configuration.postinstaller.InstallerProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.URL;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes the configuration of the infrastructure server plug-in for the local infrastructure
 * server, from the template VC.xml.template next to this class. The SDK URL uses
 * VC_web_Service_Https_Port; the login is {@link #VC_USER_NAME} with the password given on the
 * command line; ${vcHttpPort} is {@link #VC_HTTP_PORT}.
 */
public class VC_Configurator implements C_PostInstaller, I_Configurator {

    private static final Logger log = LoggerFactory.getLogger(VC_Configurator.class);

    public static final String VC_USER_NAME = "VC_Login_User_Name";
    public static final String VC_HTTP_PORT = "VC_web_Service_Http_Port";

    @Override
    public boolean configure(I_Properties prop) {
        URL template = VC_Configurator.class.getResource("VC.xml.template");
        if (template == null) {
            log.error("Template VC.xml.template not found");
            return false;
        }
        String url = "https://localhost:" + prop.getProperty("VC_web_Service_Https_Port") + "/sdk";
        try {
            StringBuilder xml = new StringBuilder();
            InputStream in = template.openStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            try {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    xml.append(convert(line, url, prop)).append('\n');
                }
            } finally {
                reader.close();
            }
            String path = SDKHelper.getConfigurationPathForPluginName("VC");
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("Unable to create folder " + parent);
            }
            Writer writer = new FileWriter(file);
            try {
                writer.append(xml);
            } finally {
                writer.close();
            }
            return true;
        } catch (IOException e) {
            log.error("Unable to write the infrastructure server plug-in configuration: " + e.getMessage(), e);
            return false;
        }
    }

    private static String convert(String line, String url, I_Properties prop) {
        String result = line;
        if (result.contains("${guid}")) {
            result = result.replace("${guid}", UUID.randomUUID().toString());
        }
        if (result.contains("${username}")) {
            result = result.replace("${username}", valueOf(prop.getProperty(VC_USER_NAME)));
        }
        if (result.contains("${password}")) {
            String password = prop.getProperty(InstallerProperties.VC_LOGIN_PASSWORD);
            result = result.replace("${password}", password == null ? "" : EncryptHelper.encrypt(password));
        }
        if (result.contains("${url}")) {
            result = result.replace("${url}", url);
        }
        if (result.contains("${vcHttpPort}")) {
            result = result.replace("${vcHttpPort}", valueOf(prop.getProperty(VC_HTTP_PORT)));
        }
        return result;
    }

    private static String valueOf(String value) {
        return value == null ? "" : value;
    }
}
