package ch.dunes.scripting.event;

/**
 * A gauge event: the gauge key, the device it was measured on and the value.
 */
public class PolicyEventGauge extends PolicyEvent {

    private static final long serialVersionUID = 1L;

    public String key;
    public String device;
    /**
     * Only consumers for which this value is outside their range are run.
     */
    public double value;

    @Override
    public String toString() {
        return "gauge '" + key + "' on '" + device + "' = " + value;
    }
}
