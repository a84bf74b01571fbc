package ch.dunes.scripting.handler.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ch.dunes.scripting.event.PolicyEvent;
import ch.dunes.scripting.event.PolicyEventGauge;
import ch.dunes.scripting.event.PolicyEventTrigger;

/**
 * The consumers registered for one event name, run in priority order (highest first) when the
 * event arrives. A gauge consumer only runs when the value is outside its [min, max] range.
 */
public class PolicyEventConsumerList implements Iterable<PolicyEventConsumer> {

    private static final Logger log = LoggerFactory.getLogger(PolicyEventConsumerList.class);

    private final List<PolicyEventConsumer> consumers = new ArrayList<PolicyEventConsumer>();

    public synchronized void add(PolicyEventConsumer consumer) {
        consumers.add(consumer);
        // Sorted again on each add, highest priority first. Collections.sort is stable, so equal
        // priorities stay in the order added: priorities 1, 5, 3 run as 5, 3, 1.
        Collections.sort(consumers, new Comparator<PolicyEventConsumer>() {
            @Override
            public int compare(PolicyEventConsumer a, PolicyEventConsumer b) {
                return b.getPriority() - a.getPriority();
            }
        });
    }

    public synchronized void remove(PolicyEventConsumer consumer) {
        // Removal goes by equals and takes the first match only.
        consumers.remove(consumer);
    }

    public synchronized boolean isEmpty() {
        return consumers.isEmpty();
    }

    /**
     * The consumer of the given policy and item tag, or null.
     */
    public synchronized PolicyEventConsumer getEventConsumer(String policyId, String tag) {
        // The first match in priority order wins.
        for (PolicyEventConsumer consumer : consumers) {
            if (consumer.match(policyId, tag)) {
                return consumer;
            }
        }
        return null;
    }

    /**
     * Iterates over a copy, so consumers can be added or removed meanwhile.
     */
    @Override
    public synchronized Iterator<PolicyEventConsumer> iterator() {
        return new ArrayList<PolicyEventConsumer>(consumers).iterator();
    }

    public void executeEvent(PolicyEventTrigger event) {
        // Runs over a copy without holding the lock, so a consumer removed during the pass can
        // still run once in it.
        for (PolicyEventConsumer consumer : this) {
            execute(event, consumer);
        }
    }

    public void executeEvent(PolicyEventGauge event) {
        for (PolicyEventConsumer consumer : this) {
            // A consumer that is not a gauge consumer runs on every gauge event.
            if (isOutOfRange(event.value, consumer)) {
                execute(event, consumer);
            }
        }
    }

    private static boolean isOutOfRange(double value, PolicyEventConsumer consumer) {
        if (!consumer.isGaugeEvent()) {
            return true;
        }
        Double min = consumer.getMinValue();
        Double max = consumer.getMaxValue();
        // Both bounds count as in range, and a null bound is open. With min 10 and max 20, the
        // values 9.5 and 20.1 run the consumer, while 10 and 20 do not.
        return (min != null && value < min.doubleValue()) || (max != null && value > max.doubleValue());
    }

    private static void execute(PolicyEvent event, PolicyEventConsumer consumer) {
        try {
            if (consumer.useWorklow()) {
                EventExecutionHelper.executeAsWorkflow(event, consumer);
            } else {
                EventExecutionHelper.executeAsScript(event, consumer);
            }
            // Marked consumed only when a handler returns normally. A failing consumer is logged,
            // and the next one still runs.
            event.setConsumed(true);
        } catch (InterruptedException e) {
            // The interrupt flag is set again, and the remaining consumers still run with it set.
            Thread.currentThread().interrupt();
            log.warn("Execution of event '" + consumer.getEventName() + "' interrupted");
        } catch (RuntimeException e) {
            log.error("Execution of event '" + consumer.getEventName() + "' of policy '" + consumer.getPolicyId() + "' failed", e);
        }
    }
}
