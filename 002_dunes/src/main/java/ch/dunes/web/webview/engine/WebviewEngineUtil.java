/*
 * Builds ordered lists of folder prefixes in which page templates, component templates and page
 * specifications are searched. Callers append a file name and take the first existing match. The
 * first entry of a template list is also part of the template cache key.
 */
package ch.dunes.web.webview.engine;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebviewEngineUtil {
	
	public static final Logger log = LoggerFactory.getLogger(WebviewEngineUtil.class);

	public static ArrayList<String> getPossiblePathsForPageTemplate(String libraryPrefix) {
		ArrayList<String> itemPaths = new ArrayList<String>();
		// With prefix "lib" the candidates are "system/lib/pages/templates/", "system/lib/pages/",
		// "system/lib_" and "system/templates/lib_". The last two are file-name prefixes, so
		// "Home.html" becomes "system/lib_Home.html".
		itemPaths.add("system" + "/" + libraryPrefix + "/"
				+ "pages" + "/"
				+ "templates" + "/");
		itemPaths.add("system" + "/" + libraryPrefix + "/"
				+ "pages" + "/");
		itemPaths.add("system" + "/" + libraryPrefix + "_");
		itemPaths.add("system" + "/"
				+ "templates" + "/" + libraryPrefix + "_");
		return itemPaths;
	}

	public static ArrayList<String> getPossiblePathsForComponentTemplate(String libraryPrefix) {
		ArrayList<String> itemPaths = new ArrayList<String>();
		itemPaths.add("system" + "/" + libraryPrefix + "/"
				+ "components" + "/"
				+ "templates" + "/");
		itemPaths.add("system" + "/" + libraryPrefix + "/"
				+ "components" + "/");
		// These two entries put the library prefix in front of the file name, so "Cart.html" in
		// library "lib" is looked for as "components/lib_Cart.html".
		itemPaths.add("components" + "/" + libraryPrefix + "_");
		itemPaths.add("components" + "/"
				+ "templates" + "/" + libraryPrefix + "_");
		return itemPaths;
	}

	/**
	 * For application components, "components/" is tried before "components/templates/".
	 */
	public static ArrayList<String> getPossiblePathsForComponentTemplate() {
		ArrayList<String> itemPaths = new ArrayList<String>();
		itemPaths.add("components" + "/");
		itemPaths.add("components" + "/"
				+ "templates" + "/");
		return itemPaths;
	}

	public static ArrayList<String> getPossiblePathsForPageSpecification(String libraryPrefix) {
		ArrayList<String> itemPaths = new ArrayList<String>();
		itemPaths.add("system" + "/" + libraryPrefix + "/");
		itemPaths.add("system" + "/" + libraryPrefix + "_");
		return itemPaths;
	}

}
