/*
 * Queues service log messages and writes each one through ILoggingService on a single background
 * daemon thread, so postLogMessage returns without waiting for the database. With one worker and
 * an unbounded queue, messages are written one at a time in the order they were posted. After
 * shutdown, queued messages are dropped and new ones are ignored.
 */
package com.vmware.o11n.service.logging;

import com.vmware.o11n.service.support.LoggingUncaughtExceptionHandler;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultServiceLogHandler implements ServiceLogHandler {
	private static final Logger log = LoggerFactory
			.getLogger(DefaultServiceLogHandler.class.getName());

	private final ILoggingService loggingService;

	private ThreadPoolExecutor executor;

	public DefaultServiceLogHandler(ILoggingService loggingService) {
		this.loggingService = loggingService;

		executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {

					public Thread newThread(Runnable r) {
						Thread thread = new Thread(r,
								"Workflow Execution Notification Thread");
						thread.setDaemon(true);
						thread.setUncaughtExceptionHandler(new LoggingUncaughtExceptionHandler());
						return thread;
					}

				});
		// With an unbounded queue, a task is rejected only after shutdown, and in that case this
		// policy drops it quietly instead of throwing.
		executor.setRejectedExecutionHandler(
				new ThreadPoolExecutor.DiscardOldestPolicy());
	}

	public void postLogMessage(ServiceLogMessage message) {
		if(!executor.isShutdown()) {
			// The returned Future is discarded, so the catch in LogWriter.run is the only place a
			// failed write is reported.
			executor.submit(new LogWriter(message));
		}
	}

	public void shutdown() {
		// Interrupts the worker and discards any messages still queued.
		executor.shutdownNow();		
	}
	
	private ILoggingService getLogInvoker() {
		return loggingService;
	}

	private class LogWriter implements Runnable {
		private final ServiceLogMessage message;

		public LogWriter(ServiceLogMessage message) {
			this.message = message;
		}

		public void run() {
			try {
				getLogInvoker().insertLogEvent(message.getSeverity(),
						message.getShortDescription(),
						message.getLongDescription(), message.getObjectURI(),
						message.getPrincipal(), message.getObjectId());
			} catch (Exception e) {
				// A write that fails is logged and skipped, so the worker carries on with the next
				// message.
				log.warn("Unable to log dunes object message", e);
			}
		}
	};
}
