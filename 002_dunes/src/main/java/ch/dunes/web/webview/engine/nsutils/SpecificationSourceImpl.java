/*
 * Gives every Tapestry library, and the application specification, access to a library with the id
 * "Global". That library is built in memory from the configured component and page paths.
 * setSpecification registers "Global" and the configured libraries map on the application
 * specification before handing it to the superclass. getLibrarySpecification builds the Global
 * spec the first time GlobalLibraryPath is requested and then reuses it. For any other path it
 * loads the spec through the superclass and adds a "Global" reference. In both cases it then adds
 * each injected library whose target matches the requested path.
 */
package ch.dunes.web.webview.engine.nsutils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.hivemind.Resource;
import org.apache.hivemind.impl.LocationImpl;
import org.apache.tapestry.spec.ApplicationSpecification;
import org.apache.tapestry.spec.IApplicationSpecification;
import org.apache.tapestry.spec.ILibrarySpecification;
import org.apache.tapestry.spec.LibrarySpecification;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Specification source which adds a shared "Global" library and the injected libraries.
 * 
 */
public class SpecificationSourceImpl extends
		org.apache.tapestry.services.impl.SpecificationSourceImpl {

	private static final Logger log = LoggerFactory
			.getLogger(SpecificationSourceImpl.class);

	/**
	 * Component specification paths, each of which must end in ".jwc"; they are read only when the
	 * Global spec is first built.
	 */
	private List components;

	/**
	 * Page specification paths, each of which must end in ".page"; they are read only when the
	 * Global spec is first built.
	 */
	private List pages;

	/**
	 * Pairs of library id and specification path that setSpecification registers on the
	 * application specification.
	 */
	private Map libraries;

	/**
	 * InjectedLibrary entries, scanned on every getLibrarySpecification call, so they must be set
	 * before the first call.
	 */
	private List injectedLibraries;

	public final static String GlobalLibraryPath = "/ch/dunes/web/webview/engine/nsutils/Global.library";

	/**
	 * Built once on demand; later changes to components or pages do not reach the returned spec.
	 */
	private LibrarySpecification globalLibrarySpec;

	public void setComponents(List components) {
		this.components = components;
	}

	public void setPages(List pages) {
		this.pages = pages;
	}

	public void setLibraries(Map libraries) {
		this.libraries = libraries;
	}

	public void setInjectedLibraries(List injectedLibraries) {
		this.injectedLibraries = injectedLibraries;
	}

	/**
	 * Synchronized, so one thread at a time runs the one-time build of globalLibrarySpec and the
	 * additions made to returned specs.
	 */
	public synchronized ILibrarySpecification getLibrarySpecification(
			Resource resourceLocation) {

		if (resourceLocation == null) {
			log.error("resourceLocation is null");
			return null;
		}

		if (resourceLocation.getPath() == null) {
			log.error("resourceLoaciont.getPath() is null");
		}

		ILibrarySpecification source;

		if (resourceLocation.getPath().equals(GlobalLibraryPath)) {

			if (globalLibrarySpec == null) {

				globalLibrarySpec = new LibrarySpecification();
				globalLibrarySpec.setSpecificationLocation(resourceLocation);
				globalLibrarySpec.setLocation(new LocationImpl(
						resourceLocation));

				globalLibrarySpec.setProperty(
						"org.apache.tapestry.template-encoding", "UTF-8");
				globalLibrarySpec.setProperty(
						"org.apache.tapestry.messages-encoding", "UTF-8");

				for (Iterator it = components.iterator(); it.hasNext();) {
					String component = (String) it.next();

					// Remove the leading '/'
					if (component.startsWith("/")) {
						component = component.substring(1);
					}

					if (!component.endsWith(".jwc"))
						throw new RuntimeException(
								"Component specification location should end with '.jwc': "
										+ component);

					// Example: "/ch/x/Foo.jwc" is trimmed to "ch/x/Foo.jwc" and registered as id
					// "ch_x_Foo" with path "/ch/x/Foo.jwc".
					globalLibrarySpec.setComponentSpecificationPath(component
							.substring(0,
									component.length() - ".jwc".length())
							.replace('/', '_'), "/" + component);
				}

				for (Iterator it = pages.iterator(); it.hasNext();) {
					String page = (String) it.next();

					// Remove the leading '/'
					if (page.startsWith("/")) {
						page = page.substring(1);
					}

					if (!page.endsWith(".page"))
						throw new RuntimeException(
								"Page specification location should end with '.page': "
										+ page);

					// Example: "app/Home.page" is registered as id "app_Home" with path
					// "/app/Home.page".
					globalLibrarySpec.setPageSpecificationPath(page.substring(
							0, page.length() - ".page".length()).replace('/',
							'_'), "/" + page);
				}

				// The Global spec lists itself under "Global", so its own components can refer to
				// the Global library.
				globalLibrarySpec.setLibrarySpecificationPath("Global",
						GlobalLibraryPath);
			}

			source = globalLibrarySpec;

		} else {

			// The id check stops "Global" from being added again when the superclass returns a
			// spec that already holds it.
			source = super.getLibrarySpecification(resourceLocation);

			// Add the Global LibrarySpecification...
			if (!source.getLibraryIds().contains("Global"))
				((LibrarySpecification) source).setLibrarySpecificationPath(
						"Global", GlobalLibraryPath);
		}

		// Handle injected libaries...
		for (Iterator it = injectedLibraries.iterator(); it.hasNext();) {

			InjectedLibrary injectedLibrary = (InjectedLibrary) it.next();

			// The target must equal the requested path string exactly; this loop also applies to
			// the Global spec.
			if (injectedLibrary.getTarget().equals(resourceLocation.getPath())) {

				if (!source.getLibraryIds()
						.contains(injectedLibrary.getId())) {
					((LibrarySpecification) source)
							.setLibrarySpecificationPath(injectedLibrary
									.getId(), injectedLibrary.getSource());
				}
			}
		}

		return source;
	}

	/**
	 * "Global" is registered first, then each map entry, all before the superclass receives the
	 * specification.
	 */
	public void setSpecification(IApplicationSpecification specification) {
		((ApplicationSpecification) specification).setLibrarySpecificationPath(
				"Global", GlobalLibraryPath);

		for (Iterator it = libraries.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			((ApplicationSpecification) specification)
					.setLibrarySpecificationPath((String) entry.getKey(),
							(String) entry.getValue());
		}

		super.setSpecification(specification);
	}
}
