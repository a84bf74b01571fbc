package ch.dunes.vso.web;

import ch.dunes.model.StringRepresentation;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.SecureStringConvertor;
import ch.dunes.model.type.UnsupportedTypeException;

import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers for dates, for checking time fields and for converting webservice parameter
 * strings.
 */
public class UtilDate
{
  private static final Logger	log				= LoggerFactory.getLogger(UtilDate.class);

  /**
   * One week measured in seconds, which is 604800.
   */
  public static final int			ONE_WEEK	= 60 * 60 * 24 * 7;

  /**
   * Transform a Date object to a Calendar object.
   * 
   * @param d
   *          The Date object to transform.
   * @return The Calendar containing the same value as the Date object.
   */
  public static Calendar Convert(Date d)
  {
    Calendar c = Calendar.getInstance();
    c.setTime(d);
    return c;
  }

  /**
   * Transform a Calendar object to a Date object.
   * 
   * @param c
   *          The Calendar object to transform.
   * @return The Date containing the same value as the Calendar object.
   */
  public static Date Convert(Calendar c)
  {
    Date d = c.getTime();
    return d;
  }

  /**
   * Add leading "0" if string has only 1 digit.
   * 
   * @param number
   *          The integer to convert
   * @return String of the integer expresses with 2 digits.
   */
  public static String to2digits(int number)
  {
    String n = Integer.toString(number);
    if (n.length() == 1)
    {
      return "0" + n;
    }
    else
    {
      return n;
    }
  }

  /**
   * Verify if the time unit is a correct hour value.
   */
  public static boolean isHour(String value)
  {
    try
    {
      int s = Integer.parseInt(value);
      // The upper bound 24 is accepted, as is 60 in isSecondOrMinute.
      if (s < 0 || s > 24)
      {
        return false;
      }
      return true;
    }
    catch (Exception e)
    {
    }
    return false;
  }

  /**
   * Verify if the time unit is a correct second or minute value.
   */
  public static boolean isSecondOrMinute(String value)
  {
    try
    {
      int s = Integer.parseInt(value);
      if (s < 0 || s > 60)
      {
        return false;
      }
      return true;
    }
    catch (Exception e)
    {
    }
    return false;
  }

  /**
   * Indicate if the value given is a number.
   * 
   * @param value
   *          the value to test
   * @return true if the value is a number.
   */
  public static boolean isNumber(String value)
  {
    try
    {
      // Any text Float can parse counts as a number, including "NaN", "Infinity" and "1e3".
      Float.parseFloat(value);
      return true;
    }
    catch (Exception e)
    {
    }
    return false;
  }

  /**
   * Verify if the time unit is a correct day value.
   */
  public static boolean isDay(String value)
  {
    try
    {
      int s = Integer.parseInt(value);
      // Only the range 1 to 31 is checked; the value is not checked against any particular month.
      if (s < 1 || s > 31)
      {
        return false;
      }
      return true;
    }
    catch (Exception e)
    {
    }
    return false;
  }

  /**
   * Convert a String to the correct java type (Integer, Long, etc.), matching
   * to the correct webservice type.
   * 
   * @param value
   *          The value to convert (as String)
   * @param isArray
   *          True if array.
   * @param type
   *          The type of the value. ("string", "int", etc.)
   * @return The object containing the value, with the correct type.
   */
  public static Object convert(String value, boolean isArray, String type, VSOFactoryClient factory)
  {
    Object o = null;

    // While converting SecureStrings, we need to retrieve decoded value.
    if (type.equalsIgnoreCase("SecureString") && value != null)
    {
      StringBuffer buffer = new StringBuffer();
      new SecureStringConvertor().toString(buffer, value, null);
      value = buffer.toString();
    }

    if (type.equalsIgnoreCase("Date"))
    {
      // Date values are expected as epoch milliseconds; a null or non-numeric value throws
      // NumberFormatException here.
      o = new Date(Long.parseLong(value));
    }
    else
    {
      StringRepresentation sr = StringRepresentation.getFromUrlParameterOrStringValue(type, value, factory);
      // A conversion failure is logged and null is returned, so callers must handle a null result.
      try
      {
        o = sr.fetchObjectValue(factory, new ConvertorContext(ConvertorContext.Mode.Remote));
      }
      catch (UnsupportedTypeException e)
      {
        log.error("Unsupported error when trying to convert string to '" + type + "' value. (value=" + value + ")", e);
      }
      catch (ConvertorException e)
      {
        log.error("Error when trying to convert string to '" + type + "' value (value=" + value + ")", e);
      }
    }

    return o;
  }

}
