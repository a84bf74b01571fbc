package com.vmware.o11n.sdk.notification;

import com.vmware.o11n.sdk.inventory.InventoryService;

import java.io.BufferedReader;
import java.io.IOException;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.atmosphere.config.service.AtmosphereHandlerService;
import org.atmosphere.cpr.AtmosphereResource;
import org.atmosphere.cpr.Broadcaster;
import org.atmosphere.cpr.BroadcasterFactory;
import org.atmosphere.handler.AbstractReflectorAtmosphereHandler;
import org.atmosphere.websocket.WebSocketEventListenerAdapter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.listener.SessionAwareMessageListener;

/**
 * Relays JMS notifications to connected Atmosphere clients and echoes POSTed bodies to the
 * broadcaster named in the path.
 */
@AtmosphereHandlerService
public class NotificationMessageListener extends AbstractReflectorAtmosphereHandler implements SessionAwareMessageListener<Message> {
	
	private static final Logger LOG = LoggerFactory.getLogger(NotificationMessageListener.class);
	
	
	@Autowired
	private InventoryService inventoryService;
	/**
	 * Initializes the service
	 */
	public void onInit() {
		LOG.info("Initializing notification JMS message listener");
	}

	/**
	 * Destroys the service
	 */
	public void onDestroy() {
		LOG.info("Destroying notification JMS message listener");
	}
	/**
	 * Puts the incoming JMS message to the web socket
	 * It operates when a new message is published to the JMS message queue broadcaster, dedicated to the notification service
	 * <p/>
	 * 
	 */
	@Override
	public void onMessage(Message jmsMessage, Session session) throws JMSException {
		// The cache is invalidated for every JMS message, whether or not a broadcaster exists. The
		// check skips this when no service was injected.
		if (inventoryService != null)
		{
			inventoryService.invalidateCache();
		}
		// This lookup does not create the broadcaster; when it is null, the message is dropped
		// after the cache invalidation.
		Broadcaster broadcaster = BroadcasterFactory.getDefault().lookup(Constants.BROADCAST_TOPIC_NAME);
		if (broadcaster != null) {
			// convert the JMS message to the broadcastable format 
			String message = BroadcastableMessageBuilder.build(jmsMessage);
			
			broadcaster.broadcast(message);
		}
	}
	
	/**
	 * Listens for requests and broadcasts them back.
	 * 
	 * 
	 */
	public void onRequest(AtmosphereResource resource) throws IOException {
		HttpServletRequest req = resource.getRequest();
		HttpServletResponse res = resource.getResponse();
		String method = req.getMethod();
		// Suspend the connection.
		if ("GET".equalsIgnoreCase(method)) {
			resource.addEventListener(new WebSocketEventListenerAdapter());

			res.setContentType("text/plain;charset=UTF-8");

			// The broadcaster is created on demand from the last path segment, e.g. "/x/channel"
			// gives "channel", the one onMessage uses.
			Broadcaster b = lookupBroadcaster(req.getPathInfo());
			resource.setBroadcaster(b);

			String s = req.getHeader("X-Atmosphere-Transport");
			// Long-polling connections resume after each broadcast so the client re-polls; other
			// transports stay suspended with no timeout.
			if (s != null && s.equalsIgnoreCase("long-polling")) {
				req.setAttribute("org.atmosphere.resumeOnBroadcast", Boolean.TRUE);
				resource.suspend(-1, false);
			} else {
				resource.suspend(-1);
			}
		} else if ("POST".equalsIgnoreCase(method)) {
			// The body is read in 16K-char chunks and broadcast verbatim, without the length
			// framing applied to JMS messages.
			Broadcaster b = lookupBroadcaster(req.getPathInfo());
			if (b != null) {
				StringBuilder sb = new StringBuilder();

				BufferedReader reader = req.getReader();
				char[] cbuf = new char[16 * 1024];
				int len = -1;
				while ((len = reader.read(cbuf)) != -1) {
					sb.append(cbuf, 0, len);
				}

				
				b.broadcast(sb.toString());
			}
		} 
		// no need to handle other HTTP methods
	}

	/**
	 * No op method
	 */
	public void destroy() {
		// no op
	}

	
	/**
	 * Looks for the Broadcaster specified in the path info
	 * 
	 * @param pathInfo
	 * @return the broadcaster
	 */
	private Broadcaster lookupBroadcaster(String pathInfo) {
		// Without path info there is no broadcaster, so GET binds none and POST is ignored.
		if (pathInfo == null) {
			return null;
		}

		String[] decodedPath = pathInfo.split("/");
		Broadcaster b = BroadcasterFactory.getDefault().lookup(decodedPath[decodedPath.length - 1], true);
		return b;
	}


}
