package ch.dunes.model.configuration;

import ch.dunes.model.AlreadyRegisteredException;
import ch.dunes.model.Attribute;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.ModelObjectHandle;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.type.ConvertorException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A configuration element: a named set of typed attributes (keys with values) kept in a
 * configuration category. The attributes are read from the element content, loaded through the
 * factory when first used.
 */
public class ConfigurationElement extends DunesObject {

    private static final long serialVersionUID = 1L;

    /**
     * Name of the element.
     */
    public String name;

    private String description;

    private String version;

    private String allowedOperations;

    private String configurationElementCategoryId;

    private transient ConfigurationElementContent configurationElementContent;

    private transient ConfigurationElementCategory configurationElementCategory;

    public ConfigurationElement() {
        super();
    }

    public ConfigurationElement(String id) {
        super(id);
    }

    /**
     * Registers the element with the factory at construction; registering an id twice becomes an
     * unchecked error.
     */
    public ConfigurationElement(IVSOFactory factory, String id) {
        super(id);
        try {
            register(factory);
        } catch (AlreadyRegisteredException e) {
            throw new IllegalStateException(e);
        }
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

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAllowedOperations() {
        return allowedOperations;
    }

    public void setAllowedOperations(String allowedOperations) {
        this.allowedOperations = allowedOperations;
    }

    public String getConfigurationElementCategoryId() {
        return configurationElementCategoryId;
    }

    public void setConfigurationElementCategoryId(String configurationElementCategoryId) {
        this.configurationElementCategoryId = configurationElementCategoryId;
        // Drops the cached category so the next read loads the one for the new id.
        this.configurationElementCategory = null;
    }

    public ConfigurationElementCategory getConfigurationElementCategory() {
        // Loaded only when there is an id and a factory; otherwise null is returned. After a
        // failure the cache stays empty, so the next call tries again.
        if (configurationElementCategory == null && configurationElementCategoryId != null && getVSOFactory() != null) {
            try {
                configurationElementCategory = getVSOFactory().getConfigurationElementCategory(this);
            } catch (Exception e) {
                throw new IllegalStateException("Unable to get the category of configuration element " + getId(), e);
            }
        }
        return configurationElementCategory;
    }

    public void setConfigurationElementCategory(ConfigurationElementCategory category) {
        this.configurationElementCategory = category;
        // Keeps the id in step with the object; null clears both.
        this.configurationElementCategoryId = category == null ? null : category.getId();
    }

    /**
     * Path of the category of the element, or null when it has none.
     */
    public String getCategoryPath() {
        ConfigurationElementCategory category = getConfigurationElementCategory();
        return category == null ? null : category.getPath();
    }

    /**
     * The content of the element, read through the factory the first time.
     */
    public ConfigurationElementContent getConfigurationElementContent() {
        // Read once and then cached until invalidate or set; nothing is cached when loading fails.
        if (configurationElementContent == null && getVSOFactory() != null && getId() != null) {
            try {
                configurationElementContent = getVSOFactory().getConfigurationElementContent(this);
            } catch (Exception e) {
                throw new IllegalStateException("Unable to load the content of configuration element " + getId(), e);
            }
        }
        return configurationElementContent;
    }

    public void setConfigurationElementContent(ConfigurationElementContent content) {
        this.configurationElementContent = content;
    }

    /**
     * The attributes of the element, in their order.
     */
    public Collection<Attribute> getAttributes() {
        // Each call parses the XML again and builds new Attribute objects, so changing them does
        // not change the content. Without content the list is empty.
        List<Attribute> attributes = new ArrayList<Attribute>();
        ConfigurationElementContent content = getConfigurationElementContent();
        if (content == null) {
            return attributes;
        }
        for (ConfigurationElementHelper.Entry entry : ConfigurationElementHelper.readEntries(content.getXmlContent())) {
            Attribute attribute = new Attribute(entry.key, entry.type);
            // An attribute without a value element keeps the default value of a new Attribute.
            if (entry.value != null) {
                attribute.setValueAsString(entry.value);
            }
            attributes.add(attribute);
        }
        return attributes;
    }

    /**
     * The attribute with the given key, or null.
     */
    public Attribute getAttributeWithKey(String key) {
        // Parses the whole content on every lookup; the first attribute with the key wins.
        for (Attribute attribute : getAttributes()) {
            if (attribute.getName().equals(key)) {
                return attribute;
            }
        }
        return null;
    }

    /**
     * The value of the attribute with the given key, converted to its object; null when there is
     * no such attribute.
     */
    public Object get(String key) throws ConvertorException {
        if (key == null) {
            return null;
        }
        Attribute attribute = getAttributeWithKey(key);
        // A missing key gives null; converting the value may throw ConvertorException.
        return attribute == null ? null : attribute.getValue(getFactory());
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Drops both transient caches so they are read again through the factory.
        configurationElementContent = null;
        configurationElementCategory = null;
    }

    @Override
    public ModelObjectHandle getParentObjectHandle() {
        // The parent is the category when there is one; otherwise the inherited parent is used.
        if (configurationElementCategoryId == null) {
            return super.getParentObjectHandle();
        }
        return new ModelObjectHandle("ConfigurationElementCategory", configurationElementCategoryId);
    }
}
