// Stand-in for the automation platform's resolvable message (key plus arguments).
package com.vmware.vcac.platform.data.services.i18n;

import java.io.Serializable;

/**
 * A message key and its arguments, to be resolved in the caller's locale.
 */
public class MessageLocaleResolvable implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String msgKey;
    private final String[] arguments;

    public MessageLocaleResolvable(String msgKey) {
        this(msgKey, new String[0]);
    }

    public MessageLocaleResolvable(String msgKey, String[] arguments) {
        this.msgKey = msgKey;
        this.arguments = arguments == null ? new String[0] : arguments.clone();
    }

    public String getMsgKey() {
        return msgKey;
    }

    public String[] getArguments() {
        return arguments.clone();
    }
}
