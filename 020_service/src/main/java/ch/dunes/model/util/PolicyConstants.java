package ch.dunes.model.util;

/**
 * Thread priorities and the purge and safe-mode settings of the server, read from system
 * properties (with defaults) each time they are asked for.
 */
public final class PolicyConstants {

    public static final int POLICY_PRIORITY = Thread.NORM_PRIORITY;
    public static final int WORKFLOW_PRIORITY = Thread.NORM_PRIORITY;
    public static final int TASK_PRIORITY = Thread.NORM_PRIORITY;

    public static final String SAFE_MODE = "ch.dunes.safe-mode";
    public static final String MAX_LOG_EVENTS = "ch.dunes.log-events.max";
    public static final String LOG_EVENTS_HARD_FETCH_LIMIT = "ch.dunes.log-events.hard-fetch-limit";
    public static final String LOG_EVENTS_PURGE_BY_TIMESTAMP = "ch.dunes.log-events.purge-by-timestamp";
    public static final String LOG_EVENTS_EXPIRATION_DAYS = "ch.dunes.log-events.expiration-days";
    public static final String MAX_TASK_WORKFLOW_TOKENS = "ch.dunes.workflow-tokens.max-per-workflow";
    public static final String PURGE_EXECUTIONS_BATCH_SIZE = "ch.dunes.workflow-tokens.purge-batch-size";

    private PolicyConstants() {
    }

    /**
     * In safe mode policies and interrupted workflows are not restarted at server start.
     */
    public static boolean isSafeMode() {
        // Read on every call, so a system property changed at runtime counts from the next check.
        // Anything but "true" (any case) gives false.
        return Boolean.parseBoolean(System.getProperty(SAFE_MODE, "false"));
    }

    /**
     * Log events kept for each originator; older ones are purged.
     */
    public static int getMaxLogEvents() {
        return getInt(MAX_LOG_EVENTS, 500);
    }

    /**
     * Most log events returned by one fetch, whatever the query asks.
     */
    public static int getLogEventsHardFetchLimit() {
        return getInt(LOG_EVENTS_HARD_FETCH_LIMIT, 5000);
    }

    public static boolean isLogEventPurgingByTimestampEnabled() {
        // Same rule as safe mode: only "true", in any case, enables it.
        return Boolean.parseBoolean(System.getProperty(LOG_EVENTS_PURGE_BY_TIMESTAMP, "false"));
    }

    public static int getLogEventsExpirationDays() {
        return getInt(LOG_EVENTS_EXPIRATION_DAYS, 30);
    }

    /**
     * Finished workflow runs kept for each workflow; 0 or less keeps them all.
     */
    public static int getMaxTaskWorkflowTokens() {
        // Default 100 when the property is unset or not a whole number.
        return getInt(MAX_TASK_WORKFLOW_TOKENS, 100);
    }

    public static int getPurgeExecutionsBatchSize() {
        return getInt(PURGE_EXECUTIONS_BATCH_SIZE, 200);
    }

    /**
     * Surrounding spaces are ignored and any parse failure gives the default: " 250 " gives 250,
     * "abc" gives the default. Negative numbers are returned as they are.
     */
    private static int getInt(String key, int defaultValue) {
        String value = System.getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
