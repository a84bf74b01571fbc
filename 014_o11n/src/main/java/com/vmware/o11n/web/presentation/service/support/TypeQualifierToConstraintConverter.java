/*
 * Turns a type qualifier value into a newly built validation constraint. The constructor fills a
 * table that links exact qualifier classes to constraint classes. convert looks up the runtime
 * class of the wrapped qualifier, resolveConstraint builds the constraint through its no-argument
 * constructor, and the new constraint then reads its settings from the whole qualifier value. A
 * qualifier class with no entry gives null and a warning instead of an exception.
 */
package com.vmware.o11n.web.presentation.service.support;

import ch.dunes.model.type.TypeQualifier;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.qualifier.TQAfterDate;
import ch.dunes.model.type.qualifier.TQBeforeDate;
import ch.dunes.model.type.qualifier.TQMandatory;
import ch.dunes.model.type.qualifier.TQMaxNumberValue;
import ch.dunes.model.type.qualifier.TQMinNumberValue;
import ch.dunes.model.type.qualifier.TQNumberFormat;
import ch.dunes.model.type.qualifier.TQOgnlValidator;
import ch.dunes.model.type.qualifier.TQRegexp;
import ch.dunes.model.type.qualifier.TQSameValues;
import ch.dunes.model.type.qualifier.TQStringInetAddress;
import ch.dunes.model.type.qualifier.TQStringMaxLength;
import ch.dunes.model.type.qualifier.TQStringMinLength;

import com.vmware.o11n.web.presentation.model.constraint.Mandatory;
import com.vmware.o11n.web.presentation.model.constraint.NumberFormatConstraint;
import com.vmware.o11n.web.presentation.model.constraint.OgnlConstraint;
import com.vmware.o11n.web.presentation.model.constraint.RangeConstraint;
import com.vmware.o11n.web.presentation.model.constraint.RegExpConstraint;
import com.vmware.o11n.web.presentation.model.constraint.RestrictDuplicatesConstraint;
import com.vmware.o11n.web.presentation.service.IConstraint;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.convert.converter.Converter;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

/**
 * Maps {@link TypeQualifier} to {@link IConstraint}
 */
public final class TypeQualifierToConstraintConverter implements
        Converter<TypeQualifierValue, IConstraint> {

    private static final Logger LOG = LoggerFactory
            .getLogger(TypeQualifierToConstraintConverter.class);

        /**
         * The key is the exact runtime class, so a subclass of a listed qualifier finds no entry.
         * The table is filled once in the constructor and only read after that.
         */
        private final Map<Class<? extends TypeQualifier>, Class<? extends IConstraint>> mapping = new HashMap<Class<? extends TypeQualifier>, Class<? extends IConstraint>>();

    public TypeQualifierToConstraintConverter() {
        mapping.put(TQMandatory.class, Mandatory.class);
        mapping.put(TQRegexp.class, RegExpConstraint.class);
        // Six min/max and date qualifiers share RangeConstraint, but each convert call creates a
        // separate instance, so two such qualifiers give two range constraints, each filled from
        // its own qualifier value.
        mapping.put(TQMinNumberValue.class, RangeConstraint.class);
        mapping.put(TQMaxNumberValue.class, RangeConstraint.class);
        mapping.put(TQStringMinLength.class, RangeConstraint.class);
        mapping.put(TQStringMaxLength.class, RangeConstraint.class);
        mapping.put(TQAfterDate.class, RangeConstraint.class);
        mapping.put(TQBeforeDate.class, RangeConstraint.class);
        mapping.put(TQNumberFormat.class, NumberFormatConstraint.class);
        mapping.put(TQOgnlValidator.class, OgnlConstraint.class);
        mapping.put(TQSameValues.class, RestrictDuplicatesConstraint.class);
        mapping.put(TQStringInetAddress.class, OgnlConstraint.class);
    }

    @Override
    public IConstraint convert(TypeQualifierValue qualifier) {
        // Neither the qualifier nor its wrapped type qualifier may be null, because getClass() is
        // called without a check. Kind and name are read only for the warning below.
        String kind = qualifier.getKind();
        String name = qualifier.getName();
        TypeQualifier typeQualifier = qualifier.getTypeQualifier();

        Class<? extends IConstraint> constraintClass = mapping
                .get(typeQualifier.getClass());

        IConstraint constraint = null;

        if (null != constraintClass) {
            constraint = resolveConstraint(constraintClass, typeQualifier);
            // The constraint is created empty and then takes its settings from the full qualifier
            // value, not just the type qualifier.
            constraint.from(qualifier);
        } else {
            // An unknown qualifier is reported but not treated as an error, so callers get null
            // and must handle it.
            LOG.warn("Can't find mapping for:" + typeQualifier.getClass()
                    + ",[kind:" + kind + ",name:" + name + ",value:"
                    + qualifier.getContentValue() + "]");
        }

        return constraint;
    }

    private IConstraint resolveConstraint(
            Class<? extends IConstraint> constraintClass,
            TypeQualifier typeQualifier) {
        // With no parameter types given, only a public no-argument constructor is found. A mapped
        // class without one fails here with IllegalArgumentException.
        @SuppressWarnings("unchecked")
        Constructor<? extends IConstraint> constructor = ClassUtils
                .getConstructorIfAvailable(constraintClass);
        if (constructor == null) {
            throw new IllegalArgumentException(
                    "Failed to find an appropriate Constraint constructor");
        }

        IConstraint result = null;

        try {
            result = constructor.newInstance();
        } catch (Exception e) {
            // handleReflectionException rethrows the failure unchecked, so the method ends either
            // with a new instance or by throwing.
            ReflectionUtils.handleReflectionException(e);
        }
        return result;
    }
}
