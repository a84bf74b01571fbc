/*
 * Once the server reports it is ready to start, all stored policies are loaded through the
 * injected internal factory client. Each policy is adopted, and those whose start mode is 1 are
 * started. If the list cannot be fetched, the failure is logged and nothing is started. A failure
 * on one policy is logged and the loop moves on to the next. The handler method is synchronized,
 * so overlapping events are processed one after another.
 */
package ch.dunes.scripting.handler.mbean;

import ch.dunes.ejb.client.VSOInternalServerFactoryClient;
import ch.dunes.model.dunes.Policy;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.service.event.ServerReadyToStartEvent;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;

public class PolicyLoadListener implements ApplicationListener<ServerReadyToStartEvent>
{

    private static final Logger log = LoggerFactory.getLogger(PolicyLoadListener.class);

    /**
     * Injected by Spring's autowiring.
     */
    @Autowired
    private VSOInternalServerFactoryClient factory;

    @Override
    public synchronized void onApplicationEvent(ServerReadyToStartEvent event)
    {
        log.info("Starting all policy set as 'When server start, start this policy' ...");

        Collection<Policy> result = null;
        try {
            // On either failure the result stays null, and the loop below is skipped.
            result = this.factory.getAllPolicies();
        } catch (RemoteException e) {
            log.error("Server exception when fetching all policies", e);
        } catch (DunesServerException e) {
            log.error("Server exception when fetching all policies", e);
        }
        if (result != null) {
            for (Iterator i = result.iterator(); i.hasNext();) {
                Policy currPolicy = (Policy) i.next();
                try {
                    // Every policy is adopted, whatever its start mode, before the start check
                    // runs.
                    this.factory.adoptPolicy(currPolicy);

                    // start mode 1: start the policy when the server starts
                    if (currPolicy.getStartMode() == 1) {
                        log.debug("Starting policy '" + currPolicy.getName() + "' with priority '" + currPolicy.getPriority() + "'");
                        this.factory.startPolicy(currPolicy, null);
                    }
                } catch (DunesServerException e) {
                    log.error("Unable to start a autostart policy", e);
                } catch (RemoteException e) {
                    log.error("Unable to start a autostart policy", e);
                }
            }
        }
        log.info("Starting all policy set as 'When server start, start this policy' done.");
    }
}
