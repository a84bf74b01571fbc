/*
 * Serves webview items (templates, static content and version stamps) from a folder tree on disk,
 * with one subfolder per webview named by its URL folder, and falls back to a
 * VsoResourcesConnector whenever an item is not found there. Every lookup goes through
 * getItemFile, which builds the path under the root folder given to the constructor and rejects
 * any path whose canonical form leaves the webview's folder. Text items are read line by line and
 * binary items into one byte array. The default-page lookups reuse isItemExist, so they also see
 * items that only the fallback connector has.
 */
package ch.dunes.web.webview.engine;

import ch.dunes.io.FileHelper;
import ch.dunes.model.fileattachment.MimeTypeHelper;
import ch.dunes.model.webview.WebView;
import ch.dunes.web.webview.WebviewConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

import org.apache.hivemind.ApplicationRuntimeException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the {@link IResourcesConnector} for accessing
 * file system folders.
 *
 */
public class FileSystemResourcesConnector implements IResourcesConnector
{
    /**
     * Root folder holding one subfolder per webview; the constructor checks once that it exists
     * and is a directory, and it is not re-checked later.
     */
    private String webviewsFolderPath;
    /**
     * Fallback consulted by every public lookup when the item is missing on disk or lies outside
     * the webview folder.
     */
    private VsoResourcesConnector vsoResourcesConnector;
    
    /** The logger. */
    public static final Logger log = LoggerFactory.getLogger(FileSystemResourcesConnector.class);

    /**
     * Constructor
     * @param webViewFolderPath    The folder containing all webviews
     */
    
    public FileSystemResourcesConnector(String webViewFolderPath)
    {
        if (log.isTraceEnabled())
            log.trace("Constructor call: FileSystemResourcesManager('" + webViewFolderPath + "')");
        
        // The path is stored before it is validated, but a failed check throws
        // ApplicationRuntimeException, so no instance with a missing or non-folder root is
        // returned.
        webviewsFolderPath = webViewFolderPath;
        File folder = new File(webviewsFolderPath);
        if (!folder.exists())
            throw new ApplicationRuntimeException("The folder '" +
                    webviewsFolderPath + "' does not exist."); 
        if (!folder.isDirectory())
            throw new ApplicationRuntimeException("The path '" +
                    webviewsFolderPath + "' is not a folder.");
        vsoResourcesConnector = new VsoResourcesConnector();
    }

    /**
     * Verifies if the given item exists
     * @param itemPath     The path to the item
     * @param webview      The webview
     * @return             TRUE if the item exists, FALSE otherwise
     */
    
    @Override
    public boolean isItemExist(String itemPath, WebView webview)
    {
        File file;
        // A null webview answers false directly, without asking the fallback connector.
        if (webview == null)
            return false;
        file = getItemFile(itemPath, webview);
        // Only regular files count: a directory with the item's name, or a null from the
        // folder-containment check, falls through to the fallback connector.
        boolean exists = file != null && file.exists() && file.isFile();
        if (log.isTraceEnabled())
            log.trace("The item '" +itemPath + "' " + (exists ? "exists." : "doesn't exist."));
        
        if (exists)
            return true;
        else
            return vsoResourcesConnector.isItemExist(itemPath, webview);
    }
    
    /**
     * Returns the template content from a given component name
     * @param componentName    The component name
     * @param webview          The webview
     * @return                 The template
     */

    @Override
    public String getTapestryFileContent(String componentName,
            WebView webview)
    {
        File templateFile = getItemFile(componentName, webview);
        if (templateFile != null && templateFile.exists() && templateFile.isFile())
        {
            // Only .html templates go through WebviewTemplateParser with the webview; other files,
            // such as specifications, are returned as read.
            if (componentName.endsWith(".html"))
                return WebviewTemplateParser.parse(getContents(templateFile),
                        webview);
            return getContents(templateFile);
        }
        else
        {
            if (log.isDebugEnabled())
                log.debug("The file '" + (templateFile != null ? templateFile.getAbsolutePath() : componentName) + "' doesn't not exist.");
            return vsoResourcesConnector.getTapestryFileContent(componentName,
                    webview);
        }
    }

