/*
 * Converts type names between SDK and Dunes naming through two hand-mirrored maps. A name with no
 * mapping passes through unchanged. getDunesFQTypeName also adds a "namespace:" prefix unless the
 * namespace is blank or the system one.
 */
package com.vmware.o11n.sdk.common;

import com.vmware.o11n.sdk.queryservice.QueryObjectNamespaces;

import java.util.HashMap;
import java.util.Map;

import org.springframework.util.StringUtils;

public class TypeMapper {
    /**
     * Every pair put in the static block must go into both maps, or a name will not convert back
     * to its original.
     */
    private static final Map<String, String> SDK_TO_DUNES_TYPE = new HashMap<String, String>();
    private static final Map<String, String> DUNES_TO_SDK_TYPE = new HashMap<String, String>();

    static {
        SDK_TO_DUNES_TYPE.put("Action", "ScriptModule");
        DUNES_TO_SDK_TYPE.put("ScriptModule", "Action");
        SDK_TO_DUNES_TYPE.put("WorkflowExecution", "WorkflowToken");
        DUNES_TO_SDK_TYPE.put("WorkflowToken", "WorkflowExecution");
        SDK_TO_DUNES_TYPE.put("UserInteraction", "WorkflowInput");
        DUNES_TO_SDK_TYPE.put("WorkflowInput", "UserInteraction");
        SDK_TO_DUNES_TYPE.put("ScriptModuleCategory", "Module");
        DUNES_TO_SDK_TYPE.put("Module", "ScriptModuleCategory");
    }

    public static String getSDKTypeName(String dunesTypeName) {
        String result = DUNES_TO_SDK_TYPE.get(dunesTypeName);
        // getSDKTypeName("Module") gives "ScriptModuleCategory", while an unmapped name such as
        // "VM" comes back as is. A null input also comes back as null, because HashMap.get(null)
        // finds no entry.
        return result != null ? result : dunesTypeName;
    }

    public static String getDunesTypeName(String sdkTypeName) {
        String result = SDK_TO_DUNES_TYPE.get(sdkTypeName);
        return result != null ? result : sdkTypeName;
    }

    public static String getDunesFQTypeName(String sdkNamespace, String sdkTypeName) {
        if (StringUtils.hasText(sdkNamespace) && !QueryObjectNamespaces.SYSTEM_OBJECTS_NAMESPACE.value().equals(sdkNamespace)) {
            // ("vc", "Action") gives "vc:ScriptModule". ("", "Action") takes the else branch and
            // gives just "ScriptModule".
            return sdkNamespace + ':' + getDunesTypeName(sdkTypeName);
        } else {
            return getDunesTypeName(sdkTypeName);
        }
    }
}
