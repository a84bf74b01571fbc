package ch.dunes.web.webview.engine;

import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.apache.hivemind.ClassResolver;
import org.apache.hivemind.Registry;
import org.apache.hivemind.impl.RegistryBuilder;
import org.apache.hivemind.impl.XmlModuleDescriptorProvider;
import org.apache.tapestry.ApplicationServlet;

/**
 * The Tapestry servlet of the web views: its registry also holds the module of the component
 * libraries that the plug-ins give to the web views.
 */
public class WebviewApplicationServlet extends ApplicationServlet {

    private static final long serialVersionUID = 1L;

    /**
     * Builds the registry from the module descriptors on the class path, then the servlet's own
     * hivemodule.xml, the application's hivemodule.xml and the plug-ins' module, in that order. A
     * file that does not exist is skipped.
     */
    @Override
    protected Registry constructRegistry(ServletConfig config) {
        RegistryBuilder builder = new RegistryBuilder(constructErrorHandler(config));
        ClassResolver resolver = createClassResolver();
        builder.addModuleDescriptorProvider(new XmlModuleDescriptorProvider(resolver));
        ServletContext context = config.getServletContext();
        // The per-servlet file is named after the servlet, e.g. servlet "webview" reads
        // /WEB-INF/webview/hivemodule.xml.
        addModuleIfExists(builder, context, "/WEB-INF/" + config.getServletName() + "/hivemodule.xml");
        addModuleIfExists(builder, context, "/WEB-INF/hivemodule.xml");
        WebviewApplicationServletHelper.addExternalModuleIfExists(builder, context, resolver);
        // Messages use the default locale of the JVM.
        return builder.constructRegistry(Locale.getDefault());
    }
}
