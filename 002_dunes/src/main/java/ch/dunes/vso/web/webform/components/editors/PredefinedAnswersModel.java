package ch.dunes.vso.web.webform.components.editors;

import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.qualifier.TQAbstractObjectFilter;
import ch.dunes.vso.web.webform.WebformParameter;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import org.apache.tapestry.form.IPropertySelectionModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This model is used to display predefined answers for a method's parameter of a given type.
 */

public class PredefinedAnswersModel implements IPropertySelectionModel, Serializable {
    private static final Logger log = LoggerFactory.getLogger(PredefinedAnswersModel.class);

    private static final long serialVersionUID = 1L;

    /**
     * Holds the string form of each non-null predefined value. The order matches the indices
     * Tapestry passes in.
     */
    protected List<String> values = new Vector<String>();

    protected WebformParameter parameter;

    /**
     * Constructs a {@link PredefinedAnswersModel} with a given {@link WebformParameter}
     * 
     * @param parameter
     */
    public PredefinedAnswersModel(WebformParameter parameter) {
        this.parameter = parameter;
        // Values must be loaded before filtering. The filter works in place on this list, so the
        // option indices reflect the filtered result.
        values = (List<String>) getValues();
        getAbstractFilterValue(values);
    }

    /*
     * (non-Javadoc)
     * @see org.apache.tapestry.form.IPropertySelectionModel#getOptionCount()
     */
    @Override
    public int getOptionCount() {
        return values.size();
    }

    /*
     * (non-Javadoc)
     * @see org.apache.tapestry.form.IPropertySelectionModel#getOption(int)
     */
    @Override
    public Object getOption(int index) {
        // Options and values are the same string, so translateValue is the identity and the
        // selected value is returned unchanged.
        return translateValue(values.get(index));
    }

    /*
     * (non-Javadoc)
     * @see org.apache.tapestry.form.IPropertySelectionModel#getLabel(int)
     */
    @Override
    public String getLabel(int index) {
        return values.get(index);
    }

    /*
     * (non-Javadoc)
     * @see org.apache.tapestry.form.IPropertySelectionModel#getValue(int)
     */
    @Override
    public String getValue(int index) {
        return values.get(index);
    }

    /*
     * (non-Javadoc)
     * @see org.apache.tapestry.form.IPropertySelectionModel#translateValue(java.lang.String)
     */
    @Override
    public Object translateValue(String value) {
        return value;
    }

    /**
     * Gets a collection of potential {@link String} values.
     * 
     * @return the predefined values of the parameter as strings
     */
    private Collection getValues() {
        Collection values = new Vector();
        // A null enumeration gives an empty model. Null elements are skipped and are not turned
        // into "null".
        Object[] objects = parameter.getPredefinedEnumeration();
        if (objects != null) {
            for (Object o : objects)
                if (o != null) values.add(o.toString());
        }
        return values;
    }

    /**
     * Filters the given collection with the first {@link TQAbstractObjectFilter} qualifier of the parameter.
     * 
     * @param collection
     */
    private void getAbstractFilterValue(Collection collection) {
        Collection<TypeQualifierValue> q = parameter.getPresentationParameter().getTypeQualifierValues();
        for (TypeQualifierValue v : q) {
            if (v.getTypeQualifier() instanceof TQAbstractObjectFilter) {

                TQAbstractObjectFilter af = (TQAbstractObjectFilter) v.getTypeQualifier();
                af.filterCollection(v, collection);
                // Only the first abstract-object-filter qualifier is applied. Any later ones are
                // ignored.
                break;
            }
        }
    }

    @Override
    public boolean isDisabled(int index) {
        return false;
    }

}
