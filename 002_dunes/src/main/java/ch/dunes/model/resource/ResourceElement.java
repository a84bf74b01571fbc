package ch.dunes.model.resource;

import ch.dunes.model.AlreadyRegisteredException;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.ModelObjectHandle;
import ch.dunes.model.dunes.DunesObject;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A resource element: a named file (image, script, template...) stored on the server in a
 * resource category, with its MIME type. Its category and content are loaded through the factory
 * when first used.
 */
public class ResourceElement extends DunesObject {

    private static final long serialVersionUID = 1L;

    private String name;

    private String description;

    private String mimeType;

    private String version;

    private String resourceElementCategoryId;

    private long contentSize;

    private String allowedOperations;

    /**
     * Transient caches: lost on serialization and read again through the factory on next use.
     */
    private transient ResourceElementCategory resourceElementCategory;

    private transient ResourceElementContent resourceElementContent;

    public ResourceElement() {
        super();
    }

    public ResourceElement(String id) {
        super(id);
    }

    /**
     * Registers with the factory at once; AlreadyRegisteredException becomes an unchecked
     * IllegalStateException.
     */
    public ResourceElement(IVSOFactory factory, String id) {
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

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getContentSize() {
        return contentSize;
    }

    public void setContentSize(long contentSize) {
        this.contentSize = contentSize;
    }

    public String getAllowedOperations() {
        return allowedOperations;
    }

    public void setAllowedOperations(String allowedOperations) {
        this.allowedOperations = allowedOperations;
    }

    public String getResourceElementCategoryId() {
        return resourceElementCategoryId;
    }

    public void setResourceElementCategoryId(String resourceElementCategoryId) {
        this.resourceElementCategoryId = resourceElementCategoryId;
        // The cached category is dropped only when its id differs, including a null id, so the
        // next getter call reads the new one.
        if (resourceElementCategory != null && !resourceElementCategory.getId().equals(resourceElementCategoryId)) {
            resourceElementCategory = null;
        }
    }

    /**
     * The category of the element, read through the factory the first time.
     */
    public ResourceElementCategory getResourceElementCategory() {
        // Without a factory or a category id nothing is read and the current value, possibly null,
        // is returned. On failure nothing is cached, so the next call tries again.
        if (resourceElementCategory == null && getVSOFactory() != null && resourceElementCategoryId != null) {
            try {
                resourceElementCategory = getVSOFactory().getResourceElementCategory(this);
            } catch (Exception e) {
                throw new IllegalStateException("Unable to get the category of resource element " + getId(), e);
            }
        }
        return resourceElementCategory;
    }

    public void setResourceElementCategory(ResourceElementCategory category) {
        this.resourceElementCategory = category;
        // Keeps the id and the cached object in step; null clears both.
        this.resourceElementCategoryId = category == null ? null : category.getId();
    }

    /**
     * Reads the content of the element through the factory.
     */
    public void loadContent() {
        // Without a factory this returns silently and leaves the content as it was.
        if (getVSOFactory() == null) {
            return;
        }
        try {
            resourceElementContent = getVSOFactory().getResourceElementContent(this);
        } catch (Exception e) {
            throw new IllegalStateException("Unable to load the content of resource element " + getId(), e);
        }
    }

    public ResourceElementContent getResourceElementContent() {
        // Loaded only while null, so a factory that returns null is asked again on every call.
        if (resourceElementContent == null) {
            loadContent();
        }
        return resourceElementContent;
    }

    public void setResourceElementContent(ResourceElementContent content) {
        this.resourceElementContent = content;
        // The size follows the byte count only when content is given; null content leaves the old
        // size.
        if (content != null && content.getContent() != null) {
            this.contentSize = content.getContent().length;
        }
    }

    /**
     * Writes the content of the element to out; an element without content writes nothing.
     */
    public void store(OutputStream out) throws IOException {
        ResourceElementContent content = getResourceElementContent();
        // Flushed even when nothing is written; the stream is not closed and stays the caller's.
        if (content != null && content.getContent() != null) {
            out.write(content.getContent());
        }
        out.flush();
    }

    @Override
    public void invalidate() {
        // Ids are kept, so the next access reloads category and content through the factory.
        super.invalidate();
        resourceElementCategory = null;
        resourceElementContent = null;
    }

    @Override
    public ModelObjectHandle getParentObjectHandle() {
        // Without a category id the parent handle comes from DunesObject.
        if (resourceElementCategoryId == null) {
            return super.getParentObjectHandle();
        }
        return new ModelObjectHandle("ResourceElementCategory", resourceElementCategoryId);
    }
}
