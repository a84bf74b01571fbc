package ch.dunes.crypto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.x509.extension.X509ExtensionUtil;

/**
 * Certificate helpers.
 */
public final class KeystoreHelper {

    private KeystoreHelper() {
    }

    /**
     * The names of a subject (or issuer) alternative name extension value, as texts.
     */
    public static Collection<String> getAlternativeName(byte[] extensionValue) throws IOException {
        Collection<String> names = new ArrayList<String>();
        // A missing extension gives an empty list, never null, so callers can iterate at once.
        if (extensionValue == null) {
            return names;
        }
        // The extension bytes are a DER OCTET STRING wrapping the GeneralNames sequence, and this
        // unwraps it. Bytes that do not parse throw IOException.
        ASN1Object value = X509ExtensionUtil.fromExtensionValue(extensionValue);
        ASN1Sequence sequence = ASN1Sequence.getInstance(value);
        for (Enumeration<?> e = sequence.getObjects(); e.hasMoreElements();) {
            GeneralName name = GeneralName.getInstance(e.nextElement());
            // Each name becomes text through its value's toString, so the kind of name (DNS,
            // email, directory) is not kept.
            names.add(name.getName().toString());
        }
        return names;
    }
}
