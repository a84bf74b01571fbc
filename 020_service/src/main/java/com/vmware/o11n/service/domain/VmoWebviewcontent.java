/*
 * Stores the raw byte content of a web view together with the web view id it belongs to, and
 * converts rows to and from the WebViewContent model. toModel passes this entity's id to the model
 * constructor. fromModel copies only the web view id and the bytes, never the id.
 */
package com.vmware.o11n.service.domain;

import ch.dunes.model.webview.WebViewContent;

import com.vmware.o11n.service.ModelAware;
import com.vmware.o11n.service.domain.support.DunesName;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

@Entity
@Table(name = "vmo_webviewcontent")
@DunesName("WebViewContent")
public class VmoWebviewcontent extends AbstractVcoPersistable implements ModelAware<WebViewContent> {

    public String getWebViewId() {
        return webViewId;
    }

    public void setWebViewId(String webViewId) {
        this.webViewId = webViewId;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    @Column(name = "webviewid", length = 100)
    @NotNull
    private String webViewId;

    /**
     * The accessors store and return the array reference itself, so changes made to the array
     * after setContent show up in the entity.
     */
    @Column(name = "content")
    private byte[] content;

    @Override
    public WebViewContent toModel() {
        WebViewContent newWebViewContentData = new WebViewContent(this.getId());
        newWebViewContentData.setWebViewId(getWebViewId());
        newWebViewContentData.setContent(getContent());

        return newWebViewContentData;
    }

    @Override
    public void fromModel(WebViewContent model) {
        setWebViewId(model.getWebViewId());
        setContent(model.getContent());
    }


}
