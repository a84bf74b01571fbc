package com.vmware.o11n.service;

import ch.dunes.model.dunes.ContentSignature;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.webview.WebViewContent;
import ch.dunes.util.DunesServerException;
import java.util.Collection;

/**
 * Management service of the stored inventory objects (see WebViewManagementServiceImpl).
 */
public interface IWebViewManagementService {

    WebView getWebViewForId(String id) throws DunesServerException;

    WebView insertWebView(WebView webView) throws DunesServerException;

    /**
     * Takes the view, its content and its version history together, where insertWebView takes only
     * the view.
     */
    WebView insertNewWebView(WebView webView, WebViewContent wvContent, VersionHistory vh) throws DunesServerException;

    /**
     * Same inputs as insertNewWebView, plus a ContentSignature.
     */
    WebView importWebView(WebView webView, WebViewContent wvContent, VersionHistory vh, ContentSignature sig) throws DunesServerException;

    /**
     * Takes the view alone. updateWebViewWithContent also takes its content.
     */
    void updateWebViewOnly(WebView webView) throws DunesServerException;

    void deleteWebView(WebView webView) throws DunesServerException;

    Collection<WebView> getAllWebViews() throws DunesServerException;

    WebView getWebViewForName(String name) throws DunesServerException;

    /**
     * Looks a view up by its URL folder rather than by id or name.
     */
    WebView getWebViewForUrlFolder(String urlFolder) throws DunesServerException;

    WebViewContent getWebViewContent(WebView webView) throws DunesServerException;

    void updateWebViewWithContent(WebView webView, WebViewContent wvContent) throws DunesServerException;
}
