package ch.dunes.vso.sdk.impl;

import ch.dunes.vso.sdk.ssl.ISslService;

import com.vmware.o11n.security.JSSECACertsTrustManager;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class SslServiceImpl implements ISslService
{
	/**
	 * Creates a new SSL context using the specified SSL protocol, trusting the certificates
	 * handled by the JSSE CA certificates trust manager.
	 * 
	 * @see ISslService#newSslContext(String)
	 */
	public SSLContext newSslContext(String protocol) throws NoSuchAlgorithmException
	{
		// An unsupported protocol name fails here with NoSuchAlgorithmException before any trust
		// setup happens.
		SSLContext res = SSLContext.getInstance(protocol);

		try
		{
			// A null key manager array means no client certificate is offered; only server trust
			// is configured.
			res.init(null, new TrustManager[] { new JSSECACertsTrustManager() }, new SecureRandom());
		}
		catch (KeyManagementException e)
		{
			// init failure is treated as impossible for this fixed setup and turned into an
			// unchecked error, so callers see only NoSuchAlgorithmException.
			throw new AssertionError(e);
		}

		return res;
	}

	/**
	 * @see ISslService#newHostNameVerifier()
	 */
	public HostnameVerifier newHostNameVerifier()
	{
		return new PluginHostnameVerifier();
	}
}
