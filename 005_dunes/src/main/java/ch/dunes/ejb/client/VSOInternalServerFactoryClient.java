package ch.dunes.ejb.client;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

import ch.dunes.util.InternalUserToken;
import ch.dunes.util.security.AccessPointType;

/**
 * The factory client of the server itself (start-up jobs: policies, tasks, plug-in install): it
 * connects as the internal user when the context starts and disconnects when it stops.
 */
public class VSOInternalServerFactoryClient extends VSOServerFactoryClient implements InitializingBean, DisposableBean {

    public VSOInternalServerFactoryClient() {
        // The internal access point separates these start-up jobs from the server-side client.
        super(AccessPointType.internal);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // This runs once Spring has set the bean's properties, so the connection exists when the
        // context has started.
        connect(new InternalUserToken());
    }

    @Override
    public void destroy() throws Exception {
        // This is called by Spring on context shutdown, so the internal session does not outlive
        // the context.
        disconnect();
    }
}
