/*
 * Fills in display values for presentation fields and substitutes expressions inside the names and
 * descriptions of groups, steps, fields and other elements while the visitor walks the
 * presentation. The constructor snapshots the current attribute values once into a
 * PresentationFormatDelegate, and every text formatted afterwards is evaluated against that
 * snapshot, then optionally HTML-escaped. Field values and value-decorator values are resolved
 * through a DisplayValueCalculator backed by the inventory service. A missing resource for the
 * field value becomes an error message on the field, while one for a decorator is only logged.
 */
package com.vmware.o11n.web.presentation.service.support;

import ch.dunes.model.Attribute;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.presentation.PresentationDescriptionFormat;
import ch.dunes.model.presentation.PresentationDescriptionFormatDelegate;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.TypeQualifierValue;

import com.vmware.o11n.sdk.exception.ResourceNotFoundException;
import com.vmware.o11n.sdk.inventory.InventoryService;
import com.vmware.o11n.web.common.model.Value;
import com.vmware.o11n.web.presentation.model.Field;
import com.vmware.o11n.web.presentation.model.Group;
import com.vmware.o11n.web.presentation.model.PresentationElement;
import com.vmware.o11n.web.presentation.model.PresentationElementVisitor;
import com.vmware.o11n.web.presentation.model.PresentationMessageInfo;
import com.vmware.o11n.web.presentation.model.PresentationMessageSeverityInfo;
import com.vmware.o11n.web.presentation.model.PrimaryField;
import com.vmware.o11n.web.presentation.model.StepInfo;
import com.vmware.o11n.web.presentation.model.decorator.BaseDecorator;
import com.vmware.o11n.web.presentation.model.decorator.ValueDecorator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.util.HtmlUtils;

/**
 * Class is responsible to update the display values for each
 * {@link PresentationElement}, {@link Field} instance, represented
 * by {@link PresentationElementVisitor} interface. Also updates the text
 * description of the instances.
 * 
 */
public class DisplayValuesCalculatorVisitor implements PresentationElementVisitor {

	private static final Logger LOG = LoggerFactory.getLogger(DisplayValuesCalculatorVisitor.class);
	
	private InventoryService inventoryService;
	/**
	 * Shared by every visit call and built once in the constructor, so attribute values that
	 * change after construction are not seen by it.
	 */
	private PresentationDescriptionFormat format;
	/**
	 * When true, every non-null text returned by formatStringValue is HTML-escaped, including the
	 * unsubstituted fallback text.
	 */
	private boolean escapeHtml;
	private DisplayValueCalculator displayValueCalculator;

	public DisplayValuesCalculatorVisitor(IVSOFactoryClient factory, Map<String, Attribute> fieldValues,
			InventoryService inventoryService, boolean escapeHtml) {
		super();
		this.inventoryService = inventoryService;
		// Attribute values are converted to objects here, once. Entries whose conversion fails are
		// left out of the expression map.
		this.format = new PresentationDescriptionFormat(new PresentationFormatDelegate(fieldValues, factory));
		this.escapeHtml = escapeHtml;
		this.displayValueCalculator = new DisplayValueCalculator(inventoryService);
	}

	public void visit(Group group) {
        group.setDescription(formatStringValue(group.getDescription(), this.format));
        group.setDisplayName(formatStringValue(group.getDisplayName(), this.format));
    }

	public void visit(StepInfo step) {
		step.setDescription(formatStringValue(step.getDescription(), this.format));
		step.setDisplayName(formatStringValue(step.getDisplayName(), this.format));
    }

	public void visit(Field field) {
		Value value = field.getValue();
        try {
			// A fresh identity map is passed for each value, so nothing carries over between
			// fields.
			this.displayValueCalculator.calculateDisplayValue(value, new IdentityHashMap<Value, Value>());
		} catch (ResourceNotFoundException ex) {
			// The field's message list is replaced by a list holding this single ERROR message
			// with the exception text; it is not appended to.
			PresentationMessageInfo p = new PresentationMessageInfo();
			p.setSeverityInfo(PresentationMessageSeverityInfo.ERROR);
			p.setCode("VCO-MSG0002");
			p.setSummary(ex.getMessage());
			List<PresentationMessageInfo> messages = new ArrayList<PresentationMessageInfo>();
			messages.add(p);
			field.setMessages(messages);
		}
        // Decorator values whose resource cannot be found are logged and skipped, so formatting
        // of the field texts still takes place.
        calculateDecoratorsDisplayValues(field.getDecorators());
		field.setDescription(formatStringValue(field.getDescription(), this.format));
		field.setDisplayName(formatStringValue(field.getDisplayName(), this.format));			
	}

