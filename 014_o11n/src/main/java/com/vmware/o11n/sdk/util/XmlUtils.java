/*
 * Escapes and unescapes XML entities with commons-lang, returning input unchanged when
 * StringUtil.isBlank reports it blank.
 */
package com.vmware.o11n.sdk.util;

import ch.dunes.util.StringUtil;

import org.apache.commons.lang.StringEscapeUtils;

public class XmlUtils {

    public static String xmlEscape(final String input) {
        if (StringUtil.isBlank(input)) {
            return input;
        }
        return StringEscapeUtils.escapeXml(input);
    }

    public static String xmlUnEscape(final String input) {
        if (StringUtil.isBlank(input)) {
            return input;
        }
        return StringEscapeUtils.unescapeXml(input);
    }

}
