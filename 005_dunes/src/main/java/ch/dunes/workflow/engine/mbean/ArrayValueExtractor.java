/*
 * Moves values between a workflow's serialized array attributes and the single values seen by one
 * iteration of a loop. populateIterationInputs picks, for each iteration, the element at the
 * current index from every input marked as an iterator and copies the other inputs unchanged.
 * After the iteration, populateForeachIterationResult appends each inner result to the matching
 * iterator output array, or overwrites a plain output. Both share an array convertor that keeps
 * elements as raw type/value holders, so elements are split from and joined back into the array
 * string without being turned into live objects.
 */
package ch.dunes.workflow.engine.mbean;

import ch.dunes.model.IArgument;
import ch.dunes.model.IObjectConvertor;
import ch.dunes.model.IObjectFactory;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.type.ArrayConvertor;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.Type;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.workflow.engine.mbean.helper.ExecutionWorkflowTokenAttribute;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

public class ArrayValueExtractor {

    /**
     * The element convertor wraps each element's type and value string in a holder when reading
     * and writes the holder back with its own type when serializing; the untyped toString path
     * throws, so only the typed form is supported.
     */
    private final ArrayConvertor arrayConvertor = new ArrayConvertor(
            new IObjectConvertor() {
                @Override
                public String toTypedString(Object obj, ConvertorContext cxt) throws ConvertorException, UnsupportedTypeException {
                    Type.TypeValueHolder h = (Type.TypeValueHolder) obj;
                    return Type.toTypedStringRepresentation(h.type, h.value);
                }

                @Override
                public String toString(String type, Object obj, ConvertorContext cxt) throws ConvertorException, UnsupportedTypeException {
                    throw new UnsupportedOperationException();
                }

                @Override
                public Object toObject(String type, String value, IObjectFactory factory, ConvertorContext cxt) throws ConvertorException,
                        NumberFormatException, UnsupportedTypeException {
                    return new Type.TypeValueHolder(type, value);
                }
            }, null);

    /**
     * Output follows the order of wParams, and parameters with no input of the same name are
     * skipped. An iterator input holding three elements gives, at currentIteration 1, an attribute
     * with the second element's type and value; an index past the end makes Array.get throw.
     */
    public ArrayList<ExecutionWorkflowTokenAttribute> populateIterationInputs(
            Collection<ScriptModuleParameter> wParams,
            Collection<ExecutionWorkflowTokenAttribute> inputs, int currentIteration)
            throws UnsupportedTypeException, ConvertorException {
        ArrayList<ExecutionWorkflowTokenAttribute> subInputs = new ArrayList<ExecutionWorkflowTokenAttribute>();

        Map<String, ExecutionWorkflowTokenAttribute> attrs = toMap(inputs);

        for (ScriptModuleParameter wParam : wParams) {
            ExecutionWorkflowTokenAttribute input = attrs.get(wParam.getName());

            if (null != input) {
                String currVal = input.getValue();
                String type = input.getType();
                if (input.isIterator()) {
                    Object attrObject = arrayConvertor.toObject(input.getValue(), null, null);

                    checkIsArray(attrObject);

                    Type.TypeValueHolder val = (Type.TypeValueHolder) Array.get(attrObject, currentIteration);

                    currVal = val.value;
                    type = val.type;
                }
                // The iterator flag is copied even though the value is now a single element.
                ExecutionWorkflowTokenAttribute attribute = new ExecutionWorkflowTokenAttribute(
                input.getName(), type, input.isIterator(), currVal);

                subInputs.add(attribute);
            }
        }

        return subInputs;
    }

    /**
     * Builds new local-scope attributes from outputs; an output with no inner result of the same
     * name is left out of the returned collection entirely.
     */
    public Collection<ExecutionWorkflowTokenAttribute> populateForeachIterationResult(
            Collection<ExecutionWorkflowTokenAttribute> outputs, Collection<ExecutionWorkflowTokenAttribute> innerResultAttrs)
            throws UnsupportedTypeException, ConvertorException {
        Collection<ExecutionWorkflowTokenAttribute> result = new ArrayList<ExecutionWorkflowTokenAttribute>();

        Map<String, ExecutionWorkflowTokenAttribute> resultAttrs = toMap(innerResultAttrs);

        for (ExecutionWorkflowTokenAttribute owta : outputs) {

            ExecutionWorkflowTokenAttribute attribute = new ExecutionWorkflowTokenAttribute(owta.getName(), owta.getType(), owta.isIterator(), IArgument.Scope.LOCAL);

            WorkflowTokenAttribute iwta = resultAttrs.get(owta.getName());
            if (iwta == null) {
                continue;
            }

            if (owta.isIterator()) {
                String oldValue = owta.getValue();
                Object[] currentValues = new Object[0];
                // An empty, blank or "__NULL__" value counts as an empty array, so the first
                // iteration starts from zero elements.
                if (StringUtils.hasText(oldValue) && !"__NULL__".equals(oldValue)) {
                    Object read = arrayConvertor.toObject(oldValue, null, null);
                    checkIsArray(read);
                    currentValues = (Object[]) read;
                }
                // The inner result is appended at the end, so an array of two elements becomes
                // three, in iteration order.
                Object[] newValues = ObjectUtils.addObjectToArray(currentValues, new Type.TypeValueHolder(iwta.getType(), iwta.getValue()));

                StringBuffer buffer = new StringBuffer();

                arrayConvertor.toString(buffer, newValues, new ConvertorContext());

                attribute.setValue(buffer.toString());
            } else {
                // A plain output takes the inner value directly, so after several iterations it
                // holds only the last one.
                attribute.setValue(iwta.getValue());
            }

            result.add(attribute);
        }

        return result;
    }

    /**
     * Rejects the converter's null sentinel with its own message before the general check for a
     * non-array value.
     */
    private void checkIsArray(Object attrObject) {
        if (attrObject == TypeConverter.NULL_OBJECT) {
            throw new IllegalArgumentException("Cannot iterate over null object");
        }
        if (!attrObject.getClass().isArray()) {
            throw new IllegalArgumentException("Cannot iterate over non-array object");
        }
    }

    /**
     * Indexes attributes by name; when two share a name, the later one in iteration order wins.
     */
    private Map<String, ExecutionWorkflowTokenAttribute> toMap(Collection<ExecutionWorkflowTokenAttribute> outputs) {
        Map<String, ExecutionWorkflowTokenAttribute> map = new HashMap<String, ExecutionWorkflowTokenAttribute>();
        for (ExecutionWorkflowTokenAttribute wta : outputs) {
            map.put(wta.getName(), wta);
        }
        return map;
    }

}
