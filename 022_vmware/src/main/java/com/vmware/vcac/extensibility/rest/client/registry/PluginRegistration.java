package com.vmware.vcac.extensibility.rest.client.registry;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vmware.vcac.extensibility.rest.client.service.PluginService;
import com.vmware.vcac.extensibility.rest.stubs.Plugin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A utility for creating and adding a plugin to the PluginRegistry.
 */
public class PluginRegistration {
   private static final Logger logger = LoggerFactory.getLogger(PluginRegistration.class);

   public static final String PLUGIN_ID_PREFIX = "com.vmware.csp.components.";

   public static final String PLUGINS_DATA_FILE_NAME = "plugin.json";

   private static final String PLUGIN_ENDPOINT_PROP = "pluginEndpointTypeId";

   private static final String REGISTRY_PROXY_URL = "https://%s.vproxy/";

   /**
    * Shared across all registrations; each readTree call builds a new tree, so no per-instance
    * mapper is needed.
    */
   private static final ObjectMapper mapper = new ObjectMapper();

   final private String pluginUrl;
   final private String pluginId;
   private String pluginEndpointTypeId;

   /**
    * With no plugin URL, registration succeeds only if an endpoint type id comes from the metadata
    * or the setter.
    */
   public PluginRegistration(String pluginId) {
      this(pluginId, null);
   }


   public PluginRegistration(String pluginId, String pluginUrl) {
      this.pluginId = pluginId;
      this.pluginUrl = pluginUrl;
   }

   /**
    * Register the plugin to the plugin registry.
    *
    * @param pluginService the @{link PluginService} to use.
    *
    * @throws URISyntaxException
    * @throws IOException
    */
   public void registerPlugin(PluginService pluginService) throws URISyntaxException, IOException {
      // The data file is looked up at the classpath root through this class's loader, so a
      // subclass in another module resolves it from that module's loader.
      InputStream resource = getClass().getClassLoader().getResourceAsStream(PLUGINS_DATA_FILE_NAME);

      if (resource == null) {
         throw new IllegalStateException("Pluging data file not found with name: " + PLUGINS_DATA_FILE_NAME);
      }

      JsonNode node = buildNode(pluginService, resource);

      // The base buildNode only returns null when the file is empty; subclasses may return null to
      // skip registration without an error.
      if (node == null) {
         logger.warn("Plugin [" + pluginId + "] not created");
         return;
      }

      Plugin plugin = new Plugin();
      plugin.setId(pluginId);
      plugin.setMetadata(node.toString());
      plugin.setPluginUrl(getPluginUrl(pluginId, node));

      pluginService.registerPlugin(plugin);
      logger.info("Created plugin [" + plugin.getId() + "]");
   }

   /**
    * Subclasses can override to build or adjust the metadata; the service argument is unused here.
    * The stream is read with the platform default charset and is not closed.
    */
   protected JsonNode buildNode(PluginService pluginService, InputStream resource) throws IOException {
      String fileContent = IOUtils.toString(resource);
      logger.debug("Read JSON:\n {}", fileContent);

      return mapper.readTree(fileContent);
   }

   protected final String getPluginId() {
      return pluginId;
   }

   protected final String getPluginUrl() {
      return pluginUrl;
   }

   public String getPluginEndpointTypeId() {
      return pluginEndpointTypeId;
   }

   public void setPluginEndpointTypeId(String pluginEndpointTypeId) {
      this.pluginEndpointTypeId = pluginEndpointTypeId;
   }

   /**
    * Resolves plugin endpoint Url from plugin metadata.
    * If an endpoint type id is known (from the metadata or set on this registration)
    * the plugin endpoint URL is generated from it, otherwise the configured plugin URL is used.
    *
    * @param pluginId The unique plugin identifier.
    * @param pluginMetadata The plugin metadata.
    * @return the plugin endpoint URL.
    */
   private String getPluginUrl(String pluginId, JsonNode pluginMetadata) {

      JsonNode endpointNode = pluginMetadata.get(PLUGIN_ENDPOINT_PROP);

      if (endpointNode != null) {
         // A present but non-text value (number, object, JSON null) is rejected rather than
         // falling back to the plugin URL.
         if (!endpointNode.isTextual()) {
            throw new IllegalArgumentException(
               String.format("Plugin endpoint property [%s] is not textual value.", pluginId));
         }

         // A textual endpoint type id in the metadata replaces any value set through
         // setPluginEndpointTypeId, and this is remembered on the instance after registration.
         pluginEndpointTypeId = endpointNode.textValue();
      }

      // Only without an endpoint type id from either source does the plugin URL apply, and it is
      // then required.
      if (pluginEndpointTypeId == null) {
         if (pluginUrl == null) {
            throw new IllegalArgumentException("No endpoindId or pluginUrl specfied for pluging loader.");
         }

         return pluginUrl;
      }

      return String.format(REGISTRY_PROXY_URL, pluginEndpointTypeId);
   }
}
