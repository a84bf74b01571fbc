package ch.dunes.vso.sdk.api.query;

import java.io.Serializable;

/**
 * Extra instructions given with a plug-in finder call; passed unchanged from the client to the
 * plug-in.
 */
public class QuerySpec implements Serializable {

    /**
     * Kept fixed so the client and the plug-in read the same serialized form.
     */
    private static final long serialVersionUID = 1L;
}
