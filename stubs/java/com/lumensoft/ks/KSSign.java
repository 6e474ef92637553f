// Stand-in replacement of the outside certificate library: com.lumensoft.ks.KSSign, the login signature
// (CMS SignedData with content and signer certificate, as KSKoscom.koscomSign).
package com.lumensoft.ks;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;

import java.nio.charset.StandardCharsets;

public class KSSign {
	/** Signs plainText (UTF-8) with cert's key; a wrong password throws KSException(-1001). */
	public static byte[] koscomSign(KSCertificate cert, String plainText, String pwd) throws KSException {
		if (cert == null || plainText == null)
			throw new KSException(-1, "no certificate or text");
		PrivateKeyInfo pki = KSStore.readKey(cert.getPath(), pwd);
		if (pki == null)
			throw new KSException(KSCertificateManager.WRONG_PASSWORD, "wrong certificate password");
		try {
			return KSStore.sign(cert.getX509(), pki, plainText.getBytes(StandardCharsets.UTF_8), true, true);
		} catch (Exception e) {
			throw new KSException(-1, "signing failed: " + e);
		}
	}
}
