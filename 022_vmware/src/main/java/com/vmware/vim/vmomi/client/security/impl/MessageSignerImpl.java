package com.vmware.vim.vmomi.client.security.impl;

import com.vmware.vim.sso.client.ConfirmationType;
import com.vmware.vim.sso.client.XmlParserFactory;
import com.vmware.vim.vmomi.client.security.MessageSigner;
import com.vmware.vim.vmomi.core.exception.MessageSignException;
import com.vmware.vim.vmomi.core.security.SignInfo;
import com.vmware.vim.vmomi.core.soap.Constants;
import com.vmware.vim.vmomi.core.soap.impl.CalendarHelper;
import com.vmware.vim.vmomi.core.util.CharSequenceReader;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Implementation of the {@link MessageSigner} interface. <code>
 * MessageSignerImpl</code> is responsible for signing outbound messages in
 * compliance with the SAML, WS-Security and XML Digital Signature standards.
 *
 */
public class MessageSignerImpl
implements MessageSigner {

    private static final String SIGNATURE_METHOD =
            "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";

    // Per-thread document builder; it must be reset before each use.
    private ThreadLocal<DocumentBuilder> _documentBuilder =
        new ThreadLocal<DocumentBuilder>();

    /**
     * Builds the parser once per thread, because a DocumentBuilder must not be shared between
     * threads.
     */
    private void initDocumentBuilder() throws MessageSignException {
        if (null == _documentBuilder.get()) {
            try {
                _documentBuilder.set(XmlParserFactory.Factory
                        .createSecureXmlParserFactory().newDocumentBuilder());
            } catch (final ParserConfigurationException ex) {
                throw new MessageSignException(
                        "Failed to create secure DocumentBuilder", ex);
            }
        }
    }

    /* see MessageSigner
     */
    public void signMessage(
        final CharSequence message, final SignInfo signInfo,
            final OutputStream result) {

        initDocumentBuilder();

        try {
            // Reset before each parse so that no state is left over from the previous parse on
            // this thread.
            _documentBuilder.get().reset();
            final Document doc =
                _documentBuilder.get().parse(
                    new InputSource(new CharSequenceReader(message)));

            // If the confirmation type is not Holder of Key, we simply add
            // the SAML token with no signature or timestamp.
            final boolean shouldSign =
                ConfirmationType.HOLDER_OF_KEY
                    == signInfo.getSamlToken().getConfirmationType();

            // Ids are set on the body only when signing, so unsigned messages keep their body
            // unchanged.
            final Node security = addSecuritySkeleton(doc, shouldSign);
            // add a detached copy of SAML token to the Security element
            // Reset the document builder and import the SAML into that document
            _documentBuilder.get().reset();

            // The token is parsed in a separate document and imported, because a node from another
            // document cannot be appended directly.
            final Node samlToken =
                _documentBuilder.get().parse(
                    new InputSource(new StringReader(signInfo.getSamlToken()
                        .toXml()))).getDocumentElement();

            security.appendChild(doc.importNode(samlToken, true));

            if (shouldSign) {
                // The timestamp must exist with its id before the references below are resolved
                // during signing.
                insertTimeStamp(doc, security, signInfo
                    .getMessageValidity());

                final XMLSignatureFactory sigFac =
                    XMLSignatureFactory
                        .getInstance("DOM");

                final DigestMethod digestMethod =
                    sigFac.newDigestMethod(DigestMethod.SHA256, null);

                final List<Transform> transformations =
                    Arrays.< Transform > asList(sigFac.newTransform(
                        CanonicalizationMethod.EXCLUSIVE,
                        (TransformParameterSpec) null));

                // These fragments must match the wsu:Id values set on the timestamp and the body.
                final List<Reference> refList = Arrays
                    .<Reference> asList(sigFac.newReference("#"
                        + "wssu-timestamp", digestMethod,
                        transformations, null, null), sigFac.newReference(
                        "#" + "body",
                        digestMethod, transformations, null,
                        null));

                final CanonicalizationMethod cm =
                    sigFac.newCanonicalizationMethod(
                        CanonicalizationMethod.EXCLUSIVE,
                        (C14NMethodParameterSpec) null);

                final SignatureMethod sm =
                    sigFac.newSignatureMethod(
                        SIGNATURE_METHOD, null);

                final SignedInfo signedInfo =
                    sigFac.newSignedInfo(cm, sm, refList);

                // The signature is appended as the last child of Security, after the token and the
                // timestamp.
                final DOMSignContext dsc =
                    new DOMSignContext(signInfo.getSignerPrivateKey(),
                        security);
                // The key is identified by the SAML token id, not by a certificate.
                final KeyInfo keyInfo =
                    createKeyInfo(doc, signInfo.getSamlToken().getId());

                final XMLSignature xmlSignature =
                    sigFac.newXMLSignature(signedInfo, keyInfo);
                xmlSignature.sign(dsc);
            }

            // Writes the document, signed or not, to the output stream.
            final Transformer transformation =
                TransformerFactory.newInstance().newTransformer();
            transformation.transform(new DOMSource(doc),
                new StreamResult(result));
        } catch (final SAXException ex) {
            throw new MessageSignException(ex);
        } catch (final MarshalException ex) {
            throw new MessageSignException(ex);
        } catch (final XMLSignatureException ex) {
            throw new MessageSignException(ex);
        } catch (final TransformerConfigurationException ex) {
            throw new MessageSignException(ex);
        } catch (final TransformerFactoryConfigurationError ex) {
            throw new MessageSignException(ex);
        } catch (final TransformerException ex) {
            throw new MessageSignException(ex);
        } catch (final IOException ex) {
            throw new MessageSignException(ex);
        } catch (final NoSuchAlgorithmException ex) {
            throw new MessageSignException(ex);
        } catch (final InvalidAlgorithmParameterException ex) {
            throw new MessageSignException(ex);
        }
    }

    /*
     * Adds a Security skeleton to the given Document object.
     *
     * @param doc the document we should add the skeleton to
     * @param shouldSetIds if true, the method will set wsu:Id attributes so
     *            they can be used later for signing
     *
     * @return The added Security element.
     */
    private Node addSecuritySkeleton(final Document doc,
        final boolean shouldSetIds) {
        // check if there is a body element
        final Element body = findSingleElement(doc, Constants.BODY_QNAME);
        // Signing needs a body to reference; without signing, a missing body is allowed.
        if (shouldSetIds) {
            if (null == body) {
                throw new MessageSignException(
                    "The document specified does not contain body element!");
            }
            // assign a ws-u Id to body element
            setElementWSUId(body, "body");
        }

        // Find if there is an existing header
        Element header =
                findSingleElement(doc, Constants.HEADER_QNAME);

        if (null == header) {
            // there wasn't a header in the document -> write one
            header = createElementQName(doc, Constants.HEADER_QNAME);
            // Gives the new header the same prefix as the body. If there is no body, this line
            // throws NullPointerException.
            if (body.getPrefix() != null) {
                header.setPrefix(body.getPrefix());
            }
            // Inserts the header before the body, as SOAP requires; with a null body it is
            // appended at the end.
            doc.getDocumentElement().insertBefore(header, body);
        }

        final Element security =
            createElementQName(doc, Constants.SECURITY_QNAME);
        // declare the wsse prefix on the Security element itself so that
        // its QName is properly namespace scoped
        security.setAttributeNS(
            "http://www.w3.org/2000/xmlns/", "xmlns:wsse",
                "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd");

        return header.appendChild(security);
    }

    /*
     * Sets a wsu:Id attribute to a given element.
     *
     * @param element the element to set wsu:Id to
     * @param id the wsu:Id value
     */
    private void setElementWSUId(final Element element, final String id) {
        // add wsu id reference
        final String existingId =
                element.getAttributeNS(
                    Constants.WSU_ID_QNAME.getNamespaceURI(),
                    Constants.WSU_ID_QNAME.getLocalPart());
        // An empty result means no id is set yet; setting the same id again is allowed, but a
        // different id is rejected.
        if (!"".equals(existingId) && !id.equals(existingId)) {
            throw new MessageSignException("Error setting id to element "
                + element.getLocalName() + " - id already set to "
                + existingId);
        }

        element.setAttributeNS("http://www.w3.org/2000/xmlns/",
            "xmlns:wsu",
            "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd");

        element.setAttributeNS(Constants.WSU_ID_QNAME.getNamespaceURI(),
            Constants.WSU_ID_QNAME.getPrefix() + ":"
                + Constants.WSU_ID_QNAME.getLocalPart(), id);
        // mark the attribute as an ID so signature references can resolve it
        element.setIdAttributeNS(Constants.WSU_ID_QNAME.getNamespaceURI(),
            Constants.WSU_ID_QNAME.getLocalPart(), true);
    }

    /*
     * Creates a KeyInfo for the document so that is can be further signed. The
     * key info contains a SecurityTokenReference KeyIdentifier that references
     * the SAML token.
     *
     * @param ownerDocument the document which owns the KeyInfo
     * @param samlTokenId the SAML Id. of the token
     * @return the KeyInfo object.
     */
    private KeyInfo createKeyInfo(final Document ownerDocument,
        final String samlTokenId) {
        final KeyInfoFactory kiFactory = KeyInfoFactory.getInstance();

        final Element securityTokenRefNode =
            createElementQName(ownerDocument,
                Constants.SECURITY_TOKEN_REFERENCE_QNAME);
        // hard code token type since this is a saml token related signature
        securityTokenRefNode.setAttributeNS(
            "http://docs.oasis-open.org/wss/oasis-wss-wssecurity-secext-1.1.xsd",
            "wsse11:TokenType",
            "http://docs.oasis-open.org/wss/oasis-wss-saml-token-profile-1.1#SAMLV2.0");
        final Element keyIdentifierNode =
            createElementQName(ownerDocument,
                Constants.KEY_IDENTIFIER_QNAME);
        keyIdentifierNode.setAttribute("ValueType",
            "http://docs.oasis-open.org/wss/oasis-wss-saml-token-profile-1.1#SAMLID");
        // the key identifier holds the assertion id of the SAML token
        keyIdentifierNode.setTextContent(samlTokenId);
        securityTokenRefNode.appendChild(keyIdentifierNode);
        return kiFactory.newKeyInfo(Collections
            .singletonList(new DOMStructure(securityTokenRefNode)));
    }

    /*
     * Inserts a Timestamp element under the Security element and assigns it
     * the wsu:Id used by the signature references.
     *
     * @param doc the document being updated
     * @param security the wsse:Security header
     * @param messageValidity the interval (in seconds) after which the message
     *            expires
     */
    private void insertTimeStamp(final Document doc, final Node security,
        final int messageValidity) {
        final Element timestampNode =
            createElementQName(doc, Constants.TIMESTAMP_QNAME);
        security.appendChild(timestampNode);
        setElementWSUId(timestampNode, "wssu-timestamp");

        // create created node
        final Element createdNode =
            createElementQName(doc, Constants.TIMESTAMP_CREATED_QNAME);
        timestampNode.appendChild(createdNode);

        // create expires node
        final Element expiresNode =
            createElementQName(doc, Constants.TIMESTAMP_EXPIRES_QNAME);
        timestampNode.appendChild(expiresNode);

        // add timestamp to TS element
        final Calendar calendar =
            Calendar.getInstance(TimeZone.getTimeZone("GMT"),
                Locale.getDefault());
        createdNode.setTextContent(CalendarHelper.formatXsdDateTime(calendar));

        // The expiry is the creation time plus messageValidity seconds; for example, 10:00:00 and
        // 600 give 10:10:00 GMT.
        calendar.add(Calendar.SECOND, messageValidity);
        expiresNode.setTextContent(CalendarHelper.formatXsdDateTime(calendar));
    }

    /**
     * Creates a new XML element based on the passed qname. The method takes
     * care for scoping and prefixes.
     *
     * @param doc the document to create the element onto
     * @param element the QName of the element to create
     * @return DOM Element
     */
    private static Element createElementQName(final Document doc,
        final QName element) {
        // An empty namespace becomes null, so the element is created with no namespace.
        final String namespace =
            "".equals(element.getNamespaceURI()) ? null : element
                .getNamespaceURI();

        // if there is no prefix set for the qname, use the local part as a name
        // for the element, concat. with the prefix otherwise
        final String qName =
            null == element.getPrefix() ? element.getLocalPart() : element
                .getPrefix()
                + ":" + element.getLocalPart();

        return doc.createElementNS(namespace, qName);
    }

    /**
     * Helper method to find an element with the given QName in the given XML
     * document expecting the presence of only one of them. If no one is found,
     * null is return.
     *
     * @param doc the document to searh
     * @param name the qualified name of the elements to find
     * @return the element
     * @throws MessageSignException if more than one element was found.
     */
    private static Element findSingleElement(final Document doc,
        final QName name) {
        final NodeList nodeList =
            doc.getElementsByTagNameNS(name.getNamespaceURI(), name
                .getLocalPart());
        // More than one match is an error, so the wrong header or body is never chosen silently.
        if (nodeList.getLength() > 1) {
            throw new MessageSignException("Multiple elements of type "
                + name.toString() + " in document (but only "
                + "one expected)");
        }
        return nodeList.getLength() == 0 ? null : (Element) nodeList.item(0);
    }
}
