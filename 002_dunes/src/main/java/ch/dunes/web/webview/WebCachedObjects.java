/*
 * Keeps a non-serialized factory reference and a refresh interval of cacheDuration seconds, which
 * updateTime checks against a caller's last-call time.
 */
package ch.dunes.web.webview;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.vso.web.UtilDate;

import java.io.Serializable;
import java.util.Calendar;

public class WebCachedObjects implements Serializable {

    /**
     * Version pour la sérialisation.
     */
    private static final long serialVersionUID = 1L;

    private transient IVSOFactoryClient factory;

    public int cacheDuration = 10; // in sec

    public WebCachedObjects(IVSOFactoryClient factory) {
        super();
        this.factory = factory;
    }

    /**
     * Returns true and resets lastCall in place from the current time, via UtilDate.Convert, when
     * lastCall is older than cacheDuration seconds. With the default 10, a call 15 seconds old
     * gives true and is updated; one 5 seconds old gives false and is left unchanged.
     */
    public boolean updateTime(Calendar lastCall) {

        Calendar now = Calendar.getInstance();
        now.add(Calendar.SECOND, -cacheDuration);

        if (lastCall.before(now)) {
            lastCall.setTime(UtilDate.Convert(Calendar.getInstance()));
            return true;
        }
        return false;
    }

}
