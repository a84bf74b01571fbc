/*
 * Builds and takes apart the text form of object URIs and the "namespace:type" strings used to
 * name types. createDunesUri first tries the system catalog when the namespace is blank or is the
 * system objects namespace. If the catalog has no matching type, it falls back to the generic
 * URIGenerator. The extract methods split type strings at the last separator. The getEscaped
 * methods read quoted key='value' pairs straight from URI text, without unescaping.
 */
package com.vmware.o11n.sdk.util;

import ch.dunes.model.URIGenerator;
import ch.dunes.util.MalformedURIException;
import ch.dunes.util.URI;

import com.vmware.o11n.sdk.common.TypeMapper;
import com.vmware.o11n.sdk.exception.RestApiException;
import com.vmware.o11n.sdk.queryservice.QueryObjectNamespaces;
import com.vmware.o11n.sdk.queryservice.adaptors.system.catalog.types.CatalogItemType;

import java.io.UnsupportedEncodingException;

import org.springframework.util.StringUtils;

public class DunesURIHelper {
    public static final char NAMESPACE_SEPARATOR = ':';
    public static final String ARRAY_PREFIX = "Array/";

    /**
     * For a system namespace, a catalog-built URI takes precedence. Otherwise the namespace and
     * type are joined, for example "ns" and "Item" become "ns:Item", before the generic URI is
     * generated.
     */
    public static String createDunesUri(String namespace, String simpleType, String id) {
        if (isSystemNamespace(namespace)) {
            URI systemUri = createSystemUri(simpleType, id);
            if (null != systemUri) {
                return systemUri.toString();
            }
        }
        return URIGenerator.toUri(buildComplexType(namespace, simpleType), id).toString();
    }

    /**
     * The same logic as the overload above, but the namespace and simple type are split out of an
     * already-joined type string.
     */
    public static String createDunesUri(String complexType, String id) {
        String namespace = extractNamespace(complexType);
        if (isSystemNamespace(namespace)) {
            URI systemUri = createSystemUri(extractSimpleType(complexType), id);
            if (null != systemUri) {
                return systemUri.toString();
            }
        }
        return URIGenerator.toUri(complexType, id).toString();
    }

    /**
     * Maps the name through TypeMapper before the catalog lookup. It returns null when the catalog
     * has no such type, which tells the callers to use the generic path. An encoding failure is
     * rethrown wrapped in RestApiException.
     */
    private static URI createSystemUri(String type, String id) {
        // try to create system type
        CatalogItemType<?> systemType = CatalogItemType.getType(TypeMapper.getSDKTypeName(type));
        if (systemType != null) {
            try {
                return URIGenerator.toUri(systemType.newInstance(id));
            } catch (UnsupportedEncodingException e) {
                throw new RestApiException(e);
            }
        }
        return null;
    }

    public static String buildComplexType(String namespace, String type) {
        return namespace + NAMESPACE_SEPARATOR + type;
    }

    /**
     * Malformed text yields null rather than an exception, so callers must check for null.
     */
    public static URI toUri(String dunesUri) {
        try {
            return new URI(dunesUri);
        } catch (MalformedURIException e) {
            return null;
        }
    }

    /**
     * Expects the URI text to contain key='value'. It returns the characters between that opening
     * quote and the next quote, left exactly as escaped in the URI.
     */
    public static String getEscapedPropertyFromUri(java.net.URI uri, String propertyKey) {
        String uriString = uri.toString();
        String idKey = propertyKey + "='";
        int idStart = uriString.indexOf(idKey);
        int idEnd = uriString.indexOf("'", idStart + idKey.length());

        return uriString.substring(idStart + idKey.length(), idEnd);
    }
    
    public static String getEscapedIdFromUri(java.net.URI uri) {
        return getEscapedPropertyFromUri(uri, "id");
    }

    /**
     * Reads the dunesName='...' value the same way, then maps it through TypeMapper to the SDK
     * type name.
     */
    public static String getEscapedTypeFromUri(java.net.URI uri) {
        String uriString = uri.toString();
        String typeKey = "dunesName" + "='";
        int typeStart = uriString.indexOf(typeKey);
        int typeEnd = uriString.indexOf("'", typeStart + typeKey.length());

        String type = uriString.substring(typeStart + typeKey.length(), typeEnd);
        
        return TypeMapper.getSDKTypeName(type);
    }

    public static String extractNamespace(String type) {
        if (!StringUtils.hasText(type)) {
            return type;
        }

        // Using the last separator means "a:b:Item" gives namespace "a:b". "Array/ns:Item" gives
        // "ns" once the prefix is stripped below. A type with no separator has no namespace, so
        // the result is null.
        int index = type.lastIndexOf(NAMESPACE_SEPARATOR);
        if (index == -1) {
            return null;
        }
		String namespace = type.substring(0, index);
		
		if (namespace.startsWith(ARRAY_PREFIX)) {
		    return namespace.substring(ARRAY_PREFIX.length());
		} else {
		    return namespace;
		}
    }

    public static String extractSimpleType(String type) {
        if (!StringUtils.hasText(type)) {
            return type; 
        }

        // "ns:Item" gives "Item". Text without a separator is returned whole, and blank or null
        // input is returned unchanged above.
        int index = type.lastIndexOf(NAMESPACE_SEPARATOR);
        if (index == -1) {
            return type;
        }
        return type.substring(index + 1);
    }

	/**
	 * A null or blank namespace also counts as system, so unqualified types are tried against the
	 * catalog first.
	 */
	public static boolean isSystemNamespace(String namespace) {
		return !StringUtils.hasText(namespace)
				|| QueryObjectNamespaces.SYSTEM_OBJECTS_NAMESPACE.value().equals(namespace);
	}
}
