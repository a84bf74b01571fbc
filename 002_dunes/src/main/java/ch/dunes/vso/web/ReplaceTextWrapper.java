package ch.dunes.vso.web;

import java.io.IOException;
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
    // Text written through this writer stays in the PrintWriter buffer until the writer is
    // flushed, not only when the stream is closed.
    tpWriter = new PrintWriter(tpStream);
  }

  @Override
  public ServletOutputStream getOutputStream() throws IOException
  {
    return tpStream;
  }

  @Override
  public PrintWriter getWriter() throws IOException
  {
    return tpWriter;
  }
}
