<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><s:text name="application.title"/></title></head>
<body><h2><s:text name="application.title"/></h2>
<p class="error"><s:text name="error.install.path"/> <s:property value="exception.message"/></p></body></html>
