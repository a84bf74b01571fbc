/*
 * Lists the client installer packages found in the vco-client-install resource namespace and
 * forwards them to index.jsp for rendering. On the first request, perform reads the namespace root
 * and classifies each path by platform through constructFileItemFromLink, which also records the
 * last match per platform in the win32 to mac fields. It then caches the resulting lists, and
 * later requests reuse them. Paths that match no platform are dropped.
 */
package com.vmware.vco.welcome.servlet;

import com.vmware.vco.welcome.servlet.resources.ResourceProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HtmlServlet extends HttpServlet {

    private static final long serialVersionUID = 853164640017261528L;

    /**
     * Null until the first request builds the cache; once it is non-null, supported and deprecated
     * are treated as already built.
     */
    private List<FileItem> packages;
    private List<FileItem> supported;
    private List<FileItem> deprecated;
    /**
     * Set as a side effect of constructFileItemFromLink; if several paths match one platform, the
     * last one wins.
     */
    private FileItem win32;
    private FileItem win64;
    private FileItem linux32;
    private FileItem linux64;
    private FileItem mac;

    @Override
    public void init(final ServletConfig config) throws ServletException {
        super.init(config);
    }

    @Override
    protected void doGet(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException,
                                                                                      IOException {
        perform(req, resp);
    }

    @Override
    protected void doPost(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException,
                                                                                       IOException {
        perform(req, resp);
    }

    private void perform(final HttpServletRequest req, final HttpServletResponse resp)
            throws ServletException, IOException {

        if (packages == null) {
            List<FileItem> fileItems = new ArrayList<HtmlServlet.FileItem>();

            try {
                ResourceProvider resourceProvider = ResourceProviderUtil.getResourceProvider(getServletContext(),
                        "vco-client-install");

                Collection<String> paths = resourceProvider.getResources("/");
                if (null != paths && paths.size() > 0) {
                    for (String path : paths) {
                        FileItem fileItem = constructFileItemFromLink(path);
                        if (fileItem != null) {
                            fileItems.add(fileItem);
                        }
                    }
                }

            } catch (IOException e) {
                // Wrapped so the failure surfaces as a servlet error; packages stays null, so the
                // next request tries again.
                throw new ServletException(e);
            }

            // Must run after the loop, since the loop is what fills the per-platform fields;
            // platforms with no package are left out of the lists.
            this.supported = createList(win64, mac, linux64);
            this.deprecated = createList(win32, linux32);
            packages = Collections.unmodifiableList(fileItems);
        }

        // Fill out the variables and
        // dispatch control to a JSP page for formatting.

        req.setAttribute("supported", supported);
        req.setAttribute("deprecated", deprecated);
        req.setAttribute("packages", packages);
        req.getRequestDispatcher("/index.jsp").forward(req, resp);
    }

    // Create an unmodifiable list in one line code.
    private static <T> List<T> createList(final T... items) {
        ArrayList<T> list = new ArrayList<T>();
        for (T item : items) {
            if (item != null) {
                list.add(item);
            }
        }
        return Collections.unmodifiableList(list);
    }

    private FileItem constructFileItemFromLink(final String link) {
        FileItem fileItem = new FileItem();
        // The link keeps the namespace as its first segment, so dir/setup-64bit.exe becomes
        // vco-client-install/dir/setup-64bit.exe, while the name below becomes setup-64bit.exe.
        fileItem.setLink("vco-client-install/" + link);

        fileItem.setName(link);
        String linkToString = link;
        // lastIndexOf returns -1 when there is no slash, giving index 0, so the whole link stays
        // as the name.
        int index = link.lastIndexOf('/') + 1;
        if (index > 0) {
            linkToString = link.substring(index);
            fileItem.setName(linkToString);
        }

        FileItem item = null;

        // note: order is important
        if (is32Bit(linkToString) && isWin(linkToString)) {
            fileItem.setPlatform("Windows 32-bit");
            item = win32 = fileItem;
        } else if (is64Bit(linkToString) && isWin(linkToString)) {
            fileItem.setPlatform("Windows 64-bit");
            item = win64 = fileItem;
        } else if (linkToString.endsWith(".zip")) {
            fileItem.setPlatform("Mac 32 and 64-bit");
            item = mac = fileItem;
        } else if (is32Bit(linkToString) && isLin(linkToString)) {
            fileItem.setPlatform("Linux 32-bit");
            item = linux32 = fileItem;
        } else if (is64Bit(linkToString) && isLin(linkToString)) {
            fileItem.setPlatform("Linux 64-bit");
            item = linux64 = fileItem;
        }
        return item;
    }

    /**
     * These are substring tests, not suffix tests: 32bit or .exe anywhere in the name counts.
     */
    private static boolean is32Bit(final String link) {
        return link.indexOf("32bit") >= 0;
    }

    private static boolean is64Bit(final String link) {
        return link.indexOf("64bit") >= 0;
    }

    private static boolean isWin(final String link) {
        return link.indexOf(".exe") >= 0;
    }

    private static boolean isLin(final String link) {
        return link.indexOf(".bin") >= 0;
    }

    /**
     * Plain bean whose getters expose the link, display name and platform label to the JSP through
     * the request attributes.
     */
    public static class FileItem {

        private String link;
        private String name;
        private String platform;

        public String getName() {
            return name;
        }

        public String getLink() {
            return link;
        }

        public String getPlatform() {
            return platform;
        }

        public void setLink(final String link) {
            this.link = link;
        }

        public void setName(final String name) {
            this.name = name;
        }

        public void setPlatform(final String platform) {
            this.platform = platform;
        }

    }

}
