package com.vmware.vim.common;

/**
 * This interface is used to share quick strings between the different
 * services/components.
 */
public interface StringConstants
{
   /*
    * Names to be used to search the servlet context.
    */
   public static final String SERVLET_CONTEXT_QUERYSERVICE_TAG = "QueryService";
   public static final String SERVLET_CONTEXT_FEEDSERVICE_TAG = "FeedService";
   public static final String SERVLET_CONTEXT_CIMMONITOR_SERVICE_TAG = "CimMonitorService";

   public static final String SERVLET_CONTEXT_MONITORABLES = "Monitorables";
}
