/*
 * Turns an X.509 certificate into rows for display. getInformationKeys gives nine localized labels
 * and getInformationValues gives nine matching strings in the same order, so callers pair them by
 * index. The values come from the subject name, the subject-alternative-name extension, the public
 * key algorithm, a hex serial, localized validity dates and an MD5 fingerprint.
 */
package ch.dunes.vso.configuration.web.commons.keystore;

import ch.dunes.crypto.KeyStoreManager;
import ch.dunes.crypto.KeystoreHelper;
import ch.dunes.util.Localizator;

import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Collection;

import org.apache.commons.lang.StringUtils;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.slf4j.LoggerFactory;

import sun.security.x509.X500Name;

@SuppressWarnings("restriction")
public class CertificateAttributeViewHelper
{
  /**
   * Resource bundle for the row labels and for the validity pattern, shared by all the static
   * methods here.
   */
  static Localizator _localizator = new Localizator(CertificateAttributeViewHelper.class.getClassLoader(),"ch/dunes/vso/configuration/web/commons/resources/Configuration");

  public static String[] getInformationKeys()
  {
    // This order must match the array built in getInformationValues, because Config_KeyStore pairs
    // labels and values by position.
    String[] keys = { _localizator.getResourceString("CN"),
                      _localizator.getResourceString("ALT"),
                      _localizator.getResourceString("O"),
                      _localizator.getResourceString("OU"),
                      _localizator.getResourceString("COUNTRY"),
                      _localizator.getResourceString("PUBLIC_KEY"),
                      _localizator.getResourceString("SERIAL_NUMBER"),
                      _localizator.getResourceString("VALIDITY"),
                      _localizator.getResourceString("MD5_FINGERPRINT") };

    return keys;
  }

  public static String[] getInformationValues(Object value)
  {
    X509Certificate cert = (X509Certificate)value;
    try
    {
      X500Name x500Name = getX500Name(cert);

      // A serial failure is kept local: the exception message becomes the serial text and the rest
      // of the row is still filled.
      StringBuilder serial = new StringBuilder();
      try
      {
        BigInteger bi = cert.getSerialNumber();

        serial.append(toHexSerial(bi));
      }
      catch (Exception e)
      {
        serial.append(e.getMessage());
      }

      String key = cert.getPublicKey().getAlgorithm();

      String start = DateFormat.getDateInstance().format(cert.getNotBefore());
      String end = DateFormat.getDateInstance().format(cert.getNotAfter());

      // VALIDITY_PATTERN receives the start date as argument 0 and the end date as argument 1.
      String validity = MessageFormat.format(_localizator.getResourceString("VALIDITY_PATTERN"), new Object[] { start, end });

      String fingerprint = KeyStoreManager.getCertFingerPrint("MD5", cert);

      String commonName = StringUtils.defaultIfEmpty(x500Name.getCommonName(), "");

      String altName = "";
      byte[] item = cert.getExtensionValue(X509Extensions.SubjectAlternativeName.getId());
      if (item != null)
      {
        Collection col = KeystoreHelper.getAlternativeName(item);
        if ((col != null) && (col.size() > 0))
        {
          // Each name is prefixed by a newline, so two names a and b give newline, a, newline, b,
          // and the text starts with a newline.
          for (Object el : col)
          {
            altName = altName + "\n" + el;
          }
        }
      }
      String organization = StringUtils.defaultIfEmpty(x500Name.getOrganization(), "");
      String organizationalUnit = StringUtils.defaultIfEmpty(x500Name.getOrganizationalUnit(), "");
      String country = StringUtils.defaultIfEmpty(x500Name.getCountry(), "");

      return new String[] { commonName, altName, organization, organizationalUnit, country, key, serial.toString(), validity, fingerprint };
    }
    catch (Exception e)
    {
      // Any other failure is logged, and the caller gets nine empty strings, so the row count
      // still matches the keys.
      LoggerFactory.getLogger(CertificateAttributeViewHelper.class).error(e.getMessage(), e);
    }
    return new String[] { "", "", "", "", "", "", "", "", "" };
  }

  /**
   * Formats only the low four bytes of the serial as space-separated hex pairs, e.g. 0x1234 gives
   * 00 00 12 34; higher bytes are not shown.
   */
  public static String toHexSerial(BigInteger serial)
  {
    StringBuilder buffer = new StringBuilder();
    BigInteger bi = serial;
    for (int i = 0; i < 4; ++i)
    {
      String xx = byte2hex(bi.byteValue());
      // The lowest byte is read first and inserted at the front, so the finished text reads most
      // significant byte first.
      buffer.insert(0, xx);
      bi = bi.shiftRight(8);
      if (i < 3)
        buffer.insert(0, " ");
    }
    return buffer.toString();
  }

  private static String byte2hex(byte value)
  {
    StringBuilder buff = new StringBuilder();
    char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    // The masks undo the byte's sign extension: 0xAB arrives as -85, 0xF0 & -85 is 0xA0, shifted
    // right by 4 gives 10 ('A'), and 0xF & -85 gives 11 ('B').
    int i = (0xF0 & value) >> 4;
    int j = 0xF & value;

    buff.append(digits[i]);
    buff.append(digits[j]);

    return buff.toString();
  }

  /**
   * Parses the subject's distinguished name; on a parse error it logs and returns null.
   */
  protected static X500Name getX500Name(X509Certificate cert)
  {
    X500Name x500Name = null;
    try {
      x500Name = new X500Name(cert.getSubjectX500Principal().getName());
    }
    catch (IOException e)
    {
      LoggerFactory.getLogger(CertificateAttributeViewHelper.class).error(e.getMessage(), e);
    }
    return x500Name;
  }
}
