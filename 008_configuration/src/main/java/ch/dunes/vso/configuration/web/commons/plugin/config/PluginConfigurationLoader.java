package ch.dunes.vso.configuration.web.commons.plugin.config;

import ch.dunes.io.FileHelper;
import ch.dunes.vso.configuration.web.commons.ConfigurationBootstrap;
import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * Provides a set of helper methods (used by the configuration servlet to manage
 * modules)
 * 
 */
public class PluginConfigurationLoader {
	/**
	 * Finds .dar archives under a root directory, extracts them to a temporary folder and loads
	 * each one on its own thread.
	 */
	private static Logger log = LoggerFactory.getLogger(PluginConfigurationLoader.class);
	
	public static final boolean SHOW_ALL_PLUGINS = true;

	private PluginConfigurationElementFactory configurationElementFactory;
	
	/**
	 * The module directory
	 */
	private String m_moduleRootPath = null;

	/**
	 * The module anchors list
	 */
	private List<PluginConfigurationElement> m_configurationElements = new ArrayList<>();

	private Object loaderLocker = new Object();
	
	// incremented by the loading threads, read by the waiting thread
	volatile int pluginsLoaded = 0;
	/**
	 * Written only by the thread that starts the loaders.
	 */
	int numPlugins = 0;

	/**
	 * instanciate PluginConfigurationLoader, sets ModuleRootPath
	 */
	public PluginConfigurationLoader(String moduleRootPath) {

		if (moduleRootPath != null) {
			m_moduleRootPath = moduleRootPath;
		} else {
			m_moduleRootPath = "";
		}

		this.configurationElementFactory = ConfigurationBootstrap.getBean( PluginConfigurationElementFactory.class );
		
		if( this.configurationElementFactory == null ) {
			this.configurationElementFactory = new PluginConfigurationElementFactory();
		}
	}

	/**
	 * Loads the '*.dar' files found in the module root path (or in its
	 * sub-directories)
	 */
	public void loadConfigurationElements() {
		
		// Closes the previous elements' jar handles before the temporary folder is wiped and the
		// elements are reloaded.
		for (PluginConfigurationElement pluginElement : this.m_configurationElements) {
			pluginElement.close();
		}

		this.m_configurationElements.clear();
		
		// Deletes and recreates the whole "dars" folder. Extracted plug-ins from any earlier load
		// are removed.
		initializeTemporaryLocation();

		// Iterate over all modules in the darFileDirectory, including
		// subdirectories
		File root = new File(m_moduleRootPath);
		LoggerFactory.getLogger(this.getClass()).debug( "Loadind SDK modules in path : "+root.getAbsolutePath() );
		pluginsLoaded = 0;
		numPlugins = 0;
		if (root.isDirectory()) {
			loadModulesInPath(root);
		}
		
		Properties installedVersionProperties = new Properties();
		
		try {
			String path = ConfigurationUtils.getPluginInstalledVersionFile();
			
			if( new File(path).exists() ) {
				FileInputStream in = new FileInputStream( path );
				installedVersionProperties.loadFromXML( in );
				in.close();
			}
		}
		
		catch( Exception ex ) {
			// Ignore
		}
		
		// Busy-waits in 100 ms steps until every started loader thread has counted itself,
		// including threads whose load failed. An interrupt is logged and the wait continues.
		while( pluginsLoaded < numPlugins ) {
			try {
				Thread.sleep( 100 );
			} catch (InterruptedException e) {
				LoggerFactory.getLogger(this.getClass()).error( "Plug-in loader interrupted : "+e.getMessage() );
			}
		}

	}

	/**
	 * Load a vCO module indicated by its root dir I'll let the configuration
	 * element factory do the job of analyzing the directory
	 */
	private void loadModulesInPath(File f) {

		// listFiles returns null when the path is unreadable or not a directory, and the loop then
		// throws NullPointerException.
		File[] sub = f.listFiles();
		for (int i = 0; i < sub.length; i++) {
			File file = sub[i];
			if (file.canRead()) {
				if (file.getAbsolutePath().endsWith(".dar")) {

					final File theFile = file;
					Runnable r = new Runnable() {

						@Override
						public void run() {
							loadDunesArchive(theFile);

						}
					};

					Thread t = new Thread(r, "Loading : "+theFile.getName());
					t.start();
					
					// Counted after start(), so a fast thread can finish before this count rises.
					// The waiting loop compares the two counts only after the whole scan has
					// finished.
					this.numPlugins++;
				} else if (file.isDirectory()) {
					loadModulesInPath(file);
				}
			}
		}
	}

