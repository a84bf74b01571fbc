package ch.dunes.web.webview.engine;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Locale;

import org.apache.hivemind.Resource;

/**
 * Implementation of the Resource interface, this resource is used 
 * to refers the template of a webview's page 
 * 
 */
public class StaticResource implements Resource
{
    private String content;
    private String name;
    
    /**
     * The content must be set before getResourceURL returns a URL; until then it returns null.
     */
    public StaticResource(String name)
    {
        this.name = name;
    }

    public void setContent(String content)
    {
        this.content = content;
    }
    
    /**
     * Always return null.
     * 
     * @see Resource#getLocale()
     */
    public Locale getLocale()
    {
        return null;
    }
    
    /**
     * Always returns this resource, whatever the locale.
     * 
     * @see Resource#getLocalization(java.util.Locale)
     */
    @Override
    public Resource getLocalization(Locale locale)
    {
        // The content is not localized, so every locale maps to this same instance.
        return this;
    }

    /**
     * Returns the name of the resource.
     * 
     * @see Resource#getName()
     */
    @Override
    public String getName()
    {
        return name;
    }
    
    @Override
    public String getPath()
    {
        return name;
    }

    /**
     * Always returns null.
     * 
     * @see Resource#getRelativeResource(String)
     */
    @Override
    public Resource getRelativeResource(String relativePath)
    {
        return null;
    }

    /**
     * Return a pseudo-URL to the resource. This URL can only be read
     * through its associated URLStreamHandler, which serves the content.
     * 
     * @see Resource#getResourceURL()
     */
    @Override
    public URL getResourceURL()
    {
        if(content == null)
            return null;
        try
        {
            // The "webview" scheme has no registered handler; the explicit handler passed here is
            // the only way this URL can be opened, and it serves the stored content.
            return new URL(null, "webview:///" + name, 
                    new VsoURLStreamHandler(content));
        }
        catch (MalformedURLException x)
        {
            return null;
        }
    }

    static class StringURLConnection extends URLConnection
    {
        private String template;

        public StringURLConnection(URL url, String template)
        {
            super(url);
            this.template = template;
        }

        public boolean exists()
        {
            return template != null;
        }
        
        @Override
        public void connect()
        {
        // no op
        }

        public boolean getAllowuserInteraction()
        {
            return false;
        }

        @Override
        public Object getContent()
        {
            return template;
        }

        @Override
        public InputStream getInputStream()
        {
            if (template == null)
                return null;
            // The bytes use the platform default charset.
            return new ByteArrayInputStream(template.getBytes());
        }

        public String getString()
        {
            return template;
        }
    }

    static class VsoURLStreamHandler extends URLStreamHandler
    {
        private String template;

        VsoURLStreamHandler(String template)
        {
            this.template = template;
        }

        @Override
        public URLConnection openConnection(URL u)
        {
            return new StringURLConnection(u, template);
        }
    }
}
