<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<div class="tabs">
<a href="<s:url action="licenseServer"/>" <s:if test="selectedTabName == 'serverLicense'">class="selected"</s:if>><s:text name="license.server.tab"/></a>
<a href="<s:url action="licensePlugin"/>" <s:if test="selectedTabName == 'pluginLicense'">class="selected"</s:if>><s:text name="license.plugin.tab"/></a>
</div>
