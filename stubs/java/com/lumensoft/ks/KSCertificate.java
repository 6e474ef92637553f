// Stand-in replacement of the outside certificate library: com.lumensoft.ks.KSCertificate, one user
// certificate of the NPKI-style store (see KSStore).
package com.lumensoft.ks;

import org.bouncycastle.asn1.x500.X500Name;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class KSCertificate {
	private final X509Certificate m_cert;
	private final String m_path;

	public KSCertificate(byte[] certDer, String certPath) throws IOException {
		m_cert = KSStore.parseCert(certDer);
		m_path = certPath;
	}

	X509Certificate getX509() {
		return m_cert;
	}

	/** The absolute store folder of the certificate. */
	public String getPath() {
		return m_path;
	}

	/** Subject DN in RFC 4514 text, certificate order (e.g. "C=KR,O=..,CN=.."); KSCertificateLoader matches either order. */
	public String getSubjectDn() {
		return X500Name.getInstance(m_cert.getSubjectX500Principal().getEncoded()).toString();
	}

	/** notAfter as yyyy.MM.dd, Korea time. */
	public String getExpiredTime() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy.MM.dd", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
		return f.format(m_cert.getNotAfter());
	}
}
