/*
 * Describes a Java class exposed to scripting: its script and Java names, its member mappings and
 * constructors, and optional singleton, datasource and external URL settings. addMapping stores
 * each mapping and rejects a second one with the same script name. applyMapping later pushes every
 * stored mapping, and then the strict flag, onto a DynamicWrapper.
 */
package ch.dunes.vso.sdk.scripting;

import ch.dunes.vso.sdk.DynamicWrapper;
import ch.dunes.vso.sdk.xml.AlreadyExistsException;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class SDKObjectDescription {

    private String m_scriptingName;
    private String m_javaClassName;
    private Vector<SDKMapping> m_mapping;
    private Vector<SDKConstructor> m_constructors;
    private String m_description;
    private boolean m_strict;
    private String singletonName;
    private String singletonDatasource;
    private String externalUrl;
    
    public SDKObjectDescription(String scriptName, String javaName) {
        m_mapping = new Vector<SDKMapping>();
        m_constructors = new Vector<SDKConstructor>();
        m_scriptingName = scriptName;
        m_javaClassName = javaName;
    }
    
    public String getScriptingName() {
        return m_scriptingName;
    }
    
    public String getJavaClassName() {
        return m_javaClassName;
    }
    
    /**
     * Passes each mapping's script name, Java name and return type to the wrapper in the order
     * they were added, then copies the strict flag. The strict flag is applied even when there are
     * no mappings.
     */
    public void applyMapping(DynamicWrapper wrapper) {
        Iterator iter = m_mapping.iterator();
        while (iter.hasNext()) {
            SDKMapping mapping = (SDKMapping) iter.next();
            wrapper.addMapping(mapping.getScriptingName(), 
                    mapping.getJavaName(), mapping.getReturnType());
        }
        wrapper.setStrict(isStrict());
    }

    /**
     * Uniqueness depends only on the script name. If two mappings are both named "size" on the
     * script side but differ on the Java side, the second call throws AlreadyExistsException
     * carrying "size".
     */
    public void addMapping(SDKMapping mapping) throws AlreadyExistsException {
        SDKMapping already = getMappingWithScriptName(mapping.getScriptingName());
        if (already == null) {
            m_mapping.add(mapping);
        } else {
            throw new AlreadyExistsException(mapping.getScriptingName());
        }
    }
    
    /**
     * Searches linearly in insertion order and returns the first match, or null when nothing
     * matches. A null sName matches nothing, because String.equals(null) is false.
     */
    public SDKMapping getMappingWithScriptName(String sName) {
        Iterator iter = m_mapping.iterator();
        while (iter.hasNext()) {
            SDKMapping mapping = (SDKMapping) iter.next();
            if (mapping.getScriptingName().equals(sName)) {
                return mapping;
            }
        }
        return null;
    }

    /**
     * @return Returns the m_description.
     */
    public String getDescription() {
        return m_description;
    }
    /**
     * @param description The m_description to set.
     */
    public void setDescription(String description) {
        m_description = description;
    }
    /**
     * @param strict The m_strict to set.
     */
    public void setStrict(boolean strict) {
        m_strict = strict;
    }
    
    /**
     * @return Returns the m_strict.
     */
    public boolean isStrict() {
        return m_strict;
    }
    
    public String getXmlDocumentation() {
        return null;
    }

    /**
     * Returns the internal Vector itself, so elements added through it skip the duplicate check in
     * addMapping.
     */
    public Collection getMapping() {
        return m_mapping;
    }
    
    public Collection<SDKConstructor> getConstructors() {
        return m_constructors;
    }

    public void addConstructor(SDKConstructor cstr) {
        m_constructors.add(cstr);
    }

	public String getSingletonName() {
		return singletonName;
	}

	public void setSingletonName(String singletonName) {
		this.singletonName = singletonName;
	}

	public String getSingletonDatasource() {
		return singletonDatasource;
	}

	public void setSingletonDatasource(String singletonDatasource) {
		this.singletonDatasource = singletonDatasource;
	}

    public String getExternalUrl() {
        return externalUrl;
    }

    public void setExternalUrl(String externalUrl) {
        this.externalUrl = externalUrl;
    }
}
