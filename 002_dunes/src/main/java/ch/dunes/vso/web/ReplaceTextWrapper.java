package ch.dunes.vso.web;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Response wrapper that sends both getOutputStream and getWriter through one ReplaceTextStream, so
 * either output path is rewritten.
 */
public class ReplaceTextWrapper extends HttpServletResponseWrapper
{
  private PrintWriter tpWriter;

  private ReplaceTextStream tpStream;

  public ReplaceTextWrapper(ServletResponse inResp, String[] searchText, String[] replaceText) throws IOException
  {
    super((HttpServletResponse) inResp);
    // The real output stream is obtained at construction time, so the underlying response's stream
    // is taken even if the servlet never writes.
    tpStream = new ReplaceTextStream(inResp.getOutputStream(), searchText, replaceText);
  }

  @Override
  public void setContentLength(int len)
  {
    // The rewritten body length is not known in advance, so no length is declared.
  }

  public void setContentLengthLong(long len)
  {
    // The rewritten body length is not known in advance, so no length is declared.
  }

  @Override
  public ServletOutputStream getOutputStream() throws IOException
  {
    return tpStream;
  }

  @Override
  public PrintWriter getWriter() throws IOException
  {
    if (tpWriter == null)
    {
      // Text written through this writer stays in the PrintWriter buffer until the writer is
      // flushed, not only when the stream is closed.
      String encoding = getCharacterEncoding();
      tpWriter = new PrintWriter(new OutputStreamWriter(tpStream, encoding == null ? "ISO-8859-1" : encoding));
    }
    return tpWriter;
  }
}
