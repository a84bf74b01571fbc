package ch.dunes.web.webview.components;

import ch.dunes.web.webview.WebviewComponent;

import org.apache.tapestry.annotations.Parameter;

/**
 * Base of the tree components (inventory tree, workflow tree): the id of the item selected in the
 * tree is given by the page.
 */
public abstract class ObjectTree extends WebviewComponent {

    /**
     * Id of the selected item, or null when nothing is selected.
     */
    @Parameter(name = "selectedItemId", required = false)
    public abstract String getSelectedItemId();
}
