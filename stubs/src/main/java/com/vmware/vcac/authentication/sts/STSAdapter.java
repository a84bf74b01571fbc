// Stand-in for the automation platform's STS adapter contract (solution, act-as, holder-of-key, delegate and renew).
package com.vmware.vcac.authentication.sts;

import com.vmware.vcac.platform.security.CertificateHandle;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.TokenSpec;

/**
 * Token operations against one STS.
 */
public interface STSAdapter {

    SamlToken acquireSolutionToken(CertificateHandle solutionCertHandle);

    SamlToken acquireActAsToken(SamlToken bearerToken, CertificateHandle solutionCertHandle);

    SamlToken renewHoKToken(SamlToken hokToken, CertificateHandle certificateHandle);

    SamlToken acquireHokToken(String subject, String password, CertificateHandle certificateHandle, TokenSpec tokenSpec);

    SamlToken acquireHokToken(String subject, String password, CertificateHandle certificateHandle);

    SamlToken acquireToken(String principal, String password);

    SamlToken acquireDelegateToken(SamlToken subjectToken, CertificateHandle solutionCertHandle, TokenSpec tokenSpec);
}