	/**
	 * Decompress and load a vCO Archive file
	 * 
	 * @param f
	 *            The archive file
	 */
	private void loadDunesArchive(File f) {

		try {
			URL baseUrl = unarchiveIfNeeded(f);
			loadModule(baseUrl);
		} catch (IOException e) {
			// log an error message
			log.error("Bad Plug-in Configuration Archive file: " + e);
			return; // skip this module
		}
		finally {
			// Runs on success and on failure so the waiting loop can finish. Runtime exceptions
			// still propagate after this block.
			synchronized( loaderLocker ) {
				this.pluginsLoaded++;
			}
		}
	}



	public static URL unarchivePlugin( File f ) throws IOException {
		return unarchive(f);
	}
	
	public static URL unarchive(File f) throws IOException {

		log.info("Loading plug-in file : " + f);

		// Extraction target is <tmp>/dars/<archive file name>. The property server.temp.dir, when
		// set, replaces java.io.tmpdir.
		String destination = System.getProperty( "java.io.tmpdir" )+"/dars";
		
		if( System.getProperty("server.temp.dir") != null ) {
			destination = System.getProperty("server.temp.dir")+"/dars";
		}

		
		FileHelper.createDirectoryStructure( destination );
		

		String filename = FileHelper.getFileName( f.getAbsolutePath() ); 

		String rootFile = FileHelper.appendToPath( destination, filename);


		URL url = null;

		// If it is a single file, we unzip it to a temporary location
		if (f.isFile()) {
			log.info("  Plug-in is a file, exploded version set to : "+rootFile);

			// Clear the directory if it already exists
			if (new File(rootFile).exists()) {
				log.debug("Directory already exists, deleting it : " + rootFile);
				FileHelper.deleteDirectoryStructure(rootFile);
			}
			FileHelper.createDirectoryStructure(rootFile);

			ZipFile zip = new ZipFile(f, ZipFile.OPEN_READ);

			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Entries under web-content/ are not extracted.
				if (!entry.getName().startsWith("web-content/")) {

					if (entry.getName().endsWith("/")) {

						String dir = FileHelper.appendToPath( rootFile, entry.getName() );
						// Entries resolving outside rootFile, for example "../x", are skipped.
						if (!isInside(rootFile, dir)) {
							continue;
						}
						if (!new File(dir).exists()) {
							new File(dir).mkdirs();
						}
					}

					else {

						String entryFileName = FileHelper.appendToPath( rootFile, entry.getName() );
						if (!isInside(rootFile, entryFileName)) {
							continue;
						}
						String entryDir = FileHelper.getDirectory( entryFileName );
						if (!new File(entryDir).exists()) {
							new File(entryDir).mkdirs();
						}

						FileOutputStream fos = new FileOutputStream(entryFileName);
						InputStream in = zip.getInputStream(entry);
						BufferedInputStream bis = new BufferedInputStream(in);

						BufferedOutputStream bos = new BufferedOutputStream(fos);

						int b;
						// Copies one byte at a time through buffered streams. Streams are not
						// closed if a write fails.
						while ((b = bis.read()) != -1) {
							bos.write(b);
						}
						bis.close();
						bos.close();
						
						fos.flush();
						fos.close();
						
						in.close();
					}

				}
			}
			zip.close();

		} else {
			log.info("  Plug-in is a directory, copying to : "+rootFile);
			// A directory plug-in is used in place. The message says "copying", but nothing is
			// copied.
			rootFile = f.getAbsolutePath();
		}

		// Builds a file URL from the local path, for example /tmp/dars/a.dar.
		url = new URL("file", null, rootFile);

