package com.vmware.licensecheck;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Date parsing and day arithmetic for license start and expiry dates.
 */
public class ExpirationDateHelper {

    public final static String EPOCH_DATE_FORMAT = "yyyy-MM-dd";
    public final static String EVAL_DATE_FORMAT  = "yyyy-MM-dd HH:mm:ss";
    
    private static Logger log = Logger.getLogger(ExpirationDateHelper.class);

    public static Date stringToDate(String stringDate, String format)
            throws Exception {
        // A new SimpleDateFormat is built on every call because that class must not be shared
        // between threads.
        DateFormat df = new SimpleDateFormat(format);
        return df.parse(stringDate);
    }

    public static String dateToString(Date date, String format) {
        DateFormat df = new SimpleDateFormat(format);
        return df.format(date);
    }

    public static Calendar stringToCalendar(String stringDate, String format) throws DLFException {
        Date d;

        try {
            d = stringToDate(stringDate,format);
        } catch(Exception e) {
            log.warn(e.getMessage());
            log.debug(e.getMessage(),e);
            throw new DLFException(e);
        }

        Calendar c = new GregorianCalendar();
        c.setTime(d);

        return(c);
    }

    /**
     * calcs an license start date from a given "epoch" and "issue" delay.
     */
    public static Calendar calcIssueDate(String epochString, int issue) throws DLFException {

        Calendar issueDate;
        
        // A string longer than the 10 characters of EPOCH_DATE_FORMAT is parsed with the
        // time-of-day format; anything else is parsed as a plain day.
        if (epochString.length() > EPOCH_DATE_FORMAT.length()) {
            issueDate = ExpirationDateHelper.stringToCalendar(epochString, EVAL_DATE_FORMAT);
        } else {
            issueDate = ExpirationDateHelper.stringToCalendar(epochString, EPOCH_DATE_FORMAT);
        }

        // issue is an offset in days from the epoch; a negative value moves the date earlier.
        issueDate.add(Calendar.DATE, issue);

        return(issueDate);
        
    }
        
    /**
     * calculates an arbitrary "expiration" date from a given start date, a
     * delay, and a period (in 30-day months).
     * 
     * @return 
     *   calculated expiration date, or null for a period of 0
     */
    public static Calendar getExpirationDate(String epochString, int issue, int period) throws DLFException {

        // A period of 0 means the license never expires. hasExpired treats the resulting null as
        // not expired.
        if (period == 0) {
            return(null);
        }

        Calendar d = calcIssueDate(epochString, issue);

        // each period counts as 30 days
        int daysToMutiply = 30;
        // For example, issue 10 with period 3 gives the epoch plus 10 + 90 = 100 days.
        d.add(Calendar.DATE, daysToMutiply * period);

        return (d);
    }

    /**
     * determine if a date has expired (i.e. does the date occur before today?)
     * 
     * @return boolean
     */
    public static boolean hasExpired(Calendar c) {
        
        if (c == null) {
            return(false);
        }
        
        Calendar today = new GregorianCalendar();
        
        // This compares against the current moment. A date-only expiry parsed at midnight
        // therefore counts as expired from the start of that day.
        if (c.before(today)) {
            return(true);
        }

        return(false);
        
    }
    
    /**
     * get today's date as a string in EVAL_DATE_FORMAT.
     * 
     * @return String
     */
    public static String getTodayString() {
        
        return(dateToString(new Date(), EVAL_DATE_FORMAT));
        
    }

}
