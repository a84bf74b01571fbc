/*
 * Describes one scripting member, either an attribute or a method according to the type constants,
 * that maps a script-side name to a Java-side name. Each instance is built from a type and names,
 * then filled in through setters and addSDKParameter with a description, return type, parameters
 * and flags.
 */
package ch.dunes.vso.sdk.scripting;

import java.util.List;
import java.util.Vector;

public class SDKMapping {

    public static final int TYPE_ATTRIBUTE = 0;
    public static final int TYPE_METHOD = 1;
    
    private String m_scriptName;
    private String m_javaName;
    private String m_description;
    private int m_type;
    /**
     * A mapping is shown in the API unless setShowInApi(false) is called.
     */
    private boolean m_showInApi = true;
    private boolean m_readonly;
    private List m_parameters;
    private String m_retType;
    
    /**
     * Uses the same name for the script side and the Java side, so getScriptingName and
     * getJavaName return equal values.
     */
    public SDKMapping(int type, String uniqueName) {
        this(type, uniqueName, uniqueName);
    }
    
    public SDKMapping(int type, String script, String javaName) {
        m_parameters = new Vector();
        m_scriptName = script;
        m_javaName = javaName;
        m_type = type;
    }
    
    public String getScriptingName() {
        return m_scriptName;
    }
    
    public String getJavaName() {
        return m_javaName;
    }
    
    public void setDescription(String desc) {
        m_description = desc;
    }
    
    public String getDescription() {
        return m_description;
    }
    
    public int getType() {
        return m_type;
    }
    
    public boolean isReadonly() {
        return m_readonly;
    }
    
    public void setReadonly(boolean value) {
        m_readonly = value;
    }
    
    public void addSDKParameter(SDKParameter parameter) {
        m_parameters.add(parameter);
    }
    
    public void setReturnType(String returnType) {
        m_retType = returnType;
    }
    
    public String getReturnType() {
        return m_retType;
    }

    public void setShowInApi(boolean showInApi) {
        this.m_showInApi = showInApi;
    }

    public boolean getShowInApi() {
        return m_showInApi;
    }
    
    /**
     * Returns a new array holding the parameters in the order they were added; it is empty when
     * none were added.
     */
    public SDKParameter[] getSKDParameters() {
        SDKParameter [] ret = new SDKParameter[m_parameters.size()];
        m_parameters.toArray(ret);
        return ret;
    }
}
