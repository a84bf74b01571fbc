/*
 * Builds an in-memory HiveMind module descriptor that contributes one library entry per webview
 * components library known to the scripting SDK. The descriptor is added to the registry builder,
 * which lets these libraries be declared without a descriptor file.
 */
package ch.dunes.web.webview.engine;

import ch.dunes.model.webview.WebviewComponentsLibrary;

import com.vmware.o11n.service.sdk.IScriptingSDK;
import com.vmware.o11n.service.spring.bootstrap.Bootstrap;

import javax.servlet.ServletContext;

import org.apache.hivemind.ClassResolver;
import org.apache.hivemind.impl.RegistryBuilder;
import org.apache.hivemind.impl.XmlModuleDescriptorProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebviewApplicationServletHelper {
	private static Logger log = LoggerFactory.getLogger(WebviewApplicationServletHelper.class);

	public static void addExternalModuleIfExists(RegistryBuilder builder, ServletContext context, ClassResolver resolver) {
		StaticResource res = new StaticResource("ExternalHivemindModule");
		StringBuilder content = new StringBuilder();
		content.append("<?xml version=\"1.0\"?>");
		content.append("<module id=\"ch.dunes.vso.webview.libraries\" version=\"1.0.0\">");
		content.append("<contribution configuration-id=\"ch.dunes.vso.webview.library.GlobalLibraries\">");

		// If the SDK bean cannot be obtained, nothing is added to the builder.
		WebviewComponentsLibrary[] libraries = getWebviewComponentsLibraries();
		if (libraries == null)
			return;
		
		for (WebviewComponentsLibrary library : libraries) {
			String prefix = library.getPrefix();
			String specificationPath = library.getSpecificationPath();
			log.info("WEB - Add external mogdule: prefix=" + prefix + " location=" + specificationPath);
			// Each library becomes a library element whose id is the library prefix and whose
			// location is its specification path.
			content.append("<library id=\"" + prefix + "\" location=\"" + specificationPath + "\"/>");
		}

		content.append("</contribution>");
		content.append("</module>");
		res.setContent(content.toString());

		// The descriptor is registered only when the static resource yields a URL.
		if (res.getResourceURL() == null)
			return;
		builder.addModuleDescriptorProvider(new XmlModuleDescriptorProvider(resolver, res));
	}

	/**
	 * Any exception from the bootstrap lookup is logged and reported as null.
	 */
	private static WebviewComponentsLibrary[] getWebviewComponentsLibraries() {
		try {
			return Bootstrap.getBean(IScriptingSDK.class).getWebviewComponentsLibraries();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}
}
