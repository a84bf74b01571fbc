/*
 * Enumerates the data types a field can have, each with a string id used in XML, the
 * multiplicities it allows, default display advice for single and multi-valued fields, and the
 * operator categories it supports. The constructor builds each constant's operator set from
 * OperatorCategory.DEFAULT plus the categories passed in. A static map filled once all constants
 * exist turns a string id back into a constant through fromId, which rejects unknown ids.
 */
package com.vmware.vcac.platform.content.schema;

import com.vmware.vcac.platform.content.operators.OperatorCategory;
import com.vmware.vcac.platform.util.metadata.HasId;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "dataTypeId")
@XmlEnum
public enum DataTypeId implements HasId {
    /**
     * Each constant's id matches its XmlEnumValue, so fromId accepts the same strings that appear
     * in serialized form.
     */
    @XmlEnumValue("string")
    STRING("string", MultiplicitySupport.SINGLE_AND_MULTI, 
            DisplayAdvice.TEXTBOX,
            DisplayAdvice.TEXTBOX,
            EnumSet.of(OperatorCategory.STRING_MATCH)),
    @XmlEnumValue("integer")
    INTEGER("integer", MultiplicitySupport.SINGLE_AND_MULTI, 
            DisplayAdvice.TEXTBOX, 
            DisplayAdvice.TEXTBOX,
            EnumSet.of(OperatorCategory.COMPARISON)),
    @XmlEnumValue("decimal")
    DECIMAL("decimal", MultiplicitySupport.SINGLE_AND_MULTI, 
            DisplayAdvice.TEXTBOX,
            DisplayAdvice.TEXTBOX,
            EnumSet.of(OperatorCategory.COMPARISON)),
    @XmlEnumValue("money")
    MONEY("money", MultiplicitySupport.SINGLE_AND_MULTI, 
            DisplayAdvice.TEXTBOX, 
            DisplayAdvice.TEXTBOX,
            EnumSet.of(OperatorCategory.COMPARISON)),
    @XmlEnumValue("moneyRange")
    MONEY_RANGE("moneyRange", MultiplicitySupport.SINGLE_AND_MULTI, 
            DisplayAdvice.TEXTBOX, 
            DisplayAdvice.TEXTBOX,
            EnumSet.of(OperatorCategory.COMPARISON)),
    @XmlEnumValue("moneyTimeRate")
    MONEY_TIME_RATE("moneyTimeRate", MultiplicitySupport.SINGLE_AND_MULTI, 
            DisplayAdvice.TEXTBOX, 
            DisplayAdvice.TEXTBOX,
            EnumSet.of(OperatorCategory.COMPARISON)),
    @XmlEnumValue("boolean")
    BOOLEAN("boolean", MultiplicitySupport.SINGLE_AND_MULTI,
            DisplayAdvice.YES_NO,
            DisplayAdvice.YES_NO,
            OperatorCategory.NONE),
    @XmlEnumValue("entityReference")
    ENTITY_REFERENCE("entityReference", MultiplicitySupport.SINGLE_AND_MULTI,
            DisplayAdvice.SEARCHER,
            DisplayAdvice.SEARCHER,
            OperatorCategory.NONE),
    @XmlEnumValue("dateTime")
    DATE_TIME("dateTime", MultiplicitySupport.SINGLE_AND_MULTI,
            DisplayAdvice.DATE_TIME_PICKER,
            DisplayAdvice.DATE_TIME_PICKER,
            EnumSet.of(OperatorCategory.COMPARISON)),
    @XmlEnumValue("timeSpan")
    TIME_SPAN("timeSpan", MultiplicitySupport.SINGLE_AND_MULTI,
            DisplayAdvice.TEXTBOX,
            DisplayAdvice.TEXTBOX,
            EnumSet.of(OperatorCategory.COMPARISON)),
    @XmlEnumValue("secureString")
    SECURE_STRING("secureString", MultiplicitySupport.SINGLE_AND_MULTI,
            DisplayAdvice.TEXTBOX,
            DisplayAdvice.TEXTBOX,
            OperatorCategory.NONE),
    @XmlEnumValue("complex")
    COMPLEX("complex", MultiplicitySupport.SINGLE_AND_MULTI,
            DisplayAdvice.DATA_TABLE,
            DisplayAdvice.DATA_TABLE,
            OperatorCategory.NONE);
    
    /**
     * Array of all constants in declaration order, created once during class initialisation.
     */
    public static final DataTypeId[] ALL = values();
    
    /**
     * Filled in the static block below, which runs after every constant has been constructed, so
     * values() is complete when the loop reads it.
     */
    private static final Map<String, DataTypeId> DATATYPEID_BY_ID;
    
    private final String id;
    private final MultiplicitySupport multiplicitySupport;
    private final DisplayAdvice defaultSingleValueDisplayAdvice;
    private final DisplayAdvice defaultMultiValueDisplayAdvice;
    private final EnumSet<OperatorCategory> operatorCategories;
    
    static {
        DATATYPEID_BY_ID = new HashMap<>();
        for (DataTypeId dataTypeId : values()) {
            DATATYPEID_BY_ID.put(dataTypeId.getId(), dataTypeId);
        }
    }
    
    private DataTypeId(String id,
                       MultiplicitySupport multiplicitySupport,
                       DisplayAdvice defaultSingleValueDisplayAdvice,
                       DisplayAdvice defaultMultiValueDisplayAdvice,
                       EnumSet<OperatorCategory> operatorCategories)
    {
        this.id = id;
        this.multiplicitySupport = multiplicitySupport;
        this.defaultSingleValueDisplayAdvice = defaultSingleValueDisplayAdvice;
        this.defaultMultiValueDisplayAdvice = defaultMultiValueDisplayAdvice;
        // Starting from a copy keeps the shared DEFAULT set unchanged when this type's categories
        // are added; STRING, for example, ends up with every DEFAULT category plus STRING_MATCH,
        // while BOOLEAN adds whatever NONE holds.
        this.operatorCategories = EnumSet.copyOf(OperatorCategory.DEFAULT);
        // A null argument leaves the set equal to DEFAULT.
        if (operatorCategories != null) {
            this.operatorCategories.addAll(operatorCategories);
        }
    }
    
    public MultiplicitySupport getMultiplicitySupport() {
        return multiplicitySupport;
    }
    
    public DisplayAdvice getDefaultSingleValueDisplayAdvice() {
        return defaultSingleValueDisplayAdvice;
    }
    
    public DisplayAdvice getDefaultMultiValueDisplayAdvice() {
        return defaultMultiValueDisplayAdvice;
    }
    
    /**
     * Returns the set held by the constant itself, not a copy.
     */
    public EnumSet<OperatorCategory> getOperatorCategories() {
        return operatorCategories;
    }
    
    @Override
    public String getId() {
        return id;
    }
    
    
    /**
     * Lookup is exact and case-sensitive: fromId("moneyRange") gives MONEY_RANGE, while
     * "MONEY_RANGE", "moneyrange" or null have no entry and throw IllegalArgumentException naming
     * the id.
     */
    public static DataTypeId fromId(String id) {
        if (DATATYPEID_BY_ID.containsKey(id)) {
            return DATATYPEID_BY_ID.get(id);
        } else {
            throw new IllegalArgumentException("Invalid Data Type Id: " + id);
        }
    }
}
