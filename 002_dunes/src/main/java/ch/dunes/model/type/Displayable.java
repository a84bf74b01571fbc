package ch.dunes.model.type;

/**
 * A convertor that can also give the text shown to a user for a value.
 */
public interface Displayable {

    /**
     * One form takes the stored string, the other the converted object.
     */
    String toDisplayValue(String value);

    String toDisplayValue(Object value);
}
