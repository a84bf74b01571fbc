<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<div class="tabs"><a class="selected" href="<s:url action="general"/>"><s:text name="general.tab.status"/></a></div>
