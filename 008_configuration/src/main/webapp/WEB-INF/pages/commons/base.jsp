<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<%-- General status: every configuration entry with the state of its last validation --%>
<p><s:text name="general.status.intro"/> <a href="<s:url action="general"><s:param name="requestType" value="1"/></s:url>"><s:text name="general.status.validate"/></a></p>
<s:if test="ajaxRequest"><s:set var="validationStarted" value="states"/></s:if>
<table class="list">
<tr><th><s:text name="general.status.entry"/></th><th><s:text name="general.status.state"/></th></tr>
<s:iterator value="config.configurationEntries" var="entry">
<tr><td><s:property value="#entry.title"/><s:if test="#entry.plugin"> (<s:property value="#entry.displayName"/>)</s:if></td>
<td><s:set var="entryState" value="getState(#entry.name)"/><%@ include file="../state.jspf" %></td></tr>
</s:iterator>
</table>
