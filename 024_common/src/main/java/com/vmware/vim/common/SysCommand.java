package com.vmware.vim.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Provides a simple mechanism for running system commands
 *
 */
public class SysCommand
{
   /**
    * Runs one process with stdout and stderr merged into a buffer.
    */
   private ProcessBuilder              _command;
   private StringBuilder               _stdout;
   private HashMap<String, String>     _addEnv        = new HashMap<String, String>();
   private HashSet<String>             _removeEnv     = new HashSet<String>();

   public SysCommand(List<String> command)
   {
      // A null or empty command is rejected early, before start() would fail on it.
      if (command == null || command.size() == 0) {
         throw new IllegalArgumentException("null or empty command");
      }

      _command = new ProcessBuilder(command);
   }

   public SysCommand(String ...command)
   {
      if (command == null || command.length == 0) {
         throw new IllegalArgumentException("null or empty command");
      }

      _command = new ProcessBuilder(command);
   }

   /**
    * Set an environment variable to be used when launching the process.  These
    * changes will only affect the variable for the child process.
    *
    * @param key - environment variable name
    * @param value - value to set for the variable, or null to remove it
    */
   public void setEnvironment(String key, String value) {
      // Null removes the variable; removals are applied before additions, so a key both removed
      // and set ends up set.
      if (value == null) {
         _removeEnv.add(key);
      } else {
         _addEnv.put(key, value);
      }
   }

   /**
    * Returns the captured standard output (with standard error merged in).
    *
    * @return the output, or null if the command has not been invoked
    */
   public String getStandardOutput()
   {
      return (_stdout == null) ? null : _stdout.toString();
   }

   /**
    * Invoke the command and copy the standard output to internal buffer
    *
    * @throws IOException
    */
   public int invokeSync() throws IOException
   {
      // Merging stderr into one stream means a single read loop cannot block on a full, unread
      // error pipe.
      _command.redirectErrorStream(true);

      setProcessEnvironment();

      Process p = _command.start();
      _stdout = new StringBuilder();
      BufferedReader pout = new BufferedReader(new InputStreamReader(p
            .getInputStream()));

      char[] buf = new char[4096];
      int nchars = pout.read(buf);
      // Reads to end of stream, then waits for the process to end and returns its exit code.
      while (nchars >= 0) {
         _stdout.append(buf, 0, nchars);
         nchars = pout.read(buf);
      }

      try {
         return p.waitFor();
      } catch (InterruptedException e) {
         throw new IOException(e);
      }
   }

   private void setProcessEnvironment() {
      Map<String, String> env = _command.environment();
      for (String s : _removeEnv) {
         env.remove(s);
      }
      env.putAll(_addEnv);
   }
}
