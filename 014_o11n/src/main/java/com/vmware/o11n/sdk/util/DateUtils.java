/*
 * Converts between java.util.Date and ISO 8601 text, using per-thread formatter objects. Each
 * thread lazily gets its own XML DatatypeFactory and SimpleDateFormat. When the factory can be
 * created, both asISODate and parse use the XML dateTime form. When it cannot be created, both
 * fall back to the SimpleDateFormat pattern. parseUsingDateFormat rewrites the trailing time zone
 * into the GMT form that pattern can read.
 */
package com.vmware.o11n.sdk.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public final class DateUtils {
    /**
     * The Z pattern letter formats offsets like +0530, and when parsing it also accepts GMT+05:30,
     * which is the form parseUsingDateFormat produces.
     */
    private static final String ISO_FORMAT_STRING = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    /**
     * SimpleDateFormat is not thread-safe, so each thread lazily builds its own instance on its
     * first get.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormatTL = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat(ISO_FORMAT_STRING);
        }
    };
    
    /**
     * A null value here means no factory could be created; asISODate and parse test for null to
     * choose the SimpleDateFormat path instead.
     */
    private static final ThreadLocal<DatatypeFactory> datatypeFactoryTL = new ThreadLocal<DatatypeFactory>() {
        @Override
        protected DatatypeFactory initialValue() {
            try {
                return DatatypeFactory.newInstance();
            } catch (DatatypeConfigurationException e) {
                return null;
            }
        };
    };

    /**
     * Returns the calling thread's own instance, so any setting a caller changes on it stays in
     * effect for that thread's later calls.
     */
    public static DateFormat getDateFormat() {
        return dateFormatTL.get();
    }
    
    /**
     * With a factory, the date goes through a GregorianCalendar in the JVM default zone, and the
     * result is the XML dateTime lexical form, including that zone's offset.
     */
    public static String asISODate(Date date) {
        DatatypeFactory factory = datatypeFactoryTL.get();
        if(factory == null) {
            return getDateFormat().format(date);
        } else {
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            XMLGregorianCalendar xmlCalendar = factory.newXMLGregorianCalendar(calendar);
            return xmlCalendar.toXMLFormat();
        }
    }

    /**
     * Makes the same factory-or-fallback choice as asISODate, so text produced by asISODate on a
     * thread is read back by the matching parser.
     */
    public static Date parse(String input) throws ParseException {
        DatatypeFactory factory = datatypeFactoryTL.get();
        if(factory == null) {
            return parseUsingDateFormat(input);
        } else {
            try {
                XMLGregorianCalendar xmlCalendar = factory.newXMLGregorianCalendar(input);
                return xmlCalendar.toGregorianCalendar().getTime();
            } catch(IllegalArgumentException e) {
                // The IllegalArgumentException from XML parsing is rethrown as a ParseException
                // with offset -1 and the original as its cause, so callers handle a single checked
                // type.
                ParseException ex = new ParseException("Unparseable date: \"" + input + "\"", -1);
                ex.initCause(e);
                throw ex;
            }
        }
    }

    public static Date parseUsingDateFormat(String input) throws ParseException {
        // SimpleDateFormat does not understand ISO 8601 time zones, so they are rewritten as GMT offsets
        String source;
        try {
            if (input.endsWith("Z")) {
                // Support timezone using Z : change it to GMT-00:00 to be compatible with the java.text.SimpleDateFormat parser
                source = input.substring(0, input.length() - 1) + "GMT-00:00";
            } else {
                // The third-to-last character separates "+05:30" from "+0530". Input shorter than
                // three characters, including an empty string, throws here and becomes a
                // ParseException below. Null input fails earlier at endsWith with an uncaught
                // NullPointerException.
                boolean hasColonInTimezone = (input.charAt(input.length() - 3) == ':');
                if (hasColonInTimezone) {
                    // Support timezone with HH:MM format : prefix it with GMT
                    int timezoneLength = ("+00:00".length());
                    // With "+05:30", the prefix is everything before the last six characters, and
                    // the result ends in "GMT+05:30".
                    String s0 = input.substring(0, input.length() - timezoneLength);
                    String s1 = input.substring(input.length() - timezoneLength, input.length());
                    source = s0 + "GMT" + s1;
                } else {
                    // Support timezone with HHMM format : prefix it with GMT and insert a :
                    int timezoneLength = ("+0000".length());
                    String s0 = input.substring(0, input.length() - timezoneLength);
                    // With "+0530", s1 is "+05" and s2 is "30", which also yields "GMT+05:30".
                    String s1 = input.substring(input.length() - timezoneLength, input.length() - 2);
                    String s2 = input.substring(input.length() - 2, input.length());
                    source = s0 + "GMT" + s1 + ":" + s2;
                }
            }
        } catch(IndexOutOfBoundsException e) {
            ParseException ex = new ParseException("Unparseable date: \"" + input + "\"", -1);
            ex.initCause(e);
            throw ex;
        }
        // Everything before the rewritten zone must still match the date, time and milliseconds
        // parts of the pattern, or SimpleDateFormat throws ParseException.
        return getDateFormat().parse(source);
    }
}
