/*
 * SAX handler that collects the text of the url, administrator-username, administrator-password
 * and vc-license elements. A start tag for one of these opens a fresh buffer, characters are
 * appended while it is open, and the matching end tag stores the text in the field and closes the
 * buffer. preProcessDocument sets the defaults of empty strings and false, which remain for any
 * element the document lacks.
 */
package com.vmware.o11n.model.license;

import ch.dunes.util.xml.BasicXmlReader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 
 * A XML loader for the license.xml config file
 * 
 * 
 */
public class LicenseXmlLoader extends BasicXmlReader {
  
  /**
   * Non-null only between a tracked start tag and its end tag; text outside that span is dropped.
   */
  private StringBuffer buffer;

  public boolean vcLicense;
  public String username;
  public String password;
  public String url;

  @Override
  protected void processStartElement(String elm, Attributes att)
    throws SAXException {
    if ("url".equals(elm)) {
      startBuffer();
    } else if ("administrator-username".equals(elm)) {
      startBuffer();
    } else if ("administrator-password".equals(elm)) {
      startBuffer();
    } else if ("vc-license".equals(elm)) {
      startBuffer();
    }
  }

  @Override
  protected void processEndElement(String elm) throws SAXException {
    if ("url".equals(elm)) {
      url = endBuffer();
    } else if ("administrator-username".equals(elm)) {
      username= endBuffer();
    } else if ("administrator-password".equals(elm)) {
      password = endBuffer();
    } else if ("vc-license".equals(elm)) {
      // Only "true", in any letter case, gives true. Surrounding whitespace such as " true", or an
      // empty element, gives false.
      vcLicense = new Boolean(endBuffer());
    }
  }
  
  @Override
  protected void postProcessDocument() throws SAXException {

  }

  @Override
  protected void preProcessDocument() throws SAXException {
    this.username = "";
    this.password = "";
    this.url = "";
    this.vcLicense = false;
  }

  // /////////////////////////////////
  // PRIVATE METHODS
  // /////////////////////////////////

  private void startBuffer() {
    this.buffer = new StringBuffer();
  }

  /**
   * Returns the collected text and closes the buffer. With no open buffer it returns an empty
   * string.
   */
  private String endBuffer() {
    String ret = "";
    if (buffer != null) {
      ret = buffer.toString();
      buffer = null;
    }
    return ret;
  }

  // /////////////////////////////////
  // SAX DEFAULT HANDLERS
  // /////////////////////////////////

  @Override
  public void characters(char[] ch, int start, int length) throws SAXException {
    // SAX may deliver one element's text in several chunks, so text is appended rather than
    // assigned.
    if (this.buffer != null) {
      this.buffer.append(ch, start, length);
    }
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public boolean isVcLicense() {
    return vcLicense;
  }

  public void setVcLicense(boolean vcLicense) {
    this.vcLicense = vcLicense;
  }

}