		return url;
	}

	// Archive entries must not resolve outside the extraction directory
	private static boolean isInside(String rootFile, String path) throws IOException {
		String root = new File(rootFile).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		// The separator suffix keeps sibling paths such as "/tmp/dars/ab" from matching the root
		// "/tmp/dars/a".
		return target.equals(root) || target.startsWith(root + File.separator);
	}

	private URL unarchiveIfNeeded(File f) throws IOException {

		URL url = unarchive(f);
		return url;

	}

	private void initializeTemporaryLocation() {
		String destination = System.getProperty( "java.io.tmpdir" )+"/dars";
		if( System.getProperty("server.temp.dir") != null ) {
			destination = System.getProperty("server.temp.dir")+"/dars";
		}

		if( new File(destination).exists() ) {
			LoggerFactory.getLogger(this.getClass()).debug( "Cleaning plug-ins temporary folder : "+destination );
			FileHelper.deleteDirectoryStructure(destination);
		}
		
		FileHelper.createDirectoryStructure(destination);
	}
	
	/**
	 * Load the module provided as anchor URL
	 */
	private void loadModule(URL baseUrl) {

		if (log.isDebugEnabled()) {
			log.debug("Adding Dunes Archive Module file : " + baseUrl);
		} else {
			log.debug( "Loading SDK module file : "+baseUrl );
		}
		
		try {
			PluginConfigurationElement configElement = this.configurationElementFactory.createFromUrl( baseUrl );
			
			// Elements that fail to load are logged and left out of the list.
			if( configElement != null ) {
				addConfigurationElement( configElement );
			}
		} catch( FileNotFoundException e ) {
			log.error( e.getMessage(), e );
		} catch (SAXException e) {
			log.error( "Unable to load vCO module file : "+baseUrl, e );
		} catch (IOException e) {
			log.error( "Unable to read vCO module file : "+baseUrl, e );
		} catch (ClassNotFoundException e) {
			log.error( "Error in vCO plug-in file unable to find class : '"+e.getMessage()+"' in classpath ! file : "+baseUrl, e );
		}
	}

	/**
	 * Add a new configuration element to the current loader
	 * 
	 * @param configElement
	 *            The new configuration element
	 */
	private void addConfigurationElement(PluginConfigurationElement configElement) {
		synchronized( loaderLocker ) {
			m_configurationElements.add(configElement);
		}
	}

	/**
	 * Gets the list of all known module configuration element
	 * 
	 * @return A list containing all loaded module configuration
	 */
	public List<PluginConfigurationElement> getAllConfigurationElements() {

		// Returns a copy, so callers can iterate it while loader threads add elements.
		return new ArrayList<>( this.m_configurationElements );
	}

	/**
	 * Gets the list of all known configuration elements
	 * 
	 * @return A list containing all loaded modules
	 */
	public List<PluginConfigurationElement> getConfigurableConfigurationElements() {

		List<PluginConfigurationElement> result = new ArrayList<PluginConfigurationElement>();

		// Returns every element, whether or not it is configurable.
		if (this.m_configurationElements != null) {
			for (PluginConfigurationElement element : this.m_configurationElements) {

				if ( !element.isConfigurable() ) {
				}

				result.add(element);

			}
		}

		return result;
	}

	/**
	 * Gets all the plugins installed on the disk.
	 * 
	 * @return A list containing all the files.
	 */
	public List<File> getAllPlugins() {
		List<File> files = new ArrayList<>();

		findModulesInPath(files, new File(m_moduleRootPath));
		return files;
	}

	private void findModulesInPath(List<File> result, File root) {
		File[] sub = root.listFiles();
		// Unreadable or non-directory roots yield an empty list.
		if (sub == null) {
			return;
		}
		for (int i = 0; i < sub.length; i++) {
			File file = sub[i];
			if (file.canRead()) {
				if (file.getAbsolutePath().endsWith(".dar")) {
					result.add(file);
				} else if (file.isDirectory()) {
					findModulesInPath(result, file);
				}
			}
		}
	}

	/**
	 * return the plugin config elements hashed by their namespace
	 */
	public Hashtable<String, PluginConfigurationElement> getPluginConfigElements() {
		Hashtable<String, PluginConfigurationElement> result = new Hashtable<>();

		if( this.m_configurationElements != null ) {
			for( PluginConfigurationElement element : this.m_configurationElements ) {
				// A later element with the same configuration name replaces an earlier one, and a
				// null name throws NullPointerException from Hashtable.
				result.put( element.getConfigurationName(), element );
			}
		}

		return result;
	}

}
