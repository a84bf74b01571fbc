/*
 * Describes one scripting constructor as an ordered list of SDKParameter entries plus a
 * description.
 */
package ch.dunes.vso.sdk.scripting;

import java.util.List;
import java.util.Vector;

public class SDKConstructor {
    
    private List m_parameters;
    private String m_description;
    
    public SDKConstructor() {
        // The parameter list starts empty, so the getters work before any parameter is added.
        m_parameters = new Vector();
    }

    public void addSDKParameter(SDKParameter parameter) {
        m_parameters.add(parameter);
    }
    
    /**
     * Copies the parameters into a new array in the order they were added; with no parameters the
     * result is an empty array.
     */
    public SDKParameter[] getSKDParameters() {
        SDKParameter [] ret = new SDKParameter[m_parameters.size()];
        m_parameters.toArray(ret);
        return ret;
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
    
    public int getSKDParameterCount() {
        return m_parameters.size();
    }
}
