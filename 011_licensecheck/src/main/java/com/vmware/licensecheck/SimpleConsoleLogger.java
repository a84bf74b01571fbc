package com.vmware.licensecheck;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class provides required functions to log trace messages
 * on console.
 */
class SimpleConsoleLogger extends Logger {

   /**
    * Second-resolution timestamp with no separators, used when no pattern or a null pattern is
    * given.
    */
   private static final String DEFAULT_FORMAT = "yyyyMMdd HHmmss";
   private static DateFormat DATE_FORMAT;
   private final String name;

   /**
    * Creates an SimpleConsoleLogger instance with given class and the default date and time format
    * @param clazz class
    */
   public SimpleConsoleLogger(Class<?> clazz) {
      this.name = clazz.getName();
      // Replaces the shared format for all existing loggers, not just this one.
      DATE_FORMAT = new SimpleDateFormat(DEFAULT_FORMAT);
   }

   /**
    * Creates an SimpleConsoleLogger instance with given class and date and time format
    * @param clazz class
    * @param dateTimeFormat date and time format, or null for the default format
    */
   public SimpleConsoleLogger(Class<?> clazz, String dateTimeFormat) {
      this.name = clazz.getName();
      if (dateTimeFormat != null) {
         // Throws IllegalArgumentException for an invalid pattern, before the shared format is
         // replaced.
         SimpleConsoleLogger.DATE_FORMAT = new SimpleDateFormat(dateTimeFormat);
      }
      else {
         SimpleConsoleLogger.DATE_FORMAT = new SimpleDateFormat(DEFAULT_FORMAT);
      }
   }

   /**
    * Prints trace messages if TRACE level is output
    */
   @Override
   public void trace(Object... messages) {
      if (isOutputLevel(Level.TRACE)) {
         System.out.println(formatMessage(messages, "T"));
      }
   }

   /**
    * Prints debug messages if DEBUG level is output
    */
   @Override
   public void debug(Object... messages) {
      if (isOutputLevel(Level.DEBUG)) {
         System.out.println(formatMessage(messages, "D"));
      }
   }

   /**
    * Prints info messages if INFO level is output
    */
   @Override
   public void info(Object... messages) {
      if (isOutputLevel(Level.INFO)) {
         System.out.println(formatMessage(messages, "I"));
      }
   }

   /**
    * Prints warning messages if WARN level is output
    */
   @Override
   public void warn(Object... messages) {
      if (isOutputLevel(Level.WARN)) {
         System.out.println(formatMessage(messages, "W"));
      }
   }

   /**
    * Prints error messages if ERROR level is output
    */
   @Override
   public void error(Object... messages) {
      if (isOutputLevel(Level.ERROR)) {
         // ERROR and FATAL go to System.err while lower levels go to System.out, so the two
         // streams may interleave out of order.
         System.err.println(formatMessage(messages, "E"));
      }
   }

   /**
    * Prints fatal messages if FATAL level is output
    */
   @Override
   public void fatal(Object... messages) {
      if (isOutputLevel(Level.FATAL)) {
         System.err.println(formatMessage(messages, "F"));
      }
   }

   /**
    * Formats a variable list of objects into log format
    * @param messages the message is an array of Objects
    * @param type the type of message is a string
    * @return The string value of message is returned.
    */
   private String formatMessage(Object[] messages, String type) {
      StringBuilder sb = new StringBuilder();
      DateFormat dateFormat = DATE_FORMAT;
      String timestamp;
      synchronized (dateFormat) {
         timestamp = dateFormat.format(new Date());
      }
      sb.append(timestamp).append(' ').append(type)
            .append(' ').append(name).append(' ').append(Thread.currentThread().toString());
      // Each message object is followed by " | " and its string value, with a null element shown
      // as "null"; an empty array yields only the header.
      for (Object obj : messages)
         sb.append(" | ").append(String.valueOf(obj));

      return sb.toString();
   }
}
