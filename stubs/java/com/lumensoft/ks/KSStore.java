// Stand-in replacement of the outside certificate library: com.lumensoft.ks.KSStore, the shared
// certificate-store, key and CMS code behind the KS* stand-ins (and KSICRProtocol).
package com.lumensoft.ks;

import android.content.Context;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfoBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Store layout: {@code <filesDir>/NPKI/<CA>/USER/<subject>/signCert.der} (DER X.509) and {@code signPri.key}
 * (PKCS#8 EncryptedPrivateKeyInfo, PBES2: PBKDF2-HMAC-SHA256 + AES-256-CBC, encrypted with the certificate
 * password). A certificate's path is the absolute {@code <subject>} folder. The private key may carry the
 * identity-check random R as a PrivateKeyInfo attribute ({@link #OID_RANDOM}, a BIT STRING).
 * BouncyCastle is always used through the provider instance {@link #BC}, never the name "BC".
 */
public final class KSStore {
	public static final Provider BC = new BouncyCastleProvider();
	public static final String CERT_FILE = "signCert.der", KEY_FILE = "signPri.key";
	/** Private-key attribute that holds the identity-check random R. */
	public static final ASN1ObjectIdentifier OID_RANDOM = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3");

	static File ms_filesDir = null;

	private KSStore() {
	}

	/** {@code <filesDir>/NPKI}, from ctx or from the folder libInitialize fixed; null when neither is known. */
	public static File npkiDir(Context ctx) {
		File base = ctx != null ? ctx.getFilesDir() : ms_filesDir;
		return base == null ? null : new File(base, "NPKI");
	}

	/** Certificate folders in a fixed order: CA folder name, then subject folder name. */
	public static List<File> certFolders(Context ctx) {
		List<File> out = new ArrayList<File>();
		File npki = npkiDir(ctx);
		File[] cas = npki == null ? null : npki.listFiles();
		if (cas == null)
			return out;
		Arrays.sort(cas);
		for (File ca : cas) {
			File[] users = new File(ca, "USER").listFiles();
			if (users == null)
				continue;
			Arrays.sort(users);
			for (File f : users) {
				if (new File(f, CERT_FILE).isFile())
					out.add(f);
			}
		}
		return out;
	}

	/** The folder where a certificate belongs: NPKI/<issuer O or CN>/USER/<subject DN>. */
	public static File folderFor(X509Certificate cert, Context ctx) throws IOException {
		File npki = npkiDir(ctx);
		if (npki == null)
			throw new IOException("certificate store not initialised");
		X500Name issuer = X500Name.getInstance(cert.getIssuerX500Principal().getEncoded());
		String ca = rdnValue(issuer, BCStyle.O);
		if (ca == null)
			ca = rdnValue(issuer, BCStyle.CN);
		String subject = X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()).toString();
		return new File(new File(new File(npki, safeName(ca == null ? "CA" : ca)), "USER"), safeName(subject));
	}

	/** Writes the certificate and the encrypted key into their store folder; returns the folder. */
	public static File save(byte[] certDer, byte[] encKey, Context ctx) throws IOException {
		File dir = folderFor(parseCert(certDer), ctx);
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new IOException("cannot create " + dir);
		write(new File(dir, CERT_FILE), certDer);
		write(new File(dir, KEY_FILE), encKey);
		return dir;
	}

	private static String rdnValue(X500Name name, ASN1ObjectIdentifier type) {
		org.bouncycastle.asn1.x500.RDN[] rdns = name.getRDNs(type);
		return rdns.length == 0 ? null : rdns[0].getFirst().getValue().toString();
	}

	private static String safeName(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray())
			sb.append(c < 0x20 || "/\\:*?\"<>|".indexOf(c) >= 0 ? '_' : c);
		return sb.toString();
	}

	public static X509Certificate parseCert(byte[] der) throws IOException {
		try {
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
		} catch (Exception e) {
			throw new IOException("bad certificate", e);
		}
	}

	public static X509Certificate readCert(String certPath) throws IOException {
		return parseCert(read(new File(certPath, CERT_FILE)));
	}

	public static byte[] read(File f) throws IOException {
		return Files.readAllBytes(f.toPath());
	}

	public static void write(File f, byte[] data) throws IOException {
		FileOutputStream os = new FileOutputStream(f);
		try {
			os.write(data);
		} finally {
			os.close();
		}
	}

	/** The key unlocked with pwd, or null when pwd (or the key) is wrong. */
	public static PrivateKeyInfo decryptKey(byte[] encKey, String pwd) {
		if (encKey == null || pwd == null)
			return null;
		try {
			PKCS8EncryptedPrivateKeyInfo epki = new PKCS8EncryptedPrivateKeyInfo(encKey);
			PrivateKeyInfo pki = epki.decryptPrivateKeyInfo(new JcePKCSPBEInputDecryptorProviderBuilder().setProvider(BC).build(pwd.toCharArray()));
			BouncyCastleProvider.getPrivateKey(pki);		// a wrong password rarely survives the padding; never the parse
			return pki;
		} catch (Exception e) {
			return null;
		}
	}

	/** The key file of certPath unlocked with pwd, or null. */
	public static PrivateKeyInfo readKey(String certPath, String pwd) {
		try {
			return decryptKey(read(new File(certPath, KEY_FILE)), pwd);
		} catch (IOException e) {
			return null;
		}
	}

	public static byte[] encryptKey(PrivateKeyInfo pki, String pwd) throws IOException {
		try {
			JcePKCSPBEOutputEncryptorBuilder b = new JcePKCSPBEOutputEncryptorBuilder(NISTObjectIdentifiers.id_aes256_CBC);
			b.setProvider(BC).setIterationCount(2048).setPRF(new AlgorithmIdentifier(PKCSObjectIdentifiers.id_hmacWithSHA256, DERNull.INSTANCE));
			return new PKCS8EncryptedPrivateKeyInfoBuilder(pki).build(b.build(pwd.toCharArray())).getEncoded();
		} catch (Exception e) {
			throw new IOException("key encryption failed", e);
		}
	}

	/** PrivateKeyInfo of key with R as an attribute (none when random is null). */
	public static PrivateKeyInfo keyInfo(PrivateKey key, byte[] random) throws IOException {
		PrivateKeyInfo pki = PrivateKeyInfo.getInstance(key.getEncoded());
		if (random == null)
			return pki;
		Attribute attr = new Attribute(OID_RANDOM, new DERSet(new DERBitString(random)));
		return new PrivateKeyInfo(pki.getPrivateKeyAlgorithm(), pki.parsePrivateKey(), new DERSet(attr));
	}

	/** R of the key, or null. */
	public static byte[] random(PrivateKeyInfo pki) {
		ASN1Set attrs = pki == null ? null : pki.getAttributes();
		if (attrs == null)
			return null;
		for (ASN1Encodable e : attrs) {
			Attribute a = Attribute.getInstance(e);
			if (!OID_RANDOM.equals(a.getAttrType()) || a.getAttrValues().size() == 0)
				continue;
			ASN1Encodable v = a.getAttrValues().getObjectAt(0);
			if (v instanceof ASN1BitString)
				return ((ASN1BitString) v).getOctets();
			if (v instanceof ASN1OctetString)
				return ((ASN1OctetString) v).getOctets();
		}
		return null;
	}

	/** CMS SignedData over data, SHA-256 with the key's algorithm; encapsulated and/or with the signer certificate. */
	public static byte[] sign(X509Certificate cert, PrivateKeyInfo pki, byte[] data, boolean encapsulate, boolean withCert) throws Exception {
		PrivateKey key = BouncyCastleProvider.getPrivateKey(pki);
		String alg = "RSA".equals(key.getAlgorithm()) ? "SHA256withRSA" : "SHA256withECDSA";
		ContentSigner signer = new JcaContentSignerBuilder(alg).setProvider(BC).build(key);
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider(BC).build()).build(signer, cert));
		if (withCert)
			gen.addCertificate(new JcaX509CertificateHolder(cert));
		return gen.generate(new CMSProcessableByteArray(data), encapsulate).getEncoded();
	}

	/**
	 * DN as a list of "type=value" RDNs: types as OIDs where known, values without escapes, quotes, spaces or case.
	 * Accepts the forms getSubjectDn gives and server text such as "cn=..,ou=..,o=..,c=kr".
	 */
	static List<String> normDn(String dn) {
		List<String> out = new ArrayList<String>();
		StringBuilder cur = new StringBuilder();
		boolean esc = false, quoted = false;
		for (int i = 0; i <= dn.length(); i++) {
			char c = i < dn.length() ? dn.charAt(i) : ',';
			if (esc) {
				cur.append(c);
				esc = false;
			} else if (c == '\\') {
				esc = true;
			} else if (c == '"') {
				quoted = !quoted;
			} else if ((c == ',' || c == ';') && !quoted) {
				String rdn = cur.toString().trim();
				cur.setLength(0);
				int eq = rdn.indexOf('=');
				if (eq <= 0)
					continue;
				String type = rdn.substring(0, eq).trim();
				try {
					type = BCStyle.INSTANCE.attrNameToOID(type).getId();
				} catch (Exception e) {
					type = type.toLowerCase(Locale.ROOT);
				}
				out.add(type + "=" + rdn.substring(eq + 1).replaceAll("\\s", "").toLowerCase(Locale.ROOT));
			} else {
				cur.append(c);
			}
		}
		return out;
	}

	/** Same RDNs in the same or in reversed order, ignoring case and spaces. */
	static boolean dnEquals(String a, String b) {
		if (a == null || b == null)
			return false;
		List<String> x = normDn(a), y = normDn(b);
		if (x.isEmpty() || x.size() != y.size())
			return false;
		if (x.equals(y))
			return true;
		Collections.reverse(y);
		return x.equals(y);
	}
}
