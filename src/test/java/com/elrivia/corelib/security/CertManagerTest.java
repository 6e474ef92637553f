/*
 * Calls CertManager directly, and through RequestCertCommand, against one certificate that setUp
 * generates and stores fresh for every test. The certificate is a self-signed 1024-bit RSA
 * certificate valid for 365 days, with its key encrypted under PW. The tests cover DN lookup,
 * password checks, detached and encapsulated CMS signatures verified with BouncyCastle against
 * that certificate, the new-password rules, and the renewal-window reply. command() here is
 * synchronous: it expects the reply after a single idle of the main looper, with no waiting.
 */
package com.elrivia.corelib.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.lumensoft.icrp.KSICRProtocol;
import com.lumensoft.ks.KSCertificate;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfoBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** J2/J3/J4: the certificate store, password checks and signatures, through CertManager. */
@RunWith(RobolectricTestRunner.class)
public class CertManagerTest {
	private static final Provider BC = new BouncyCastleProvider();
	/**
	 * SERVER_DN is lower case with comma-space separators and CN first, while the stored subject
	 * is written C first. Lookups must match across these forms.
	 */
	private static final String PW = "first-pw12", SERVER_DN = "cn=Hong(홍길동)0001, ou=personal, o=TestCA, c=kr";

	private Context ctx;
	/**
	 * Kept to verify signatures against its public key and to read its notAfter date.
	 */
	private X509Certificate cert;
	private final List<String> replies = new ArrayList<String>();
	private Handler handler;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		assertTrue(CertManager.initializeLib(ctx));
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", BC);
		g.initialize(1024);
		KeyPair kp = g.generateKeyPair();
		// Used as both subject and issuer, so the certificate is self-signed.
		X500Name subject = new X500Name("C=KR,O=TestCA,OU=personal,CN=Hong(홍길동)0001");
		long now = System.currentTimeMillis();
		cert = new JcaX509CertificateConverter().setProvider(BC).getCertificate(new JcaX509v3CertificateBuilder(subject,
				BigInteger.ONE, new Date(now - 86400000L), new Date(now + 365L * 86400000L), subject, kp.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").setProvider(BC).build(kp.getPrivate())));
		// Unlike CertJobsTest.makeCert, the key gets no extra attribute before it is encrypted
		// with PW.
		byte[] key = new PKCS8EncryptedPrivateKeyInfoBuilder(PrivateKeyInfo.getInstance(kp.getPrivate().getEncoded()))
				.build(new JcePKCSPBEOutputEncryptorBuilder(NISTObjectIdentifiers.id_aes128_CBC).setProvider(BC).build(PW.toCharArray()))
				.getEncoded();
		// stored the way a certificate imported through the relay is stored
		new KSICRProtocol("127.0.0.1", 1).saveCertAndKey(cert.getEncoded(), key, ctx);
		// Same filter as CertJobsTest.replyHandler: only message 85, and the first element of its
		// ArrayList.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 85)
					replies.add((String) ((ArrayList<?>) msg.obj).get(0));
			}
		};
	}

	private String command(String cmd, String p1, String p2) {
		replies.clear();
		CertManager.RequestCertCommand(ctx, cmd, p1, p2, null, handler);
		// One idle of the main looper must be enough, so these commands must post their reply
		// without waiting on another thread.
		ShadowLooper.idleMainLooper();
		assertEquals(1, replies.size());
		return replies.get(0);
	}

	@Test
	public void findsCertificateByServerDnAndChecksPassword() {
		assertTrue(CertManager.isExistPublicCert(ctx, SERVER_DN));
		assertFalse(CertManager.isExistPublicCert(ctx, "cn=Kim(김철수)0002,ou=personal,o=TestCA,c=kr"));
		KSCertificate found = CertManager.getUserCertificate(ctx, SERVER_DN);
		// the DN the library hands to the UI finds the same certificate
		assertEquals(found.getPath(), CertManager.getUserCertificate(ctx, found.getSubjectDn()).getPath());
		assertTrue(CertManager.requestIsValidPassword(found.getPath(), PW));
		assertFalse(CertManager.requestIsValidPassword(found.getPath(), "wrong-pw12"));
	}

	@Test
	public void orderSignatureIsDetachedCmsOverTheRequestData() throws Exception {
		byte[] data = "order request data".getBytes(StandardCharsets.US_ASCII);
		// signPacketData writes the signature into this fixed-size buffer and returns the number
		// of bytes written.
		byte[] out = new byte[CertManager.BRIEF_SIGN_DATA_SIZE];
		int n = CertManager.signPacketData(ctx, out, SERVER_DN, data, PW);
		assertTrue(n > 0);
		// A detached CMS signature: the content is supplied separately, and only out[0, n) holds
		// the signature.
		CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(data), Arrays.copyOf(out, n));
		SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
		assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(cert)));
		// With a wrong password the call returns zero or less instead of a length.
		assertTrue(CertManager.signPacketData(ctx, new byte[CertManager.BRIEF_SIGN_DATA_SIZE], SERVER_DN, data, "wrong-pw12") <= 0);
	}

	@Test
	public void loginSignatureCarriesTextAndSignerCertificate() throws Exception {
		String reply = command("SIGN_DATA", SERVER_DN, PW);
		assertTrue(reply, reply.startsWith("SIGN_DATA`Success`"));
		// "SIGN_DATA`Success`" is 18 characters long, so the Base64 text starts at 18. It decodes
		// to a CMS message that carries its content.
		CMSSignedData signed = new CMSSignedData(Base64.decode(reply.substring(18), Base64.DEFAULT));
		// The signed content is the fixed text "abcde", and exactly one certificate, the signer's,
		// travels with it.
		assertEquals("abcde", new String((byte[]) signed.getSignedContent().getContent(), StandardCharsets.US_ASCII));
		assertEquals(1, signed.getCertificates().getMatches(null).size());
		SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
		assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(cert)));
		assertTrue(command("SIGN_DATA", SERVER_DN, "wrong-pw12").startsWith("SIGN_DATA`Failed`"));
	}

	@Test
	public void newPasswordRulesAndPasswordChange() {
		// "ab1!" has letters, a digit and a symbol, like the accepted "abcdef123!", but is only 4
		// characters long. Each of the next inputs drops one feature: no letters gives -1502, no
		// digits -1503, no symbol -1504, and a space gives -1505.
		assertEquals(-1501, CertManager.checkPWD("ab1!"));
		assertEquals(-1502, CertManager.checkPWD("1234567890!"));
		assertEquals(-1503, CertManager.checkPWD("abcdefghij!"));
		assertEquals(-1504, CertManager.checkPWD("abcdef12345"));
		assertEquals(-1505, CertManager.checkPWD("abcdef 123!"));
		assertEquals(0, CertManager.checkPWD("abcdef123!"));
		String path = CertManager.getUserCertificate(ctx, SERVER_DN).getPath();
		// A wrong old password gives -1001 and leaves the key as it was. The correct one returns
		// 0, after which only the new password unlocks it.
		assertEquals(-1001, CertManager.changeCertPassword(path, "wrong-pw12", "second-pw3"));
		assertEquals(0, CertManager.changeCertPassword(path, PW, "second-pw3"));
		assertTrue(CertManager.requestIsValidPassword(path, "second-pw3"));
		assertFalse(CertManager.requestIsValidPassword(path, PW));
	}

	@Test
	public void renewalWindowReadsTheExpiryDate() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy.MM.dd", Locale.US);
		// The expiry date in the reply is formatted as a date in the Asia/Seoul zone, so the
		// expected text uses the same zone and pattern.
		f.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
		// A 365-day certificate is outside the renewal window, so the reply is Failed and ends
		// with the expiry date in parentheses.
		String reply = command("ReqCertValidUpdate", SERVER_DN, null);
		assertTrue(reply, reply.startsWith("RetCertValidUpdate`Failed`"));
		assertTrue(reply, reply.endsWith("(만료일자:" + f.format(cert.getNotAfter()) + ")"));
	}
}
