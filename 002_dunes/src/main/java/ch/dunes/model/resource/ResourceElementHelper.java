package ch.dunes.model.resource;

import ch.dunes.model.IVSOFactory;
import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Finds resource categories and elements by their path ("category/sub-category/name").
 */
public class ResourceElementHelper {

    private ResourceElementHelper() {
    }

    /**
     * The category at the path, or null when a part of the path does not exist.
     */
    public static ResourceElementCategory getResourceElementCategoryForPath(String path, IVSOFactory factory) throws RemoteException,
            DunesServerException {
        if (path == null) {
            return null;
        }
        // Empty parts are skipped, so "a//b" finds the same as "a/b". An empty path or one of only
        // slashes gives null.
        String[] names = trim(path).split("/");
        List<ResourceElementCategory> level = factory.getRootResourceElementCategorys();
        ResourceElementCategory found = null;
        for (String name : names) {
            if (name.length() == 0) {
                continue;
            }
            found = null;
            for (ResourceElementCategory cat : level) {
                // The first category with this exact name wins; the comparison is case-sensitive.
                if (name.equals(cat.getName())) {
                    found = cat;
                    break;
                }
            }
            if (found == null) {
                return null;
            }
            // Sub-categories are read for every matched level, including the last, whose list is
            // then unused.
            level = factory.getResourceElementCategorys(found);
        }
        return found;
    }

    /**
     * The element at the path: the category path, then the element name after the last "/". Null
     * when it does not exist.
     */
    public static ResourceElement getResourceElementWithPath(IVSOFactory factory, String path) throws RemoteException, DunesServerException {
        if (path == null) {
            return null;
        }
        String p = trim(path);
        int slash = p.lastIndexOf('/');
        // A path without "/" has no category part and gives null: elements are found only inside a
        // category. "a/b/img.png" looks for "img.png" in "a/b".
        if (slash < 0) {
            return null;
        }
        ResourceElementCategory category = getResourceElementCategoryForPath(p.substring(0, slash), factory);
        if (category == null) {
            return null;
        }
        String name = p.substring(slash + 1);
        for (ResourceElement element : factory.getResourceElements(category)) {
            if (name.equals(element.getName())) {
                return element;
            }
        }
        return null;
    }

    private static String trim(String path) {
        String p = path.trim();
        // Leading and trailing slashes are removed, inner ones kept: " /a/b/ " becomes "a/b".
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }
}
