<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.List, com.vmware.vco.welcome.servlet.HtmlServlet.FileItem" %>
<%!
    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
    private static void list(JspWriter out, Object items) throws java.io.IOException {
        out.println("<ul>");
        if (items != null) {
            for (Object o : (List<?>) items) {
                FileItem item = (FileItem) o;
                out.println("<li><a href=\"" + escape(item.getLink()) + "\">" + escape(item.getName()) + "</a> "
                        + escape(item.getPlatform()) + "</li>");
            }
        }
        out.println("</ul>");
    }
%>
<!DOCTYPE html>
<html>
<head><title>Orchestration server</title></head>
<body>
<h1>Orchestration server</h1>
<p><a href="client.jnlp">Start the client</a></p>
<h2>Client packages</h2>
<% list(out, request.getAttribute("supported")); %>
<h2>Deprecated packages</h2>
<% list(out, request.getAttribute("deprecated")); %>
<h2>All packages</h2>
<% list(out, request.getAttribute("packages")); %>
</body>
</html>
