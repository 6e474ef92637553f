// Stand-in replacement of the outside certificate library: com.lumensoft.ks.KSCmp, certificate issue and
// renewal with a CA over a small protocol of its own (below); results go into the NPKI-style store (KSStore).
package com.lumensoft.ks;

import android.content.Context;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * CA protocol (stand-in CA server side: answer one request per TCP connection, then close).
 * <p>Every message is a {@link KSWire} frame: [int32 BE length][fields], field = [uint16 BE name length][name]
 * [int32 BE value length][value]; text is UTF-8. The client connects to the caller's host and port; connect and read
 * timeouts are the caller's timeoutSec seconds. It sends one request, reads one reply and closes.
 * <p><b>ISSUE</b> request: OP="ISSUE", REFNUM (text, the CA's reference number), AUTHCODE (text, the authorisation
 * code), CSR (DER PKCS#10, SHA256withRSA, a new RSA key of keyBytes*8 bits, at least 2048; its subject "CN=&lt;REFNUM&gt;" is a
 * placeholder: the CA chooses the subject DN it registered for REFNUM), RANDOM (20 bytes: the identity-check random
 * R; a CA that knows the holder's resident number may put VID = SHA-256(SHA-256(idn || R)) as an OCTET STRING in an
 * otherName of subjectAltName, see KSCertificateManager.userVerify). Reply on success: CODE="CMP200", MESSAGE,
 * CERT (DER X.509 for the CSR's public key).
 * <p><b>UPDATE</b> request: OP="UPDATE", CERT (the current certificate, DER), CSR (DER PKCS#10 whose subject is the
 * current subject, new key), SIGNATURE (CMS SignedData with the CSR's DER as encapsulated content and the current
 * certificate, signed with the current key: proof of possession), RANDOM (R of the current key). Reply on success:
 * CODE="CMP201", MESSAGE, CERT (DER, same subject DN, the CSR's key).
 * <p>Any other CODE is a failure and MESSAGE says why (the CA's own codes). Codes made by this client:
 * CMP900 network failure, CMP901 wrong password, CMP902 unusable reply, CMP903 store failure, CMP904 bad arguments.
 * The new key is kept encrypted with the caller's password (with R as an attribute) next to the certificate.
 */
public class KSCmp {
	public byte[] cert = null;
	public String certPath = null;

	public KSCmp() {
	}

	/** The encrypted private key file of certPath, or null. */
	public byte[] getKeyFromLocal(String certPath) {
		try {
			return KSStore.read(new File(certPath, KSStore.KEY_FILE));
		} catch (Exception e) {
			return null;
		}
	}

	public Hashtable<String, Object> issue(String refNum, String authCode, String pwd, String caHost, int caPort, int timeoutSec, int keyBytes, Context ctx) {
		if (refNum == null || authCode == null || pwd == null || caHost == null)
			return result("CMP904", "missing reference number, authorisation code, password or CA address");
		try {
			KeyPair kp = newKey(keyBytes);
			byte[] random = new byte[20];
			new SecureRandom().nextBytes(random);
			Map<String, byte[]> req = new LinkedHashMap<String, byte[]>();
			req.put("OP", KSWire.text("ISSUE"));
			req.put("REFNUM", KSWire.text(refNum));
			req.put("AUTHCODE", KSWire.text(authCode));
			req.put("CSR", csr(new X500Name("CN=" + refNum.replaceAll("[,+=\"\\\\<>;#]", "")), kp));
			req.put("RANDOM", random);
			return finish(call(caHost, caPort, timeoutSec, req), "CMP200", kp, random, pwd, null, ctx);
		} catch (Exception e) {
			return result("CMP900", "CA request failed: " + e.getMessage());
		}
	}

	public Hashtable<String, Object> update(String certPath, String pwd, String caHost, int caPort, int timeoutSec, int keyBytes, Context ctx) {
		if (certPath == null || pwd == null || caHost == null)
			return result("CMP904", "missing certificate, password or CA address");
		PrivateKeyInfo old = KSStore.readKey(certPath, pwd);
		if (old == null)
			return result("CMP901", "wrong certificate password");
		try {
			X509Certificate current = KSStore.readCert(certPath);
			KeyPair kp = newKey(keyBytes);
			byte[] random = KSStore.random(old);
			if (random == null) {
				random = new byte[20];
				new SecureRandom().nextBytes(random);
			}
			byte[] csr = csr(X500Name.getInstance(current.getSubjectX500Principal().getEncoded()), kp);
			Map<String, byte[]> req = new LinkedHashMap<String, byte[]>();
			req.put("OP", KSWire.text("UPDATE"));
			req.put("CERT", current.getEncoded());
			req.put("CSR", csr);
			req.put("SIGNATURE", KSStore.sign(current, old, csr, true, true));
			req.put("RANDOM", random);
			return finish(call(caHost, caPort, timeoutSec, req), "CMP201", kp, random, pwd, certPath, ctx);
		} catch (Exception e) {
			return result("CMP900", "CA request failed: " + e.getMessage());
		}
	}

	private Hashtable<String, Object> finish(Hashtable<String, byte[]> reply, String okCode, KeyPair kp, byte[] random, String pwd, String intoPath, Context ctx) {
		String code = KSWire.text(reply.get("CODE"));
		String msg = reply.containsKey("MESSAGE") ? KSWire.text(reply.get("MESSAGE")) : "";
		if (code == null)
			return result("CMP902", "reply without CODE");
		if (!okCode.equals(code))
			return result(code, msg);
		byte[] der = reply.get("CERT");
		byte[] encKey;
		try {
			X509Certificate c = KSStore.parseCert(der);
			if (!Arrays.equals(c.getPublicKey().getEncoded(), kp.getPublic().getEncoded()))
				return result("CMP902", "certificate is not for the new key");
			encKey = KSStore.encryptKey(KSStore.keyInfo(kp.getPrivate(), random), pwd);
		} catch (Exception e) {
			return result("CMP902", "unusable certificate: " + e.getMessage());
		}
		try {
			File dir;
			if (intoPath == null) {
				dir = KSStore.save(der, encKey, ctx);
			} else {
				dir = new File(intoPath);
				KSStore.write(new File(dir, KSStore.CERT_FILE), der);
				KSStore.write(new File(dir, KSStore.KEY_FILE), encKey);
			}
			cert = der;
			certPath = dir.getAbsolutePath();
		} catch (Exception e) {
			return result("CMP903", "saving the certificate failed: " + e.getMessage());
		}
		return result(code, msg);
	}

	private static KeyPair newKey(int keyBytes) throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", KSStore.BC);
		g.initialize(Math.max(keyBytes * 8, 2048));
		return g.generateKeyPair();
	}

	private static byte[] csr(X500Name subject, KeyPair kp) throws Exception {
		return new JcaPKCS10CertificationRequestBuilder(subject, kp.getPublic())
				.build(new org.bouncycastle.operator.jcajce.JcaContentSignerBuilder("SHA256withRSA").setProvider(KSStore.BC).build(kp.getPrivate()))
				.getEncoded();
	}

	private static Hashtable<String, byte[]> call(String host, int port, int timeoutSec, Map<String, byte[]> req) throws Exception {
		int timeout = (timeoutSec > 0 ? timeoutSec : 300) * 1000;
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(host, port), timeout);
			s.setSoTimeout(timeout);
			KSWire.write(s.getOutputStream(), req);
			return KSWire.read(s.getInputStream());
		} finally {
			s.close();
		}
	}

	private static Hashtable<String, Object> result(String code, String message) {
		Hashtable<String, Object> r = new Hashtable<String, Object>();
		r.put("CODE", code);
		r.put("MESSAGE", message == null ? "" : message);
		return r;
	}
}
