// Stand-in for the SOAP core helper that writes xsd:dateTime values.
package com.vmware.vim.vmomi.core.soap.impl;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Formats calendars as xsd:dateTime in UTC with milliseconds.
 */
public final class CalendarHelper {

    private CalendarHelper() {
    }

    public static String formatXsdDateTime(Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(calendar.getTime());
    }
}
