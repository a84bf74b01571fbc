<%-- Default template name of LicensePluginAction (used when its prepare step stops early, with the embedded database) --%>
<%@ include file="plugin_license.jsp" %>
