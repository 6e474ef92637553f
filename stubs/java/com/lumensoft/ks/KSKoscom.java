// Stand-in replacement of the outside certificate library: com.lumensoft.ks.KSKoscom, brief and full
// CMS signatures with a certificate of the NPKI-style store (see KSStore).
package com.lumensoft.ks;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;

import java.security.cert.X509Certificate;

public class KSKoscom {
	/** Brief signature: detached CMS SignedData (no content, no certificates) into out. Length, or -1001 wrong password, -2 too long, -1 error. */
	public static int koscomBriefSign(byte[] out, byte[] data, String certPath, String pwd) {
		return sign(out, data, certPath, pwd, false);
	}

	/** Full signature: CMS SignedData with the content and the signer certificate into out. Length, or -1001 / -2 / -1. */
	public static int koscomSign(byte[] out, byte[] data, String certPath, String pwd) {
		return sign(out, data, certPath, pwd, true);
	}

	private static int sign(byte[] out, byte[] data, String certPath, String pwd, boolean full) {
		if (out == null || data == null || certPath == null)
			return -1;
		try {
			X509Certificate cert = KSStore.readCert(certPath);
			PrivateKeyInfo pki = KSStore.readKey(certPath, pwd);
			if (pki == null)
				return KSCertificateManager.WRONG_PASSWORD;
			byte[] sig = KSStore.sign(cert, pki, data, full, full);
			if (sig.length > out.length)
				return -2;
			System.arraycopy(sig, 0, out, 0, sig.length);
			return sig.length;
		} catch (Exception e) {
			return -1;
		}
	}

	/** DER SubjectPublicKeyInfo of the certificate in certPath. */
	public static byte[] getPubKey(String certPath) throws KSException {
		try {
			return KSStore.readCert(certPath).getPublicKey().getEncoded();
		} catch (Exception e) {
			throw new KSException(-1, "no certificate in " + certPath);
		}
	}
}
