<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<%-- Shown instead of a page while entries it depends on are not valid --%>
<p class="error"><s:text name="depends.intro"/></p>
<ul><s:iterator value="dependencyErrors"><li><s:property value="title"/></li></s:iterator></ul>
