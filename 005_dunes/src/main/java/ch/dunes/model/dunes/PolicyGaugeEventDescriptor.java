package ch.dunes.model.dunes;

/**
 * A policy event raised by a gauge value, only when the value leaves the [min, max] range (a null
 * bound is open).
 */
public class PolicyGaugeEventDescriptor extends PolicyEventDescriptor {

    private static final long serialVersionUID = 1L;

    public static final String EVENT_TYPE = "gauge";

    /**
     * Null means that side has no bound. A bound is written to the XML as "min" or "max" only when
     * it is set.
     */
    private Double minValue;
    private Double maxValue;

    public PolicyGaugeEventDescriptor(String name) {
        super(name);
    }

    public Double getMinValue() {
        return minValue;
    }

    public void setMinValue(Double minValue) {
        this.minValue = minValue;
    }

    public Double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(Double maxValue) {
        this.maxValue = maxValue;
    }

    @Override
    public String getEventType() {
        return EVENT_TYPE;
    }
}