    /**
     * Returns root/urlFolder/itemPath only if its canonical path equals or lies beneath the
     * webview folder's canonical path. Example: root /wv, folder shop and item ../other/a.html
     * give /wv/other/a.html, which does not start with /wv/shop/, so null is returned. The
     * separator is appended before the prefix test so that /wv/shop2/a.html is not taken as inside
     * /wv/shop. A canonicalization failure also yields null.
     */
    private File getItemFile(String itemPath, WebView webview)
    {
        File webviewFolder = new File(webviewsFolderPath + File.separator +
                webview.getUrlFolder());
        File file = new File(webviewsFolderPath + File.separator +
                webview.getUrlFolder() + File.separator + itemPath);
        try
        {
            String basePath = webviewFolder.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            if (filePath.equals(basePath) ||
                    filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator))
                return file;
        }
        catch (IOException e)
        {
            log.error(e.getMessage(), e);
            return null;
        }
        if (log.isDebugEnabled())
            log.debug("The item '" + itemPath + "' is outside of the webview folder.");
        return null;
    }

    /**
     * Reads with the platform default charset and appends the platform line separator after every
     * line, the last one included, so the file's own line endings are replaced. On a read error,
     * the text read so far is returned, which may be empty.
     */
    private String getContents(File aFile)
    {
        StringBuffer contents = new StringBuffer();
        BufferedReader input =  null;
        try
        {
            //use buffering
            //this implementation reads one line at a time
            input = new BufferedReader(new FileReader(aFile));
            String line = null;
            while (( line = input.readLine()) != null){
                contents.append(line);
                contents.append(System.getProperty("line.separator"));
            }
        }
        catch (FileNotFoundException ex)
        {
          ex.printStackTrace();
        }
        catch (IOException ex)
        {
          ex.printStackTrace();
        }
        finally
        {
          try
          {
            if (input!= null)
            {
              //close both "input" and its underlying FileReader
              input.close();
            }
          }
          catch (IOException ex)
          {
            ex.printStackTrace();
          }
        }
        return contents.toString();
      }

    /**
     * Allocates an array of the file's reported length and fills it by repeated reads until it is
     * full or the stream ends; returns null if the file cannot be opened, read or closed.
     */
    private byte[] getBytesFromFile(File file)
    {
        InputStream is;
        try
        {
            is = new FileInputStream(file);
        } 
        catch (FileNotFoundException e)
        {
            log.error("Unable to find file: " + file.getAbsolutePath(), e);
            return null;
        }

        // Get the size of the file
        long length = file.length();

        // Create the byte array to hold the data
        byte[] bytes = new byte[(int)length];

        // Read in the bytes
        int offset = 0;
        int numRead = 0;
        try
        {
            while (offset < bytes.length
                   && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
                offset += numRead;
            }
        }
        catch(IOException e)
        {
            log.error(e.getMessage(), e);
            return null;
        }
        finally
        {
            // Close the input stream
            try
            {
                if (is != null)
                    is.close();
            } 
            catch (IOException e)
            {
                log.error(e.getMessage(), e);
                return null;
            }
        }

        // A short read is tolerated: the partially filled array is returned
        if (offset < bytes.length)
        {
        }
        return bytes;
    }
    
    @Override
    public String getDefaultPagename(WebView webview)
    {
        // Default page names are tried in array order, and the first one that exists, on disk or
        // through the fallback, wins; null means none exists.
        for (int i = 0; i < WebviewConstants.DEFAULT_PAGES.length; i++) 
            if (isItemExist(WebviewConstants.DEFAULT_PAGES[i], webview))
                return WebviewConstants.DEFAULT_PAGES[i];
        return null;
    }

    @Override
    public String getDefaultPagename(WebView webview, String folderPath)
    {
        // Each candidate is folderPath plus a slash plus the page name, but only the bare page
        // name is returned, so callers must join it to the folder again.
        for (int i = 0; i < WebviewConstants.DEFAULT_PAGES.length; i++) 
            if (isItemExist(folderPath + "/" + WebviewConstants.DEFAULT_PAGES[i],
                    webview))
                return WebviewConstants.DEFAULT_PAGES[i];
        return null;
    }

    @Override
    public WebviewItemForCache getWebviewContent(String itemPath, WebView webview)
    {
        byte[] content;
        String mimeType;
        File file = getItemFile(itemPath, webview);
        
        if (file != null && file.exists() && file.isFile())
        {
            // The MIME type comes from the extension of the requested path, not from the file's
            // content.
            mimeType = MimeTypeHelper.getSharedHelper().getMimeTypeForFileExtension(
                    FileHelper.getExtension(itemPath));
            content = getBytesFromFile(file);
            return new WebviewItemForCache(content, mimeType, itemPath);
        }
        else
        {
            return vsoResourcesConnector.getWebviewContent(itemPath, webview);
        }
    }

    /**
     * Returns the content version for a resource within a webview
     * @param itemPath
     * @param webview
     * @return            The content version
     */
    
    @Override
    public String getContentVersion(String itemPath, WebView webview)
    {
        // A null webview gets the fixed version "0.0" without consulting the fallback.
        if (webview == null)
            return "0.0";
        File file = getItemFile(itemPath, webview);
        // The version is the file's last-modified time in milliseconds as text, so it changes
        // whenever the file is rewritten; unlike the other lookups, any existing path, a folder
        // included, qualifies.
        if (file != null && file.exists())
            return String.valueOf(file.lastModified()); 
        else
            return vsoResourcesConnector.getContentVersion(itemPath, webview);
    }
}
