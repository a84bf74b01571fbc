/*
 * Converts endpoint configuration snapshots to and from formatted XML bytes through one JAXB
 * context that all instances share, and supplies the storage path for a plugin's configurations.
 * The context is built once when the class loads. If that fails it stays null, and every later
 * serialize or deserialize call then fails with an IOException from validateJAXBContext rather
 * than a null dereference. JAXB errors are logged and rethrown as IOException carrying only the
 * message text.
 */
package ch.dunes.vso.sdk.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JaxbResourceElementConfigPersister extends AbstractResourceElementConfigPersister<EndpointConfigurationSnapshot>
{
    private static final Logger log = LoggerFactory.getLogger(JaxbResourceElementConfigPersister.class);

    private static final String RESOURCE_CONFIG_ROOT = "Library";
    private static final String PLUGIN_CONFIG_ROOT = "Configuration";

    /**
     * Built from the snapshot class alone, so only that class and the types JAXB reaches from it
     * can be marshalled or unmarshalled.
     */
    private static final JAXBContext jaxb = initJAXBContext();
    
    private static JAXBContext initJAXBContext()
    {
        JAXBContext _jaxb = null;
        try
        {
            _jaxb = JAXBContext.newInstance(EndpointConfigurationSnapshot.class);
        }
        catch (JAXBException e)
        {
            log.error("Unable to create JAXBContext for EndpointConfigurationSnapshot class", e);
        }
        
        return _jaxb;
    }

    @Override
    protected byte[] config2Bytes(EndpointConfigurationSnapshot config)
        throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        try
        {
            validateJAXBContext();

            Marshaller marshaller = jaxb.createMarshaller();
            // Formatted output makes the stored XML indented and line-broken; reading it back does
            // not depend on this setting.
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            marshaller.marshal(config, baos);
            
            return baos.toByteArray();
        }
        catch (JAXBException e)
        {
            log.error("Unable to serialize endpoint configuration to bytes: ", e);
            throw new IOException(e.getMessage());
        }
    }

    @Override
    protected EndpointConfigurationSnapshot bytes2Config(byte[] bytes, String configName, String nativeId, String checksum)
        throws IOException
    {
        // Null and zero-length input both skip the parse and fall through to the IOException at
        // the end.
        if(bytes != null && bytes.length > 0)
        {
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            EndpointConfigurationSnapshot endpointConfiguration = null;
            
            try
            {
                validateJAXBContext();
                
                Unmarshaller unmarshaller = jaxb.createUnmarshaller();
                // The cast expects the XML root to map to EndpointConfigurationSnapshot.
                endpointConfiguration = (EndpointConfigurationSnapshot)unmarshaller.unmarshal(bais);
                
                // Name, native id and checksum come from the caller's arguments and overwrite
                // whatever the XML held, so these three values follow the storage metadata rather
                // than the serialized content.
                endpointConfiguration.setName(configName);
                endpointConfiguration.setNativeId(nativeId);
                endpointConfiguration.setChecksum(checksum);
    
                return endpointConfiguration;
            }
            catch (JAXBException e)
            {
                log.error("Unable to deserialize endpoint configuration from bytes: ", e);
                throw new IOException(e.getMessage());
            }
        }
        
        // The message names the configuration so the entry with empty content can be identified.
        throw new IOException("Unable to deserialize endpoint configuration from empty bytes for configuration: " + configName);
    }
    
    @Override
    protected List<String> getPath(String pluginName)
    {
        // A null plugin yields just ["Library"]; a plugin "p" yields ["Library", "p",
        // "Configuration"].
        List<String> pathList = new ArrayList<String>();
        pathList.add(RESOURCE_CONFIG_ROOT);
        
        if(pluginName != null)
        {
            pathList.add(pluginName);
            pathList.add(PLUGIN_CONFIG_ROOT);
        }

        return pathList;
    }

    private void validateJAXBContext()
        throws IOException
    {
        if(jaxb == null)
            throw new IOException("JAXBContent has not been initialized!");
    }
}
