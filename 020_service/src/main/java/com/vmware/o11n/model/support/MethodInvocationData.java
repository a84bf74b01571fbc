package com.vmware.o11n.model.support;

import java.io.Serializable;

/**
 * A factory method call sent to the server: method name, parameter types and arguments.
 */
public class MethodInvocationData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String methodName;
    /**
     * Matched to methodParams by index. Together with methodName, these types pick a single
     * overload.
     */
    private Class<?>[] parameterTypes;
    private Object[] methodParams;

    public MethodInvocationData() {
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public Class<?>[] getParameterTypes() {
        // Returns the stored array itself, not a copy, so a change made by the caller shows here.
        return parameterTypes;
    }

    public void setParameterTypes(Class<?>[] parameterTypes) {
        this.parameterTypes = parameterTypes;
    }

    public Object[] getMethodParams() {
        return methodParams;
    }

    public void setMethodParams(Object[] methodParams) {
        this.methodParams = methodParams;
    }
}
