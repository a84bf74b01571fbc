// Stand-in for the sign-on token client: a token issued by the token service.
package com.vmware.vim.sso.client;

import com.vmware.vim.sso.PrincipalId;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

/**
 * A token: who it names, its groups, when it is valid, how it may be delegated and renewed, and
 * its XML form.
 */
public interface SamlToken {

    String getId();

    PrincipalId getSubject();

    SubjectNameId getSubjectNameId();

    List<PrincipalId> getGroupList();

    Date getStartTime();

    Date getExpirationTime();

    boolean isDelegable();

    boolean isRenewable();

    /**
     * True when the subject is a solution user.
     */
    boolean isSolution();

    List<TokenDelegate> getDelegationChain();

    ConfirmationType getConfirmationType();

    /**
     * The certificate whose key proves a holder-of-key token; null for bearer tokens.
     */
    X509Certificate getConfirmationCertificate();

    String toXml();

    /**
     * One step of delegation: who the token was delegated to and when.
     */
    interface TokenDelegate {

        PrincipalId getSubject();

        Date getDelegationDate();
    }

    /**
     * The subject name as written in the token.
     */
    final class SubjectNameId {

        private final String _value;
        private final String _format;

        public SubjectNameId(String value, String format) {
            _value = value;
            _format = format;
        }

        public String getValue() {
            return _value;
        }

        public String getFormat() {
            return _format;
        }
    }
}
