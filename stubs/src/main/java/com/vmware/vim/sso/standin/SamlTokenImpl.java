// Stand-in for the sign-on server (not rebuilt): the tokens issued by the in-process token service, and their XML form.
package com.vmware.vim.sso.standin;

import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.client.ConfirmationType;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.XmlParserFactory;
import com.vmware.vim.sso.client.exception.InvalidTokenException;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A token of the in-process token service. Its XML form carries a MAC made with the stand-in's
 * key, so {@link #parse(String)} accepts only tokens this process issued and nobody changed.
 */
public final class SamlTokenImpl implements SamlToken {

    static final String NS = "urn:oasis:names:tc:SAML:2.0:assertion";
    private static final String UPN_FORMAT = "http://schemas.xmlsoap.org/claims/UPN";

    private final String _id;
    private final PrincipalId _subject;
    private final List<PrincipalId> _groups;
    private final Date _startTime;
    private final Date _expirationTime;
    private final boolean _delegable;
    private final boolean _renewable;
    private final boolean _solution;
    private final List<TokenDelegate> _delegationChain;
    private final X509Certificate _confirmationCertificate;
    private final String _xml;

    SamlTokenImpl(String id, PrincipalId subject, List<PrincipalId> groups, Date startTime, Date expirationTime,
            boolean delegable, boolean renewable, boolean solution, List<TokenDelegate> delegationChain,
            X509Certificate confirmationCertificate, TokenSigner signer) {
        _id = id;
        _subject = subject;
        _groups = Collections.unmodifiableList(new ArrayList<PrincipalId>(groups));
        _startTime = new Date(startTime.getTime());
        _expirationTime = new Date(expirationTime.getTime());
        _delegable = delegable;
        _renewable = renewable;
        _solution = solution;
        _delegationChain = Collections.unmodifiableList(new ArrayList<TokenDelegate>(delegationChain));
        _confirmationCertificate = confirmationCertificate;
        String body = body();
        // The signature is a MAC string inside a saml2:Signature element, not the XML Signature
        // (ds:Signature) that SAML 2.0 assertions carry, so only parse below can check it.
        _xml = "<saml2:Assertion xmlns:saml2=\"" + NS + "\" ID=\"" + esc(_id) + "\">" + body
                + "<saml2:Signature>" + signer.sign(body) + "</saml2:Signature></saml2:Assertion>";
    }

    private SamlTokenImpl(String xml, String id, PrincipalId subject, List<PrincipalId> groups, Date start, Date end,
            boolean delegable, boolean renewable, boolean solution, List<TokenDelegate> chain, X509Certificate cert) {
        _xml = xml;
        _id = id;
        _subject = subject;
        _groups = Collections.unmodifiableList(groups);
        _startTime = start;
        _expirationTime = end;
        _delegable = delegable;
        _renewable = renewable;
        _solution = solution;
        _delegationChain = Collections.unmodifiableList(chain);
        _confirmationCertificate = cert;
    }

    private String body() {
        StringBuilder sb = new StringBuilder();
        sb.append("<saml2:Subject>").append(principal(_subject)).append("</saml2:Subject>");
        // Times are written as epoch milliseconds, and Delegable, Renewable and Solution as extra
        // attributes. SAML 2.0 writes NotBefore and NotOnOrAfter as dateTime values and defines no
        // such flags, so only parse below reads this form.
        sb.append("<saml2:Conditions NotBefore=\"").append(_startTime.getTime()).append("\" NotOnOrAfter=\"")
                .append(_expirationTime.getTime()).append("\" Delegable=\"").append(_delegable).append("\" Renewable=\"")
                .append(_renewable).append("\" Solution=\"").append(_solution).append("\"/>");
        for (PrincipalId g : _groups) {
            sb.append("<saml2:Group>").append(principal(g)).append("</saml2:Group>");
        }
        for (TokenDelegate d : _delegationChain) {
            sb.append("<saml2:Delegate Date=\"").append(d.getDelegationDate().getTime()).append("\">")
                    .append(principal(d.getSubject())).append("</saml2:Delegate>");
        }
        if (_confirmationCertificate != null) {
            try {
                sb.append("<saml2:ConfirmationCertificate>")
                        .append(java.util.Base64.getEncoder().encodeToString(_confirmationCertificate.getEncoded()))
                        .append("</saml2:ConfirmationCertificate>");
            } catch (java.security.cert.CertificateEncodingException e) {
                throw new IllegalArgumentException("Cannot encode the confirmation certificate", e);
            }
        }
        return sb.toString();
    }

    private static String principal(PrincipalId p) {
        return "<saml2:NameID Name=\"" + esc(p.getName()) + "\" Domain=\"" + esc(p.getDomain()) + "\"/>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Reads a token from its XML form; refuses any XML whose MAC does not match.
     */
    public static SamlTokenImpl parse(String xml) throws InvalidTokenException {
        if (xml == null) {
            throw new InvalidTokenException("No token");
        }
        int start = xml.indexOf("<saml2:Subject>");
        int sig = xml.indexOf("<saml2:Signature>");
        int sigEnd = xml.indexOf("</saml2:Signature>");
        if (start < 0 || sig < start || sigEnd < sig) {
            throw new InvalidTokenException("Not a token of this token service");
        }
        String body = xml.substring(start, sig);
        String mac = xml.substring(sig + "<saml2:Signature>".length(), sigEnd);
        if (!SsoStandInServer.getInstance().getSigner().verify(body, mac)) {
            throw new InvalidTokenException("Token signature does not match");
        }
        try {
            Document doc = XmlParserFactory.Factory.createSecureXmlParserFactory().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
            Element root = doc.getDocumentElement();
            Element subjectEl = (Element) root.getElementsByTagNameNS(NS, "Subject").item(0);
            PrincipalId subject = readPrincipal(subjectEl);
            Element cond = (Element) root.getElementsByTagNameNS(NS, "Conditions").item(0);
            List<PrincipalId> groups = new ArrayList<PrincipalId>();
            NodeList gl = root.getElementsByTagNameNS(NS, "Group");
            for (int i = 0; i < gl.getLength(); i++) {
                groups.add(readPrincipal((Element) gl.item(i)));
            }
            List<TokenDelegate> chain = new ArrayList<TokenDelegate>();
            NodeList dl = root.getElementsByTagNameNS(NS, "Delegate");
            for (int i = 0; i < dl.getLength(); i++) {
                Element d = (Element) dl.item(i);
                chain.add(new Delegate(readPrincipal(d), new Date(Long.parseLong(d.getAttribute("Date")))));
            }
            X509Certificate cert = null;
            NodeList cl = root.getElementsByTagNameNS(NS, "ConfirmationCertificate");
            if (cl.getLength() > 0) {
                byte[] der = java.util.Base64.getDecoder().decode(cl.item(0).getTextContent().trim());
                cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                        .generateCertificate(new ByteArrayInputStream(der));
            }
            return new SamlTokenImpl(xml, root.getAttribute("ID"), subject, groups,
                    new Date(Long.parseLong(cond.getAttribute("NotBefore"))),
                    new Date(Long.parseLong(cond.getAttribute("NotOnOrAfter"))),
                    Boolean.parseBoolean(cond.getAttribute("Delegable")),
                    Boolean.parseBoolean(cond.getAttribute("Renewable")),
                    Boolean.parseBoolean(cond.getAttribute("Solution")), chain, cert);
        } catch (Exception e) {
            throw new InvalidTokenException("Malformed token: " + e.getMessage(), e);
        }
    }

    private static PrincipalId readPrincipal(Element parent) {
        Element n = (Element) parent.getElementsByTagNameNS(NS, "NameID").item(0);
        return new PrincipalId(n.getAttribute("Name"), n.getAttribute("Domain"));
    }

    @Override
    public String getId() {
        return _id;
    }

    @Override
    public PrincipalId getSubject() {
        return _subject;
    }

    @Override
    public SubjectNameId getSubjectNameId() {
        return new SubjectNameId(_subject.getName() + "@" + _subject.getDomain(), UPN_FORMAT);
    }

    @Override
    public List<PrincipalId> getGroupList() {
        return _groups;
    }

    @Override
    public Date getStartTime() {
        return new Date(_startTime.getTime());
    }

    @Override
    public Date getExpirationTime() {
        return new Date(_expirationTime.getTime());
    }

    @Override
    public boolean isDelegable() {
        return _delegable;
    }

    @Override
    public boolean isRenewable() {
        return _renewable;
    }

    @Override
    public boolean isSolution() {
        return _solution;
    }

    @Override
    public List<TokenDelegate> getDelegationChain() {
        return _delegationChain;
    }

    @Override
    public ConfirmationType getConfirmationType() {
        return _confirmationCertificate == null ? ConfirmationType.BEARER : ConfirmationType.HOLDER_OF_KEY;
    }

    @Override
    public X509Certificate getConfirmationCertificate() {
        return _confirmationCertificate;
    }

    @Override
    public String toXml() {
        return _xml;
    }

    boolean isValidAt(long now, long toleranceMs) {
        return now + toleranceMs >= _startTime.getTime() && now - toleranceMs < _expirationTime.getTime();
    }

    @Override
    public String toString() {
        return "SamlToken [id=" + _id + ", subject=" + _subject + ", expires=" + _expirationTime + "]";
    }

    /**
     * One delegation step.
     */
    static final class Delegate implements TokenDelegate {

        private final PrincipalId _subject;
        private final Date _date;

        Delegate(PrincipalId subject, Date date) {
            _subject = subject;
            _date = new Date(date.getTime());
        }

        @Override
        public PrincipalId getSubject() {
            return _subject;
        }

        @Override
        public Date getDelegationDate() {
            return new Date(_date.getTime());
        }
    }
}
