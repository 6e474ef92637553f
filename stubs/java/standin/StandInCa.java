// Stand-in replacement of the outside certificate authority (CA) server: issues and renews user certificates for
// the ISSUE and UPDATE requests of the CA protocol that the stand-in com.lumensoft.ks.KSCmp documents
// (CertManager ReqCertFileNew, ReqCertFileUpdate), with BouncyCastle.
package standin;

import com.lumensoft.ks.KSWire;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Listens on 127.0.0.1 only; one KSWire request per connection. Its data is a registration file (UTF-8, one line
 * per pending issuance, fields split on '|', '#' lines skipped): reference number | authorisation code | subject
 * DN of the certificate | resident number (blank: none). ISSUE checks the pair, the CSR's self-signature and an RSA
 * key of at least 2048 bits, and signs a certificate for the CSR's key with the registered DN, valid
 * {@link #VALID_DAYS} days; each reference number issues once. UPDATE renews a certificate this CA issued and that
 * has not expired or been renewed already: the CMS proof of possession must verify with that certificate and hold
 * the CSR, whose subject must be the certificate's; the new certificate keeps the DN. When the resident number is
 * known and RANDOM is sent, subjectAltName carries otherName {@link #OID_VID} = VID, SHA-256(SHA-256(idn || R)),
 * which KSCertificateManager.userVerify checks. The CA key is made at start-up and kept in memory only.
 * Failure codes: CMP400 bad request, CMP401 unknown reference number or wrong authorisation code, CMP402 bad CSR
 * or proof of possession, CMP403 certificate not issued by this CA, CMP409 already issued or renewed, CMP410
 * certificate expired, CMP500 CA failure.
 */
public final class StandInCa {
	public static final int DEFAULT_PORT = 4099, VALID_DAYS = 365;
	public static final ASN1ObjectIdentifier OID_VID = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1");
	private static final BouncyCastleProvider BC = new BouncyCastleProvider();

	private static final class Registration {
		final String authCode, dn, residentNo;

		Registration(String[] f) {
			authCode = f[1];
			dn = f[2];
			residentNo = f.length > 3 ? f[3] : "";
		}
	}

	private final Map<String, Registration> m_registrations = new LinkedHashMap<String, Registration>();
	private final Set<String> m_issued = new HashSet<String>();
	private final Set<BigInteger> m_renewed = new HashSet<BigInteger>();
	private final SecureRandom m_random = new SecureRandom();
	private final KeyPair m_caKey;
	private final X509CertificateHolder m_caCert;
	private ServerSocket m_server = null;

	/** Reads the registrations (e.g. stubs/data/ca/registrations.txt) and makes the CA key and certificate. */
	public StandInCa(File registrations) throws Exception {
		for (String line : Files.readAllLines(registrations.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.trim().startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			if (f.length < 3)
				throw new IOException(registrations + ": reference number | code | DN expected: " + line);
			for (int i = 0; i < f.length; i++)
				f[i] = f[i].trim();
			m_registrations.put(f[0], new Registration(f));
		}
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", BC);
		g.initialize(2048);
		m_caKey = g.generateKeyPair();
		X500Name name = new X500Name("CN=StandIn Root CA,O=StandIn CA,C=KR");
		long now = System.currentTimeMillis();
		m_caCert = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(now - 86400000L),
				new Date(now + 10L * 365 * 86400000L), name, m_caKey.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").setProvider(BC).build(m_caKey.getPrivate()));
	}

	/** Starts listening on 127.0.0.1:port (0 = any free port); returns the port. */
	public synchronized int start(int port) throws IOException {
		m_server = Listener.listen(port, "StandInCa", this::serve);
		return m_server.getLocalPort();
	}

	public synchronized void stop() {
		Listener.close(m_server);
		m_server = null;
	}

	private void serve(Socket s) {
		try {
			s.setSoTimeout(30000);
			Hashtable<String, byte[]> req = KSWire.read(s.getInputStream());
			Map<String, byte[]> r;
			try {
				r = answer(req);
			} catch (Exception e) {
				r = reply("CMP500", "CA failure: " + e.getMessage(), null);
			}
			KSWire.write(s.getOutputStream(), r);
		} catch (IOException e) {
			// the client went away
		}
	}

	private Map<String, byte[]> answer(Hashtable<String, byte[]> req) throws Exception {
		String op = KSWire.text(req.get("OP"));
		byte[] csrDer = req.get("CSR");
		if (csrDer == null || !("ISSUE".equals(op) || "UPDATE".equals(op)))
			return reply("CMP400", "unknown operation or no CSR", null);
		PKCS10CertificationRequest csr;
		try {
			csr = new PKCS10CertificationRequest(csrDer);
		} catch (Exception e) {
			return reply("CMP402", "unreadable CSR", null);
		}
		PublicKey key = new JcaPKCS10CertificationRequest(csr).setProvider(BC).getPublicKey();
		if (!csr.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC).build(key))
				|| !(key instanceof RSAPublicKey) || ((RSAPublicKey) key).getModulus().bitLength() < 2048)
			return reply("CMP402", "CSR signature or key unacceptable", null);
		return "ISSUE".equals(op) ? issue(req, key) : update(req, csr, key);
	}

	private Map<String, byte[]> issue(Hashtable<String, byte[]> req, PublicKey key) throws Exception {
		String refNum = KSWire.text(req.get("REFNUM")), authCode = KSWire.text(req.get("AUTHCODE"));
		Registration reg = refNum == null ? null : m_registrations.get(refNum.trim());
		if (reg == null || authCode == null || !reg.authCode.equals(authCode.trim()))
			return reply("CMP401", "unknown reference number or wrong authorisation code", null);
		synchronized (this) {
			if (!m_issued.add(refNum.trim()))
				return reply("CMP409", "a certificate was already issued for this reference number", null);
		}
		return reply("CMP200", "certificate issued", certify(new X500Name(reg.dn), key, reg.residentNo, req.get("RANDOM")));
	}

	private Map<String, byte[]> update(Hashtable<String, byte[]> req, PKCS10CertificationRequest csr, PublicKey key) throws Exception {
		X509CertificateHolder current;
		try {
			current = new X509CertificateHolder(req.get("CERT"));
		} catch (Exception e) {
			return reply("CMP400", "no or unreadable certificate", null);
		}
		if (!current.getIssuer().equals(m_caCert.getSubject())
				|| !current.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC).build(m_caKey.getPublic())))
			return reply("CMP403", "certificate not issued by this CA", null);
		if (!current.isValidOn(new Date()))
			return reply("CMP410", "certificate expired", null);
		if (!csr.getSubject().equals(current.getSubject()) || !provesPossession(req.get("SIGNATURE"), current, req.get("CSR")))
			return reply("CMP402", "proof of possession failed", null);
		synchronized (this) {
			if (!m_renewed.add(current.getSerialNumber()))
				return reply("CMP409", "certificate already renewed", null);
		}
		String residentNo = "";
		for (Registration r : m_registrations.values()) {
			if (new X500Name(r.dn).equals(current.getSubject()))
				residentNo = r.residentNo;
		}
		return reply("CMP201", "certificate renewed", certify(current.getSubject(), key, residentNo, req.get("RANDOM")));
	}

	/** The CMS SignedData encapsulates exactly the CSR and its signer verifies with the current certificate. */
	private static boolean provesPossession(byte[] signature, X509CertificateHolder current, byte[] csrDer) {
		try {
			CMSSignedData signed = new CMSSignedData(signature);
			if (signed.getSignedContent() == null || !Arrays.equals((byte[]) signed.getSignedContent().getContent(), csrDer))
				return false;
			for (SignerInformation si : signed.getSignerInfos().getSigners()) {
				if (!si.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(current)))
					return false;
			}
			return !signed.getSignerInfos().getSigners().isEmpty();
		} catch (Exception e) {
			return false;
		}
	}

	private byte[] certify(X500Name subject, PublicKey key, String residentNo, byte[] random) throws Exception {
		long now = System.currentTimeMillis();
		X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(m_caCert.getSubject(), new BigInteger(63, m_random).add(BigInteger.valueOf(2)),
				new Date(now - 60000L), new Date(now + VALID_DAYS * 86400000L), subject, key);
		b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
		if (residentNo != null && !residentNo.isEmpty() && random != null) {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(residentNo.getBytes(StandardCharsets.UTF_8));
			md.update(random);
			byte[] vid = MessageDigest.getInstance("SHA-256").digest(md.digest());
			DERSequence other = new DERSequence(new org.bouncycastle.asn1.ASN1Encodable[] { OID_VID, new DERTaggedObject(true, 0, new DEROctetString(vid)) });
			b.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.otherName, other)));
		}
		return b.build(new JcaContentSignerBuilder("SHA256withRSA").setProvider(BC).build(m_caKey.getPrivate())).getEncoded();
	}

	private static Map<String, byte[]> reply(String code, String message, byte[] cert) {
		Map<String, byte[]> r = new LinkedHashMap<String, byte[]>();
		r.put("CODE", KSWire.text(code));
		r.put("MESSAGE", KSWire.text(message));
		if (cert != null)
			r.put("CERT", cert);
		return r;
	}

	/** java standin.StandInCa [port [registration file]]: runs until killed (defaults 4099, stubs/data/ca/registrations.txt). */
	public static void main(String[] args) throws Exception {
		File data = new File(args.length > 1 ? args[1] : "stubs/data/ca/registrations.txt");
		int port = new StandInCa(data).start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("certificate CA on 127.0.0.1:" + port);
		Thread.currentThread().join();
	}
}
