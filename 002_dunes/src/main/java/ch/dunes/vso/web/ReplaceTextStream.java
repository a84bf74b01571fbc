/*
 * Output stream that keeps every written byte in an in-memory buffer. On flush or close it runs
 * the search and replace over that buffer and writes the result to the wrapped stream. Close does
 * this only once and then closes the wrapped stream. Flush starts a new buffer, so replacement
 * only sees the bytes written since the last flush.
 */
package ch.dunes.vso.web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletOutputStream;

public class ReplaceTextStream extends ServletOutputStream
{
  private OutputStream intStream;

  private ByteArrayOutputStream baStream;

  /**
   * Set after the first close, so later flush or close calls write nothing more.
   */
  private boolean closed = false;

  private String[] origText;

  private String[] newText;

  public ReplaceTextStream(OutputStream outStream, String[] searchText, String[] replaceText)
  {
    intStream = outStream;
    baStream = new ByteArrayOutputStream();
    origText = searchText;
    newText = replaceText;
  }

  @Override
  public void write(int i) throws IOException
  {
    baStream.write(i);
  }

  @Override
  public void close() throws IOException
  {
    if (!closed)
    {
      processStream();
      intStream.close();
      closed = true;
    }
  }

  @Override
  public void flush() throws IOException
  {
    if ((baStream.size() != 0) && (!closed))
    {
      processStream();
      // A fresh buffer keeps bytes that were already written from being rewritten and sent again.
      baStream = new ByteArrayOutputStream();
    }
  }

  public void processStream() throws IOException
  {
    intStream.write(replaceContent(baStream.toByteArray()));
    intStream.flush();
  }

  /**
   * Replaces every occurrence of each search text by its replacement text. The bytes are read as
   * ISO-8859-1, one character a byte, so text in any ASCII-based encoding passes unchanged.
   */
  public byte[] replaceContent(byte[] inBytes)
  {
    String firstPart = "";
    int endBody;

    String tpString = new String(inBytes, StandardCharsets.ISO_8859_1);
    for (int i = 0; i < origText.length; i++)
    {
      endBody = tpString.indexOf(origText[i]);
      while (endBody > -1)
      {
        firstPart = tpString.substring(0, endBody);
        tpString = firstPart + newText[i] + tpString.substring(endBody + origText[i].length());
        endBody = tpString.indexOf(origText[i], endBody + newText[i].length());
      }
    }
    return tpString.getBytes(StandardCharsets.ISO_8859_1);
  }
}
