// Stand-in for the automation platform's ISO-8601 date format that writes milliseconds.
package com.vmware.vcac.platform.rest.client.support;

import java.text.FieldPosition;
import java.util.Date;

import com.fasterxml.jackson.databind.util.ISO8601DateFormat;
import com.fasterxml.jackson.databind.util.ISO8601Utils;

/**
 * ISO-8601 (UTC) dates with milliseconds, e.g. 2014-01-31T10:15:30.123Z.
 */
@SuppressWarnings("deprecation")
public class ISO8601DateFormatWithMilliseconds extends ISO8601DateFormat {

    private static final long serialVersionUID = 1L;

    public ISO8601DateFormatWithMilliseconds() {
        super();
    }

    @Override
    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
        toAppendTo.append(ISO8601Utils.format(date, true));
        return toAppendTo;
    }
}
