package com.vmware.o11n.service.cluster;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.annotation.AnnotationConfigUtils;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.core.env.PropertiesPropertySource;

import ch.dunes.model.workflow.WorkflowInput;

import com.vmware.o11n.service.domain.VmoWorkflowinput;
import com.vmware.o11n.service.repository.WorkflowInputRepository;
import com.vmware.o11n.service.repository.support.VcoRepositoryRegistryImpl;

/** The runs whose node is gone, read from the server's database through its own persistence context. */
public class ClusterFailoverServiceTest {

    @Test
    public void inputsWithoutALiveOwningNodeAreOrphaned() throws Exception {
        GenericXmlApplicationContext context = new GenericXmlApplicationContext();
        Properties settings = new Properties();
        // An in-memory HSQLDB database, so nothing is left once the JVM ends.
        settings.setProperty("o11n.db.url", "jdbc:hsqldb:mem:failover");
        settings.setProperty("ch.dunes.install-path", "target");
        // addFirst makes these settings win over every other property source when the XML's
        // placeholders are resolved.
        context.getEnvironment().getPropertySources().addFirst(new PropertiesPropertySource("test", settings));
        // Annotation processors are registered here so the annotations of the beans registered
        // below are processed when the context is refreshed.
        AnnotationConfigUtils.registerAnnotationConfigProcessors(context);
        // This path is relative to the working directory, so the test must run from the directory
        // holding 023_servlet.
        context.load("file:023_servlet/src/main/webapp/WEB-INF/server-persistence.xml");
        // The placeholder configurer resolves the XML's ${...} values from the "test" settings
        // above.
        for (Class<?> bean : Arrays.asList(PropertySourcesPlaceholderConfigurer.class, VcoRepositoryRegistryImpl.class,
                VcoServerInstanceIdHolder.class, ClusterFailoverServiceImpl.class)) {
            context.registerBeanDefinition(bean.getSimpleName(), new RootBeanDefinition(bean));
        }
        // Refresh comes only after the XML is loaded and every bean is registered.
        context.refresh();
        try {
            // The holder's instance id stands for the live node.
            String live = context.getBean(VcoServerInstanceIdHolder.class).getInstanceId();
            WorkflowInputRepository inputs = context.getBean(WorkflowInputRepository.class);
            inputs.save(input("on-live-node", live));
            inputs.save(input("on-gone-node", "gone-node"));
            // An input with no owning node counts as orphaned too, as the expected list shows.
            inputs.save(input("never-owned", null));

            List<String> orphaned = new ArrayList<String>();
            for (WorkflowInput input : context.getBean(IClusterFailoverService.class).getWorkflowInputsOrphaned()) {
                orphaned.add(input.getName());
            }
            // The service's order is not part of the check, so the names are sorted first.
            Collections.sort(orphaned);
            assertEquals(Arrays.asList("never-owned", "on-gone-node"), orphaned);
        } finally {
            context.close();
        }
    }

    /**
     * All inputs share the same token and state, so only the running instance id tells them apart.
     */
    private static VmoWorkflowinput input(String name, String runningInstanceId) {
        VmoWorkflowinput input = new VmoWorkflowinput();
        input.setName(name);
        input.setWorkflowTokenId("token-1");
        input.setInputState(BigDecimal.ZERO);
        input.setRunningInstanceId(runningInstanceId);
        return input;
    }
}
