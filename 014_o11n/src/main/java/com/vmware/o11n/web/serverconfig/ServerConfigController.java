/*
 * REST endpoint for server configuration under /server-configuration; both handlers check admin
 * rights before anything else. A GET reloads each configuration entry and returns the entries as a
 * ConfigEntryList. A POST either imports an uploaded configuration file or, when no file is sent,
 * exports the current configuration as a named attachment, wrapping any failure in
 * RestApiException.
 */
package com.vmware.o11n.web.serverconfig;

import ch.dunes.util.NotAuthorizedException;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;

import com.vmware.o11n.sdk.exception.RestApiException;
import com.vmware.o11n.web.common.BaseController;
import com.vmware.o11n.web.serverconfig.model.ConfigEntryBuilder;
import com.vmware.o11n.web.serverconfig.model.ConfigEntryList;
import com.vmware.o11n.web.util.CommonUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * Controller for managing the configuration files on the Server.
 */
@Controller
@RequestMapping("/server-configuration")
public class ServerConfigController extends BaseController {

    @RequestMapping(value = "", method = RequestMethod.GET)
    public @ResponseBody
    ConfigEntryList getServerConfiguration(HttpServletRequest request, HttpServletResponse response)
            throws NotAuthorizedException {
        // Runs before the configuration is read, so a caller who fails the check gets no data.
        CommonUtil.checkAdminRights();

        VSOConfiguration vc = CommonUtil.getServerConfiguration();
        // Entries are appended in the order getConfigurationEntries yields them, and build() turns
        // them into the reply list.
        ConfigEntryBuilder b = new ConfigEntryBuilder();
        Collection<ConfigurationEntry> configurationEntries = vc.getConfigurationEntries();
        for (ConfigurationEntry configurationEntry : configurationEntries) {
            // reload the element before adding it to the list
            configurationEntry.getConfigElement().loadFromStream(null);
            b.append(configurationEntry);
        }
        return b.build();
    }

    @RequestMapping(value = "", method = RequestMethod.POST)
    public @ResponseBody
	void importServerConfiguration(
            @RequestPart(value = "file", required = false) MultipartFile file, 
            @RequestParam(value = "password", required = false) String password,
            @RequestParam(value = "importIdentity", required = false) Boolean importIdentity,
            HttpServletRequest request,
            HttpServletResponse response)
                    throws NotAuthorizedException {

        CommonUtil.checkAdminRights();
        // A missing importIdentity means true, so identity is imported unless the caller sends
        // false.
        if (importIdentity == null) {
            importIdentity = Boolean.TRUE;
        }
        
        VSOConfiguration vc = CommonUtil.getServerConfiguration();
        
        // An absent or zero-length upload switches the request to export mode instead of failing.
        if (file != null && !file.isEmpty()) {
            byte[] data = null;
            try {
                data = file.getBytes();
            } catch (IOException e) {
                throw new RestApiException(e.getMessage(), e);
            }

            try {
                // The file is read once, and each import gets its own stream over those bytes,
                // because the first read would leave a shared stream at its end; general settings
                // are imported first.
                vc.importGeneralConfiguration(new ByteArrayInputStream(data), password, importIdentity);
                vc.importConfiguration(new ByteArrayInputStream(data), password, importIdentity);
            } catch (Exception e) {
                // Any import failure, checked or unchecked, is rethrown as RestApiException with
                // the original message and cause.
                throw new RestApiException(e.getMessage(), e);
            }
            
        } else {
            byte[] data = null;
            try {
                ByteArrayOutputStream os = (ByteArrayOutputStream)vc.exportConfiguration(password);
                data = os.toByteArray();
            } catch (Exception e) {
                throw new RestApiException(e.getMessage(), e);
            }
            
            // A new SimpleDateFormat is made per request because the class is not thread-safe; the
            // pattern gives twelve digits, two each for year, month, day, hour, minute and second.
            DateFormat myformat = new SimpleDateFormat("yyMMddHHmmss"); //date and hour to name ZIP
            String date  =  myformat.format(new Date());        
            
            // Yields names made of vmo_config_, those twelve digits and .vmoconfig.
            String filename = "vmo_config_" + date + ".vmoconfig";
            
            writeToResponseAsZipAttachment(response, filename, data);
        }
    }
}
