/*
 * Immutable reference to an SDK object made of namespace, type and id. fromUri builds one from a
 * Dunes URI through DunesURIHelper and uses the system objects namespace when the URI has none.
 * getDunesType converts the type through TypeMapper, and getDunesNamespace returns null for a
 * blank or system namespace. toString renders the reference as "namespace:type/id".
 */
package com.vmware.o11n.sdk.common;

import com.vmware.o11n.sdk.queryservice.QueryObjectNamespaces;
import com.vmware.o11n.sdk.util.DunesURIHelper;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class SdkObjectRef {
    private static final Logger log = LoggerFactory.getLogger(SdkObjectRef.class);
    private final String sdkNamespace;
    private final String sdkType;
    private final String id;

    public SdkObjectRef(String sdkNamespace, String sdkType, String id) {
        this.sdkNamespace = sdkNamespace;
        this.sdkType = sdkType;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getSdkType() {
        return sdkType;
    }

    public String getSdkNamespace() {
        return sdkNamespace;
    }

    public String getDunesType() {
        return TypeMapper.getDunesTypeName(sdkType);
    }

    public String getDunesNamespace() {
        // This is the same blank-or-system test that TypeMapper.getDunesFQTypeName applies, so
        // both leave the namespace prefix off in the same cases.
        if (StringUtils.hasText(sdkNamespace) && !QueryObjectNamespaces.SYSTEM_OBJECTS_NAMESPACE.value().equals(sdkNamespace)) {
            return sdkNamespace;
        } else {
            return null;
        }
    }

    public static SdkObjectRef fromUri(URI uri) {
        String namespace = DunesURIHelper.extractNamespace(DunesURIHelper.getEscapedTypeFromUri(uri));
        if (!StringUtils.hasText(namespace)) {
            namespace = QueryObjectNamespaces.SYSTEM_OBJECTS_NAMESPACE.value();
        }
        String type = DunesURIHelper.extractSimpleType(DunesURIHelper.getEscapedTypeFromUri(uri));
        String id = DunesURIHelper.getEscapedIdFromUri(uri);
        // Only Action and ScriptModuleCategory in the system namespace get a composite id. For
        // example, id "abc" with category "com.x" and name "foo" becomes "abc_com.x.foo".
        if (DunesURIHelper.isSystemNamespace(namespace)) {
            if (StringUtils.hasText(type) && type.equals("Action")) {
                id = id + "_" + DunesURIHelper.getEscapedPropertyFromUri(uri, "category") + "." + DunesURIHelper.getEscapedPropertyFromUri(uri, "name");
            } else if (StringUtils.hasText(type) && type.equals("ScriptModuleCategory")) {
                id = id + "_" + DunesURIHelper.getEscapedPropertyFromUri(uri, "name");
            }
        }
        return new SdkObjectRef(namespace, type, id);
    }

    @Override
    public String toString() {
        return sdkNamespace + ":" + sdkType + "/" + id;
    }
}
