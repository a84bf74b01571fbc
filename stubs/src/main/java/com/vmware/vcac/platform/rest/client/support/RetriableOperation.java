// Stand-in for the automation platform's retry helper: calls an operation until it succeeds or the retries run out.
package com.vmware.vcac.platform.rest.client.support;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a {@link Callable}, waiting between failed attempts; the last failure is rethrown.
 */
public class RetriableOperation<T> implements Callable<T> {

    private static final Logger logger = LoggerFactory.getLogger(RetriableOperation.class);

    private final Callable<T> operation;
    private int waitInSeconds = 0;
    private int maxNumberOfTimes = 1;

    public RetriableOperation(Callable<T> operation) {
        this.operation = operation;
    }

    public RetriableOperation<T> waitInSecondsFor(int seconds) {
        this.waitInSeconds = Math.max(0, seconds);
        return this;
    }

    public RetriableOperation<T> retryForMaxNumberOfTimes(int times) {
        this.maxNumberOfTimes = Math.max(1, times);
        return this;
    }

    @Override
    public T call() throws Exception {
        Exception lastError = null;
        for (int attempt = 1; attempt <= maxNumberOfTimes; attempt++) {
            try {
                return operation.call();
            } catch (Exception e) {
                lastError = e;
                logger.warn("Attempt {} of {} failed: {}", attempt, maxNumberOfTimes, e.getMessage());
                if (attempt < maxNumberOfTimes && waitInSeconds > 0) {
                    TimeUnit.SECONDS.sleep(waitInSeconds);
                }
            }
        }
        throw lastError;
    }
}
