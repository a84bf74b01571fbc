package ch.dunes.model.ar;

import ch.dunes.model.IVSOFactory;
import ch.dunes.model.ModelObjectHandle;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.workflow.WorkflowInput;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks of the current user's rights on objects (through the factory the object came from), and the
 * pass-through rights granted to the current thread by {@link AccessRightsTemplate}.
 */
public final class AccessRightsHelper {
    private static final Logger log = LoggerFactory.getLogger(AccessRightsHelper.class);

    public static final char RIGHT_VIEW = 'r';
    public static final char RIGHT_EXECUTE = 'x';
    public static final char RIGHT_INSPECT = 'i';
    public static final char RIGHT_EDIT = 'c';
    public static final char RIGHT_ADMIN = 'a';

    /**
     * Any order and repeats are accepted, and an empty text matches too; "rxr" is valid, "rw" is
     * not.
     */
    private static final Pattern VALID_RIGHTS = Pattern.compile("(r|x|i|c|a)*");

    /**
     * Each thread gets its own stack of grants, newest first; nested templates push onto it.
     */
    private static final ThreadLocal<Deque<AccessRights>> PASSTHROUGH = new ThreadLocal<Deque<AccessRights>>() {
        @Override
        protected Deque<AccessRights> initialValue() {
            return new ArrayDeque<AccessRights>();
        }
    };

    private AccessRightsHelper() {
    }

    public static boolean canExecute(IAccessRightsOwner owner) {
        return hasRight(owner, RIGHT_EXECUTE);
    }

    public static boolean canEdit(IAccessRightsOwner owner) {
        return hasRight(owner, RIGHT_EDIT);
    }

    public static boolean canAdmin(IAccessRightsOwner owner) {
        return hasRight(owner, RIGHT_ADMIN);
    }

    /**
     * True when the user of the factory may answer the user interaction.
     */
    public static boolean canAnswer(WorkflowInput workflowInput, IVSOFactory factory) {
        // Missing input or factory means the user cannot answer.
        if (workflowInput == null || factory == null) {
            return false;
        }
        try {
            return factory.canAnswer(factory.getVSOUser(), workflowInput);
        } catch (Exception e) {
            log.warn("Unable to check answer rights on '" + workflowInput.getId() + "' : " + e.getMessage());
            return false;
        }
    }

    /**
     * True when the text is made only of right letters (r, x, i, c, a).
     */
    public static boolean isValidAccessRights(String rights) {
        return rights != null && VALID_RIGHTS.matcher(rights).matches();
    }

    /**
     * True when the current thread was granted all the given rights on the object (or on every object).
     */
    public static boolean hasPassthroughRights(ModelObjectHandle handle, char[] rights) {
        // A grant with no owner id applies to every object; a null handle only matches such
        // grants. Grants are not combined: one of them must hold all the asked rights.
        for (AccessRights granted : PASSTHROUGH.get()) {
            boolean applies = granted.getOwnerId() == null
                    || (handle != null && granted.getOwnerId().equals(handle.getId()));
            if (applies && granted.hasRights(rights)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each push needs one matching pop on the same thread.
     */
    static void pushPassthroughRights(AccessRights rights) {
        PASSTHROUGH.get().push(rights);
    }

    static void popPassthroughRights() {
        Deque<AccessRights> stack = PASSTHROUGH.get();
        if (!stack.isEmpty()) {
            stack.pop();
        }
        // Dropping the empty stack leaves nothing behind on pooled threads; a pop with nothing
        // pushed does nothing.
        if (stack.isEmpty()) {
            PASSTHROUGH.remove();
        }
    }

    private static boolean hasRight(IAccessRightsOwner owner, char right) {
        if (owner == null) {
            return false;
        }
        // Pass-through grants are checked first, so they hold even for objects without a factory.
        if (hasPassthroughRights(owner.getObjectHandle(), new char[] { right })) {
            return true;
        }
        Object objectFactory = owner instanceof DunesObject ? ((DunesObject) owner).getFactory() : null;
        if (!(objectFactory instanceof IVSOFactory)) {
            log.debug("No factory to check rights '" + right + "' on " + owner.getObjectHandle());
            return false;
        }
        IVSOFactory factory = (IVSOFactory) objectFactory;
        // A failing rights check counts as no right.
        try {
            return factory.hasAccessRights(owner, factory.getVSOUser(), right);
        } catch (Exception e) {
            log.warn("Unable to check rights '" + right + "' on " + owner.getObjectHandle() + " : " + e.getMessage());
            return false;
        }
    }
}
