/*
 * Holds named parameter values as a map from a string key to an Evaluator, inherited from
 * PseudoMap, and exposes it to XML binding as a list of ParameterMapping elements named param.
 * Conversion between the two forms goes through the buildCollectionElement and
 * loadFromCollectionElement hooks, each turning one key-evaluator pair into the other form.
 * transform and visitDependencies walk every entry and hand the work to each non-null evaluator,
 * so the collection takes part in field-path handling only through its evaluators.
 */
package com.vmware.vcac.platform.content.params;

import com.vmware.vcac.platform.content.common.PseudoMap;
import com.vmware.vcac.platform.content.evaluators.Evaluator;
import com.vmware.vcac.platform.content.evaluators.EvaluatorDependencyVisitor;
import com.vmware.vcac.platform.content.evaluators.HasFieldDependencies;
import com.vmware.vcac.platform.content.fields.paths.FieldPathTransformer;
import com.vmware.vcac.platform.util.ObjectUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "parameterMappingCollection")
@XmlAccessorType(XmlAccessType.PROPERTY)
public class ParameterMappingCollection extends
        PseudoMap<String, Evaluator, ParameterMapping> implements
        HasFieldDependencies
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Shared instance backed by an empty map; calling transform on it returns a new, equally empty
     * collection rather than this instance.
     */
    public static final ParameterMappingCollection EMPTY =
            new ParameterMappingCollection(Collections.<String, Evaluator>emptyMap());
    
    public ParameterMappingCollection() {
        super();
    }
    
    public ParameterMappingCollection(Collection<ParameterMapping> collection) {
        super(collection);
    }
    
    public ParameterMappingCollection(Map<String, Evaluator> map) {
        super(map);
    }
    
    /**
     * With property access, XML binding reads the mappings through this getter and writes them
     * back through setMappings.
     */
    @XmlElement(name = "param", type = ParameterMapping.class)
    public List<ParameterMapping> getMappings() {
        return buildCollection();
    }
    
    public void setMappings(Collection<ParameterMapping> collection) {
        loadFromCollection(collection);
    }

    @Override
    protected ParameterMapping buildCollectionElement(
            Map.Entry<String, Evaluator> entry)
    {
        return new ParameterMapping(entry.getKey(), entry.getValue());
    }

    @Override
    protected ParameterMappingCollection.PseudoMapEntry loadFromCollectionElement(
            ParameterMapping mapping)
    {
        return new PseudoMapEntry(mapping.getKey(), mapping.getValue());
    }

    @Override
    public ParameterMappingCollection transform(FieldPathTransformer transformation) {
        // The TreeMap gives the result a key-sorted order, and a key mapped to null is kept with a
        // null value rather than dropped.
        Map<String, Evaluator> transformed = new TreeMap<>();
        for (Map.Entry<String, Evaluator> entry : entrySet()) {
            String key = entry.getKey();
            Evaluator value = entry.getValue();
            Evaluator transfromedValue = null;
            if (value != null) {
                transfromedValue = value.transform(transformation);
            }
            transformed.put(key, transfromedValue);
        }
        return new ParameterMappingCollection(transformed);
    }
    
    @Override
    public void visitDependencies(EvaluatorDependencyVisitor visitor) {
        for (Map.Entry<String, Evaluator> entry : entrySet()) {
            Evaluator value = entry.getValue();
            if (value != null) {
                value.visitDependencies(visitor);
            }
        }
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        
        // Only the key-to-evaluator maps are compared, so a collection built from a list of
        // mappings equals one built from a map holding the same pairs.
        if (!(obj instanceof ParameterMappingCollection)) {
            return false;
        }
        
        ParameterMappingCollection other = (ParameterMappingCollection)obj;
        return ObjectUtil.equalObjects(asMap(), other.asMap());
    }
    
    @Override
    public String toString() {
        return "ParameterMappingCollection[" + asMap() + "]";
    }
}
