package ch.dunes.vso.configuration.web.commons;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;

import java.util.Date;

import org.apache.struts2.StrutsStatics;
import org.apache.struts2.dispatcher.StrutsRequestWrapper;
import org.apache.struts2.dispatcher.multipart.MultiPartRequestWrapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RequestTypeDetectorInterceptor is an interceptor
 * for detecting if incoming request
 * is from XHR (xml) or GET/POST request (iframe) .
 */
public class RequestTypeDetectorInterceptor extends AbstractInterceptor {
    public static final int XML_REQUEST = 1;
    public static final int HTTP_REQUEST = 2;
    public static final int GET_METHOD = 3;
    public static final int POST_METHOD = 4;
    
    private static final long serialVersionUID = 6733938714275632250L;
    private static Logger log = LoggerFactory
        .getLogger(RequestTypeDetectorInterceptor.class);

    @Override
    public String intercept(ActionInvocation invocation) throws Exception {
        if (invocation.getAction() instanceof IHttpRequestAware) {
            IHttpRequestAware action = (IHttpRequestAware) invocation.getAction();
            // Assumes the request is a StrutsRequestWrapper; any other request type throws
            // ClassCastException here.
            StrutsRequestWrapper request = (StrutsRequestWrapper) ActionContext.getContext().
                get(StrutsStatics.HTTP_REQUEST);
            String accept = request.getHeader("Accept");
            String requestTypeParameter = request.getParameter("requestType");
            
            // this will make a newly generated id every time a request comes in
            long uid = new Date().getTime();
            request.setAttribute("uid", String.valueOf(uid));
            
            /*** BEGIN DEFINE THE REQUEST METHOD (GET/POST) ***/
            if ("GET".equals(request.getMethod())) {
                log.debug("Request Type: GET_METHOD");
                action.setRequestMethod(GET_METHOD);
            } else {
                log.debug("Request Type: POST_METHOD");
                action.setRequestMethod(POST_METHOD);
                
                // Multipart is only flagged for non-GET requests.
                if (request instanceof MultiPartRequestWrapper) {
                    action.setMultipartRequest(true);
                }
            }
            /*** END DEFINE THE REQUEST METHOD (GET/POST) ***/
            
            /*** BEGIN DEFINE THE REQUEST TYPE ***/
            if ((accept != null && accept.contains("text/javascript") && 
                    accept.contains("application/xml")) 
                    || (requestTypeParameter != null && Integer.parseInt(requestTypeParameter) == XML_REQUEST)) {
                
                // Mark the request as XML if it contains special HTTP headers 
                // that identify it as being performed with ajax, or asks for it explicitly
                log.debug("Request Type: XML_REQUEST");
                action.setRequestType(XML_REQUEST);
            } else {
                // Identify the request as being performed with regular behaviour
                log.debug("Request Type: HTTP_REQUEST");
                action.setRequestType(HTTP_REQUEST);
            }
            /*** END DEFINE THE REQUEST TYPE ***/
        }

        return invocation.invoke();
    }
}
