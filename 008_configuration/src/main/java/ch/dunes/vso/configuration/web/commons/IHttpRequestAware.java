/*
 * Lets an action receive request type and method codes and a multipart flag, which
 * RequestTypeDetectorInterceptor sets, and query whether the request is ajax or plain HTTP.
 */
package ch.dunes.vso.configuration.web.commons;

public interface IHttpRequestAware {
    public int getRequestType();
    
    public void setRequestType(int requestType);
    
    public int getRequestMethod();
    
    public void setRequestMethod(int requestMethod);
    
    public void setMultipartRequest(boolean value);
    
    public boolean isMultipartRequest();
    
    public boolean isAjaxRequest();
    
    public boolean isHttpRequest();
}