	public void visit(PresentationElement element) {
		// PrimaryField instances get the field treatment, which already formats their texts.
		if (element instanceof PrimaryField) {
			visit((PrimaryField)element);
			return;
		}
		element.setDescription(formatStringValue(element.getDescription(), this.format));
		element.setDisplayName(formatStringValue(element.getDisplayName(), this.format));
	}
	
	/**
	 * Only ValueDecorator instances carry a value. Other decorator kinds are passed over.
	 */
	private void calculateDecoratorsDisplayValues(List<? extends BaseDecorator> decorators) {
		for (BaseDecorator decorator : decorators) {
			if (decorator instanceof ValueDecorator) {
				Value val = ((ValueDecorator)decorator).getValue();
				try {
					this.displayValueCalculator.calculateDisplayValue(val, new IdentityHashMap<Value, Value>());
				} catch (ResourceNotFoundException ex) {
					LOG.warn("Decorator value could not be calculated", ex);
				}
			}
		}
	}

	
	/**
	 * Feeds the format with the input text and return the substituted
	 * text.
	 * If something goes wrong this method will return the input text non
	 * substituted.
	 */
	private String formatStringValue(String text, PresentationDescriptionFormat format) {
		// Null text is returned as is, without formatting or escaping.
		if (text != null) {
			try {
        		// If format throws, text still holds the input, so the catch block escapes the
        		// unsubstituted text instead.
        		text = format.format(text);
				if (escapeHtml) {
					text = HtmlUtils.htmlEscape(text);
				}
            }catch (Exception ex) {
            	LOG.warn("PresentationDescriptionFormat error !", ex);
            	if (escapeHtml) {
            		text = HtmlUtils.htmlEscape(text);
            	}
            }
		}
		return text;
	}
	
	/**
	 * Supplies values for expressions found in presentation texts. The map keys are attribute
	 * names and the values are the converted attribute objects.
	 */
	private static class PresentationFormatDelegate implements PresentationDescriptionFormatDelegate {

		Map<String, Object> map = new HashMap<String, Object>();
		private final IVSOFactoryClient factory;

		@SuppressWarnings("deprecation")
		PresentationFormatDelegate(Map<String, Attribute> currentValues, IVSOFactoryClient factory ) {

			this.factory = factory;
			for (Map.Entry<String, Attribute> entry : currentValues.entrySet()) {
				try {
					map.put(entry.getKey(), entry.getValue().getValue(factory));
				} catch (ConvertorException ex) {
					LOG.warn("VCO-CNV0001", ex);
				}
			}
		}

		@Override
		public String convertTextArgument(String value) {
			try {
				// the argument is evaluated as an OGNL expression, which needs a leading '#'
				if (!value.startsWith("#")) {
					// For example, "vm.name" becomes "#vm.name", while an argument that already
					// starts with '#' is left unchanged.
					value = "#"+value;
				}
				// The expression is wrapped in an ognl-kind qualifier value and evaluated against
				// the map with a remote convertor context. The result is then turned into its
				// display string.
				TypeQualifierValue tqv = new TypeQualifierValue("defaultValue");
				tqv.setKind("ognl");
				tqv.setContentValue(value);
				Object obj = tqv.getValue(factory, map, false, new ConvertorContext(ConvertorContext.Mode.Remote));
				return TypeConverter.getSharedConverter().toDisplayValue(obj);

			} catch (Exception e) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Error while converting attribute: "+value, e);
				}
				else {
					LOG.warn("Error while converting attribute: "+value);
				}
				// The marker holds the prefixed argument, e.g. "<e>[OGN-ERROR:#vm]</e>", and it is
				// escaped along with the rest of the text when escapeHtml is set.
				return "<e>[OGN-ERROR:"+value+ "]</e>";
			}
		}

	};
	
}
