package ch.dunes.login.ldap;

import java.io.Serializable;
import java.util.Properties;

/**
 * A directory entry (user, group or domain) held as the attribute values it was read with. The
 * factory that made it supplies the schema names; it is not kept across serialization.
 */
public class LdapElement implements Serializable {

    private static final long serialVersionUID = -4466123405987813411L;

    public static final String DN = "dn";

    /**
     * Not serialized. After deserialization it is null, and the getters read the default names
     * "cn", "mail" and "description".
     */
    private transient ILdapFactory factory;

    private final Properties properties = new Properties();

    public LdapElement(ILdapFactory factory) {
        this.factory = factory;
    }

    /**
     * Copies the given attribute values into this element; the "dn" key gives its distinguished
     * name.
     */
    public void initWithProperties(Properties props) {
        // A null argument changes nothing. Keys missing from props are kept, and keys present in
        // both are overwritten.
        if (props != null) {
            properties.putAll(props);
        }
    }

    public Properties getProperties() {
        return properties;
    }

    protected ILdapFactory getFactory() {
        return factory;
    }

    /**
     * Reads an attribute by the factory's schema name, falling back to the default name when the
     * factory is gone or has no value under its own name.
     */
    protected String getAttribute(String factoryTag, String defaultTag) {
        String value = null;
        // A null or empty schema name goes straight to the default name.
        if (factoryTag != null && factoryTag.length() > 0) {
            value = properties.getProperty(factoryTag);
        }
        if (value == null) {
            value = properties.getProperty(defaultTag);
        }
        return value;
    }

    public String getDistinguishedName() {
        return properties.getProperty(DN);
    }

    public String getDn() {
        return getDistinguishedName();
    }

    public String getCommonName() {
        return getAttribute(factory != null ? factory.getCnTag() : null, "cn");
    }

    public String getDisplayName() {
        // Order: displayName, then name, then the common name.
        String displayName = properties.getProperty("displayName");
        if (displayName == null) {
            displayName = properties.getProperty("name");
        }
        return displayName != null ? displayName : getCommonName();
    }

    public String getName() {
        String name = properties.getProperty("name");
        return name != null ? name : getCommonName();
    }

    public String getDisplayInfo() {
        // Falls back to the display name when no description is found.
        String description = getAttribute(factory != null ? factory.getDescriptionTag() : null, "description");
        return description != null ? description : getDisplayName();
    }

    public String getEmailAddress() {
        return getAttribute(factory != null ? factory.getMailTag() : null, "mail");
    }

    public String getSID() {
        return properties.getProperty("objectSid");
    }

    /**
     * An element is a member of itself; users and groups extend this with their groups.
     */
    public boolean isMemberOf(LdapElement element) {
        return element != null && LdapUserHelper.areTwoLdapElementsSame(getDistinguishedName(),
                element.getDistinguishedName());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Exact class match: a user and a group with the same DN are not equal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return LdapUserHelper.areTwoLdapElementsSame(getDistinguishedName(),
                ((LdapElement) obj).getDistinguishedName());
    }

    @Override
    public int hashCode() {
        String dn = getDistinguishedName();
        // Spaces around commas and letter case are ignored, so "CN=A , DC=x" hashes like
        // "cn=a,dc=x".
        return dn == null ? 0 : dn.replaceAll("\\s*,\\s*", ",").toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getDistinguishedName() + "]";
    }
}
