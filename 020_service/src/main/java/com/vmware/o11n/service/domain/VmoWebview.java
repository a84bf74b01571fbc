/*
 * Maps one row of vmo_webview to and from the WebView model object. toModel builds a new WebView
 * carrying this entity's id and copies each column across, turning the two numeric columns from
 * BigDecimal into int. fromModel copies the same fields back but leaves the id untouched, so the
 * id must be set separately, for example through newInstance. Both numeric columns have to be
 * non-null before toModel runs.
 */
package com.vmware.o11n.service.domain;

import ch.dunes.model.webview.WebView;

import com.vmware.o11n.service.ModelAware;
import com.vmware.o11n.service.domain.support.DunesName;

import java.math.BigDecimal;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

@Entity
@Table(name = "vmo_webview")
@DunesName("WebView")
public class VmoWebview extends AbstractVcoIdAwarePersistable implements ModelAware<WebView> {

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getViewState() {
        return viewState;
    }

    public void setViewState(BigDecimal viewState) {
        this.viewState = viewState;
    }

    public String getObjVersion() {
        return objVersion;
    }

    public void setObjVersion(String objVersion) {
        this.objVersion = objVersion;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAllowedOperations() {
        return allowedOperations;
    }

    public void setAllowedOperations(String allowedOperations) {
        this.allowedOperations = allowedOperations;
    }

    public String getUrlFolder() {
        return urlFolder;
    }

    public void setUrlFolder(String urlFolder) {
        this.urlFolder = urlFolder;
    }

    public BigDecimal getWebViewVersion() {
        return webViewVersion;
    }

    public void setWebViewVersion(BigDecimal webViewVersion) {
        this.webViewVersion = webViewVersion;
    }

    public String getXmlLinks() {
        return xmlLinks;
    }

    public void setXmlLinks(String xmlLinks) {
        this.xmlLinks = xmlLinks;
    }

    @Column(name = "name", length = 100)
    @NotNull
    private String name;

    /**
     * One digit with no fraction, so only values from -9 to 9 fit. The model holds this value as
     * an int state.
     */
    @Column(name = "viewstate", precision = 1, scale = 0)
    @NotNull
    private BigDecimal viewState;

    @Column(name = "objversion", length = 20)
    private String objVersion;

    @Column(name = "description", length = 1024)
    private String description;

    @Column(name = "allowedoperations", length = 30)
    private String allowedOperations;

    @Column(name = "urlfolder", length = 255)
    private String urlFolder;

    /**
     * Whole-number column with no declared precision. It is converted to and from int by the model
     * mapping.
     */
    @Column(name = "webviewversion", scale = 0)
    @NotNull
    private BigDecimal webViewVersion;

    @Column(name = "xmllinks")
    private String xmlLinks;

    @Override
    public WebView toModel() {
        // The id goes to the model constructor rather than through a setter. A null viewState or
        // webViewVersion makes the intValue calls below throw NullPointerException.
        WebView newWebViewData = new WebView(getId());
        newWebViewData.setName(getName());
        // intValue drops any fraction, but with scale 0 the stored value is already whole, so a
        // stored 2 becomes state 2.
        newWebViewData.setState(getViewState().intValue());
        newWebViewData.setVersion(getObjVersion());
        newWebViewData.setDescription(getDescription());
        newWebViewData.setAllowedOperations(getAllowedOperations());
        newWebViewData.setUrlFolder(getUrlFolder());
        newWebViewData.setWebViewVersion(getWebViewVersion().intValue());
        newWebViewData.setXmlLinks(getXmlLinks());

        return newWebViewData;
    }

    @Override
    public void fromModel(WebView model) {
        setName(model.getName());
        // new BigDecimal(int) is exact, so state 2 is stored as 2 with scale 0.
        setViewState(new BigDecimal(model.getState()));
        setObjVersion(model.getVersion());
        setDescription(model.getDescription());
        setAllowedOperations(model.getAllowedOperations());
        setUrlFolder(model.getUrlFolder());
        setWebViewVersion(new BigDecimal(model.getWebViewVersion()));
        setXmlLinks(model.getXmlLinks());
    }

    /**
     * Delegates to newInstance(String) with a random UUID in its standard 36-character text form.
     */
    public static VmoWebview newInstance() {
        return newInstance(UUID.randomUUID().toString());
    }

    /**
     * Only the id is set here. All other fields stay null until they are set, for instance by
     * fromModel.
     */
    public static VmoWebview newInstance(final String id) {
        VmoWebview webview = new VmoWebview();
        webview.setId(id);
        return webview;
    }

}
