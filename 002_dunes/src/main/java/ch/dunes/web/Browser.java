package ch.dunes.web;

import java.io.Serializable;

/**
 * The web browser of a visitor, read from its User-Agent header.
 */
public class Browser implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String userAgent;

    public Browser(String userAgent) {
        // Null becomes empty so the checks below never see null.
        this.userAgent = userAgent == null ? "" : userAgent;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public boolean isInternetExplorer() {
        // "Trident/" also catches versions that send no "MSIE" token.
        return userAgent.indexOf("MSIE") >= 0 || userAgent.indexOf("Trident/") >= 0;
    }

    public boolean isFirefox() {
        return userAgent.indexOf("Firefox/") >= 0;
    }

    public boolean isSafari() {
        // Chrome also sends "Safari/", so Chrome is excluded here.
        return userAgent.indexOf("Safari/") >= 0 && userAgent.indexOf("Chrome/") < 0;
    }

    public boolean isChrome() {
        return userAgent.indexOf("Chrome/") >= 0;
    }

    @Override
    public String toString() {
        return userAgent;
    }
}
