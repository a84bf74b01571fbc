package ch.dunes.scripting.server.script;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.type.Convertor;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;

/**
 * Converts action modules ("Module" type) to and from their string form, the module name.
 */
public class ActionModuleConvertor implements Convertor {

    private static final String PREFIX = "Module :";

    @Override
    public Object toObject(String value, IObjectFactory factory, ConvertorContext context) throws ConvertorException {
        if (value == null) {
            return null;
        }
        ActionModule module = new ActionModule();
        // Only an IVSOFactory is passed on; any other factory becomes null.
        module.jsConstructor(value, factory instanceof IVSOFactory ? factory : null);
        return module;
    }

    @Override
    public void toString(StringBuffer buffer, Object value, ConvertorContext context) throws ConvertorException {
        if (!(value instanceof ActionModule)) {
            // Null is rejected here, although toObject maps null to null.
            throw new ConvertorException("Not a module : " + value);
        }
        String text = value.toString();
        // Strips the prefix so the text is the bare module name, which toObject takes back.
        buffer.append(text.startsWith(PREFIX) ? text.substring(PREFIX.length()) : text);
    }
}
