package ch.dunes.web.webview.components;

import ch.dunes.web.webview.WebviewComponent;

import org.apache.tapestry.annotations.Parameter;

/**
 * Placed on a page, changes how the page behaves; the first one of a page wins. Its
 * redirectToLoginPage parameter ("enabled", "disabled" or "default") decides whether an
 * anonymous visitor is sent to the login page.
 */
public abstract class PageBehavior extends WebviewComponent {

    /**
     * When the page does not bind the parameter, its value is the literal string "default".
     */
    @Parameter(name = "redirectToLoginPage", required = false, defaultValue = "literal:default")
    public abstract String getRedirectToLoginPage();
}
