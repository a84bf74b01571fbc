/*
 * Turns a type qualifier value into a newly built presentation decorator, in the same way the
 * constraint converter does for constraints. A table filled in the constructor links exact
 * qualifier classes to decorator classes. convert looks up the runtime class of the wrapped
 * qualifier, resolveDecorator builds the decorator with its public no-argument constructor, and
 * the new decorator then reads its settings from the whole qualifier value.
 */
package com.vmware.o11n.web.presentation.service.support;

import ch.dunes.model.type.TypeQualifier;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.qualifier.TQDataBinding;
import ch.dunes.model.type.qualifier.TQDefaultValue;
import ch.dunes.model.type.qualifier.TQGenericEnumeration;
import ch.dunes.model.type.qualifier.TQLinkedEnumeration;
import ch.dunes.model.type.qualifier.TQNotVisibleEditor;
import ch.dunes.model.type.qualifier.TQSDKRootObject;
import ch.dunes.model.type.qualifier.TQSDKSelectAs;
import ch.dunes.model.type.qualifier.TQTextInput;
import ch.dunes.model.type.qualifier.TQVisibleEditor;

import com.vmware.o11n.web.presentation.model.decorator.DataBindingDecorator;
import com.vmware.o11n.web.presentation.model.decorator.DefaultValueDecorator;
import com.vmware.o11n.web.presentation.model.decorator.EnumeratedDecorator;
import com.vmware.o11n.web.presentation.model.decorator.IDecorator;
import com.vmware.o11n.web.presentation.model.decorator.MultilineDecorator;
import com.vmware.o11n.web.presentation.model.decorator.RootObjectDecorator;
import com.vmware.o11n.web.presentation.model.decorator.SelectDecorator;
import com.vmware.o11n.web.presentation.model.decorator.VisibleDecorator;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.convert.converter.Converter;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

/**
 * Maps {@link TypeQualifier} to {@link IDecorator}
 */
public class TypeQualifierToDecoratorConverter implements
		Converter<TypeQualifierValue, IDecorator> {

	private static final Logger LOG = LoggerFactory
			.getLogger(TypeQualifierToDecoratorConverter.class);

	/**
	 * The table is filled once in the constructor and only read after that. Lookups match the
	 * exact runtime class, so subclasses of a listed qualifier are not found.
	 */
	private Map<Class<? extends TypeQualifier>, Class<? extends IDecorator>> mapping = new HashMap<Class<? extends TypeQualifier>, Class<? extends IDecorator>>();

	public TypeQualifierToDecoratorConverter() {
		mapping.put(TQSDKSelectAs.class, SelectDecorator.class);
		mapping.put(TQDefaultValue.class, DefaultValueDecorator.class);
		mapping.put(TQDataBinding.class, DataBindingDecorator.class);
		mapping.put(TQSDKRootObject.class, RootObjectDecorator.class);
		// Linked and generic enumerations share one decorator class, and a new instance is made
		// for each call.
		mapping.put(TQLinkedEnumeration.class, EnumeratedDecorator.class);
		mapping.put(TQGenericEnumeration.class, EnumeratedDecorator.class);
		// The visible and not-visible editor qualifiers both map to VisibleDecorator, so anything
		// that tells them apart must come from the qualifier value passed to from().
		mapping.put(TQNotVisibleEditor.class, VisibleDecorator.class);
		mapping.put(TQVisibleEditor.class, VisibleDecorator.class);
		mapping.put(TQTextInput.class, MultilineDecorator.class);
	}

	/**
	 * Creates a new Decorator instance and assigns the properties from the
	 * given TypeQualifierValue
	 * 
	 * @param qualifier
	 * @return new instance of the Decorator, or null if no mapping exists
	 */
	@Override
	public IDecorator convert(TypeQualifierValue qualifier) {
		String kind = qualifier.getKind();
		String name = qualifier.getName();
		// getClass() is called on the wrapped qualifier without a check, so it must not be null.
		TypeQualifier typeQualifier = qualifier.getTypeQualifier();

		Class<? extends IDecorator> decoratorClass = mapping
				.get(typeQualifier.getClass());

		IDecorator decorator = null;

		if (null != decoratorClass) {
			decorator = resolveDecorator(decoratorClass, typeQualifier);
			// The decorator is built empty and filled afterwards, so a decorator class that needs
			// constructor arguments cannot be used in this table.
			decorator.from(qualifier);
		} else {
			LOG.warn("Can't find mapping for:" + typeQualifier.getClass()
					+ ",[kind:" + kind + ",name:" + name + ",value:"
					+ qualifier.getContentValue() + "]");
		}

		return decorator;
	}

	private IDecorator resolveDecorator(
			Class<? extends IDecorator> decoratorClass,
			TypeQualifier typeQualifier) {
		// Only a public no-argument constructor is looked up. If there is none, the result is an
		// IllegalArgumentException, unlike the null returned for an unmapped qualifier in convert.
		@SuppressWarnings("unchecked")
		Constructor<? extends IDecorator> constructor = ClassUtils
				.getConstructorIfAvailable(decoratorClass);
		if (constructor == null) {
			throw new IllegalArgumentException(
					"Failed to find an appropriate Decorator constructor");
		}
		IDecorator result = null;

		try {
			result = constructor.newInstance();
		} catch (Exception e) {
			// Any failure to create the instance is rethrown unchecked, so this method never
			// returns null.
			ReflectionUtils.handleReflectionException(e);
		}
		return result;
	}

}
