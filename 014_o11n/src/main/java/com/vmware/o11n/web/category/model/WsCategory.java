/*
 * JAXB-bound category resource carrying an id, name, description, path and type, serialized as a
 * category element whose fields are bound directly rather than through getters. The name,
 * description and path values pass through the UnsafeCharacterTrimmer adapter whenever XML is read
 * or written, while id and type map unchanged. The nested CategoryType enum pairs each constant
 * with its XML string. Its two lookups differ: fromString ignores case and rejects null or unknown
 * input with a RuntimeException, whereas fromValue needs an exact match and throws
 * IllegalArgumentException.
 */
package com.vmware.o11n.web.category.model;

import com.vmware.o11n.web.UnsafeCharacterTrimmer;
import com.vmware.o11n.web.common.model.Linkable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlType(name = "category")
@XmlRootElement(name = "category")
@XmlAccessorType(XmlAccessType.FIELD)
public class WsCategory extends Linkable {

	@XmlEnum
	@XmlType(name = "categoryType")
	public enum CategoryType {
		@XmlEnumValue("ResourceElementCategory")
		ResourceElementCategory("ResourceElementCategory"),
		@XmlEnumValue("ConfigurationElementCategory")
		ConfigurationElementCategory("ConfigurationElementCategory"),
		@XmlEnumValue("WorkflowCategory")
		WorkflowCategory("WorkflowCategory"),
		@XmlEnumValue("ScriptModuleCategory")
		ScriptModuleCategory("ScriptModuleCategory");

		/**
		 * Holds the same text as the constant name and its XML enum value, and toString returns
		 * it, so string output matches the XML form.
		 */
		public final String xmlEnumValue;

		CategoryType(final String value) {
			this.xmlEnumValue = value;
		}

		/**
		 * Case-insensitive scan over all constants, e.g. "workflowcategory" yields
		 * WorkflowCategory; null skips the scan and, like an unknown value, throws a
		 * RuntimeException naming the input.
		 */
		public static CategoryType fromString(String type) {
			if (type != null) {
				for (CategoryType b : CategoryType.values()) {
					if (type.equalsIgnoreCase(b.xmlEnumValue)) {
						return b;
					}
				}
			}
			throw new RuntimeException("Unsupported category type: " + type);
		}

		/**
		 * Exact, case-sensitive match, so "workflowcategory" here throws IllegalArgumentException;
		 * null also throws, since equals(null) is false for every constant.
		 */
		public static CategoryType fromValue(String v) {
			for (CategoryType c : CategoryType.values()) {
				if (c.xmlEnumValue.equals(v)) {
					return c;
				}
			}
			throw new IllegalArgumentException(v);
		}

		@Override
		public String toString() {
			return xmlEnumValue;
		}

	}

	@XmlElement(name = "id")
	private String id;
	@XmlElement(name = "name")
	@XmlJavaTypeAdapter(value = UnsafeCharacterTrimmer.class)
	private String name;
	@XmlElement(name = "description")
	@XmlJavaTypeAdapter(value = UnsafeCharacterTrimmer.class)
	private String description;
	@XmlElement(name = "path")
	@XmlJavaTypeAdapter(value = UnsafeCharacterTrimmer.class)
	private String path;
	@XmlElement(name = "type")
	private CategoryType type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setType(CategoryType type) {
		this.type = type;
	}

	public CategoryType getType() {
		return type;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
