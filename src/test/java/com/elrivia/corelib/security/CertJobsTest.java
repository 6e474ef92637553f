package com.elrivia.corelib.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.elrivia.corelib.shared.LinkData;
import com.elrivia.corelib.util.ConfigUtil;
import com.elrivia.corelib.util.Util;
import com.lumensoft.icrp.KSICRProtocol;
import com.lumensoft.ks.KSCertificate;
import com.lumensoft.ks.KSStore;

import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfoBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import standin.StandInCa;
import standin.StandInRelay;

/** Issue 8: CertManager's certificate jobs through RequestCertCommand, with the stand-in relay and CA on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class CertJobsTest {
	/**
	 * Provider for key generation, certificate signing and key encryption in makeCert.
	 */
	static final Provider BC = new BouncyCastleProvider();
	/**
	 * SEP joins two values that a command takes in one parameter, such as a registration number
	 * and code, or an old and a new password. DN puts non-ASCII text in the CN, so store lookups
	 * are exercised with it.
	 */
	static final String SEP = CertManager.SEPARATOR, PW = "first-pw12", DN = "CN=Park(박민수)0009,OU=personal,O=TestCA,C=KR";

	private Context ctx;
	private StandInRelay relay;
	private int relayPort;
	/**
	 * Filled on the main looper by handler; await treats an empty list as "no reply yet".
	 */
	private final List<String> replies = new ArrayList<String>();
	private Handler handler;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		// A fully set-up activity is registered with Util before the library is initialized and
		// before any command runs.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Util.setMainActivity(activity);
		ConfigUtil.initConfig(ctx);
		// Every later store lookup and command depends on the library initializing, so the test
		// stops here if it doesn't.
		assertTrue(CertManager.initializeLib(ctx));
		relay = new StandInRelay();
		relayPort = relay.start(0);
		ConfigUtil.setString(ConfigUtil.CERT_RELAY_IP, "127.0.0.1");
		ConfigUtil.setInt(ConfigUtil.CERT_RELAY_PORT, relayPort);
		handler = replyHandler(replies);
	}

	@After
	public void tearDown() {
		// Each test starts its own relay, so it is stopped after every test.
		relay.stop();
	}

	/** A main-looper handler that adds each reply (message 85) of the certificate jobs to replies. */
	static Handler replyHandler(final List<String> replies) {
		// Bound to the main looper, so messages are handled only when the test idles that looper,
		// never on a worker thread.
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Every other message code is ignored. For message 85, msg.obj must be an
				// ArrayList whose first element is the reply string; anything else would throw
				// here.
				if (msg.what == 85)
					replies.add((String) ((ArrayList<?>) msg.obj).get(0));
			}
		};
	}

	/** Makes a certificate expiring in days, with its key encrypted with pw (R as a key attribute), stored as imported. */
	static byte[][] makeCert(Context ctx, String dn, int days, String pw) throws Exception {
		// 2048-bit RSA from the BouncyCastle provider.
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", BC);
		g.initialize(2048);
		KeyPair kp = g.generateKeyPair();
		long now = System.currentTimeMillis();
		// Signed with the subject's own key under a fixed issuer name. It is valid from one day
		// back to days ahead; for example, days = 10 gives notAfter = now + 864,000,000 ms. The
		// long literal keeps the multiplication from overflowing int.
		byte[] der = new JcaX509v3CertificateBuilder(new X500Name("CN=Test CA,O=TestCA,C=KR"), BigInteger.TEN, new Date(now - 86400000L),
				new Date(now + days * 86400000L), new X500Name(dn), kp.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").setProvider(BC).build(kp.getPrivate())).getEncoded();
		// The unencrypted PKCS#8 form is re-read so that an attribute can be added under
		// KSStore.OID_RANDOM before encryption.
		PrivateKeyInfo plain = PrivateKeyInfo.getInstance(kp.getPrivate().getEncoded());
		PrivateKeyInfo withR = new PrivateKeyInfo(plain.getPrivateKeyAlgorithm(), plain.parsePrivateKey(),
				new DERSet(new Attribute(KSStore.OID_RANDOM, new DERSet(new DERBitString(new byte[] { 7, 1, 2, 3, 4, 5, 6, 7, 8, 9 })))));
		// The key with the attribute is encrypted as PKCS#8 with password-based AES-128-CBC under
		// pw, so the password check and password change commands can unlock it.
		byte[] key = new PKCS8EncryptedPrivateKeyInfoBuilder(withR)
				.build(new JcePKCSPBEOutputEncryptorBuilder(NISTObjectIdentifiers.id_aes128_CBC).setProvider(BC).build(pw.toCharArray()))
				.getEncoded();
		// With a null context the pair is only returned and not stored, as in the import test,
		// where it exists only on the sending side.
		if (ctx != null)
			new KSICRProtocol("127.0.0.1", 1).saveCertAndKey(der, key, ctx);
		// Index 0 holds the DER certificate and index 1 the encrypted key. Callers compare these
		// bytes with what the store or the relay hands back.
		return new byte[][] { der, key };
	}

	private void start(String cmd, String p1, String p2) {
		// Replies are cleared first, so await's loop sees only this command's reply.
		replies.clear();
		CertManager.RequestCertCommand(ctx, cmd, p1, p2, null, handler);
	}

	/** The one reply of the command; with a progress dialog, that it was shown and is closed again. */
	private String await(boolean progress, int shownBefore) throws Exception {
		// Waits up to 6000 rounds of idle plus 10 ms of sleep, so at least 60 seconds in the worst
		// case. Idling delivers replies that background work has posted to the main looper.
		for (int i = 0; i < 6000 && replies.isEmpty(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		// Exactly one reply is required; the list is the failure message, so extra replies show up
		// in the report.
		assertEquals(replies.toString(), 1, replies.size());
		if (progress) {
			// ShadowDialog keeps every dialog shown so far in the run, so one dialog more than
			// before the command means this command showed exactly one.
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			assertEquals(shownBefore + 1, shown.size());
			Dialog dialog = shown.get(shown.size() - 1);
			// The dialog may be dismissed after the reply is posted, so the loop keeps sleeping
			// and idling for up to about 5 seconds.
			for (int i = 0; i < 500 && dialog.isShowing(); i++) {
				Thread.sleep(10);
				ShadowLooper.idleMainLooper();
			}
			assertFalse("progress dialog still up", dialog.isShowing());
		}
		return replies.get(0);
	}

	private String command(String cmd, String p1, String p2, boolean progress) throws Exception {
		// The dialog count is taken before the command starts, so await can tell this command's
		// dialog from earlier ones.
		int before = ShadowDialog.getShownDialogs().size();
		start(cmd, p1, p2);
		return await(progress, before);
	}

	@Test
	public void importSavesTheCertificateUploadedUnderTheRelayNumber() throws Exception {
		// An import before any number has been requested fails at once with code 9997, still with
		// a progress dialog.
		assertTrue(command("ReqCertFileImport", null, null, true).startsWith("RetCertFileImport`Failed`[9997]"));
		// The number reply is "RetCertNum`Success`" (19 characters) followed by eight digits, so
		// substring(19) below yields the number.
		String num = command("ReqCertNum", null, null, true);
		assertTrue(num, num.matches("RetCertNum`Success`\\d{8}"));
		// the phone waits for the upload, then the PC sends the pair under the number shown
		int before = ShadowDialog.getShownDialogs().size();
		// start, not command: the import waits for the upload, so the reply can only come after
		// the sending side below has run on this thread.
		start("ReqCertFileImport", null, null);
		byte[][] pc = makeCert(null, DN, 365, PW);
		KSICRProtocol pcSide = new KSICRProtocol("127.0.0.1", relayPort);
		// This picks a number that always differs from the real one: 00000001 if the real one is
		// 00000000, otherwise 00000000. The relay rejects it with SC404 and the waiting import
		// carries on.
		assertEquals("SC404", pcSide.export1(pc[0], pc[1], "00000000".equals(num.substring(19)) ? "00000001" : "00000000").get("CODE"));
		// Under the shown number the relay accepts the pair with SC202, which lets the waiting
		// import finish.
		assertEquals("SC202", pcSide.export1(pc[0], pc[1], num.substring(19)).get("CODE"));
		assertTrue(await(true, before).startsWith("RetCertFileImport`Success`[0000]"));
		// The stored key file must equal the uploaded encrypted key byte for byte, and PW must
		// still unlock it, so the import saves the key without re-encrypting it.
		KSCertificate saved = CertManager.getUserCertificate(ctx, DN);
		assertArrayEquals(pc[1], KSStore.read(new File(saved.getPath(), KSStore.KEY_FILE)));
		assertTrue(CertManager.requestIsValidPassword(saved.getPath(), PW));
	}

	@Test
	public void exportSendsStoredCertificateAndKeyUnderTheGivenNumber() throws Exception {
		byte[][] stored = makeCert(ctx, DN, 365, PW);
		KSICRProtocol pcSide = new KSICRProtocol("127.0.0.1", relayPort);
		// The receiving side asks the relay for a number first; the phone then exports under it.
		String number = (String) pcSide.import1().get("RANDOMNUMBER");
		// The first parameter is a DN, then "^" and a validity text. A DN with no stored
		// certificate fails with 9996.
		String unknown = command("ReqCertFileExport", "CN=Nobody,O=TestCA,C=KR^2025.01.01", number, true);
		assertTrue(unknown, unknown.startsWith("RetCertFileExport`Failed`[9996]"));
		// The number is chosen so it always differs from the relay's. The relay's SC404 comes back
		// in the brackets of the failure.
		String wrongNumber = command("ReqCertFileExport", DN + "^2025.01.01 ~ 2026.01.01", number.equals("12345678") ? "87654321" : "12345678", true);
		assertTrue(wrongNumber, wrongNumber.startsWith("RetCertFileExport`Failed`[SC404]"));
		assertTrue(command("ReqCertFileExport", DN + "^2025.01.01 ~ 2026.01.01", number, true).startsWith("RetCertFileExport`Success`[0000]"));
		// import2 collects what the phone sent. Both the certificate and the key must match the
		// stored pair exactly.
		Hashtable<String, Object> got = pcSide.import2();
		assertEquals("SC201", got.get("CODE"));
		assertArrayEquals(stored[0], (byte[]) got.get("CERT"));
		assertArrayEquals(stored[1], (byte[]) got.get("KEY"));
	}

	@Test
	public void caIssuesAndRenewsKeepingTheDn() throws Exception {
		StandInCa ca = new StandInCa(new File("stubs/data/ca/registrations.txt"));
		ConfigUtil.setString(ConfigUtil.CERT_CA_IP, "127.0.0.1");
		ConfigUtil.setInt(ConfigUtil.CERT_CA_PORT, ca.start(0));
		try {
			// the new password is checked first: no dialog, the reply and the app's 9002
			assertTrue(command("ReqCertFileNew", "30000001" + SEP + "8120-4471-9035", "abcdef12345", false).startsWith("RetCertFileNew`Failed`[-1504]"));
			// The registration number is right but the code is wrong. This gets past the password
			// check and is refused by the CA with CMP401.
			assertTrue(command("ReqCertFileNew", "30000001" + SEP + "0000-0000-0000", "new-pw1234", true).startsWith("RetCertFileNew`Failed`[CMP401]"));
			String issued = command("ReqCertFileNew", "30000001" + SEP + "8120-4471-9035", "new-pw1234", true);
			assertTrue(issued, issued.startsWith("RetCertFileNew`Success`"));
			// "RetCertFileNew`Success`" is 23 characters long, so the issued DN runs from index 23
			// up to the first "^".
			String dn = issued.substring(23, issued.indexOf('^'));
			// The lower-case, comma-space form of the DN finds the same certificate as the DN in
			// the reply, so lookup does not depend on case or spacing.
			KSCertificate cert = CertManager.getUserCertificate(ctx, "cn=new03, ou=personal, o=StandIn CA, c=kr");
			assertEquals(cert.getPath(), CertManager.getUserCertificate(ctx, dn).getPath());
			// The reply ends with " ~ " and the stored certificate's expiry text.
			assertTrue(issued, issued.endsWith(" ~ " + cert.getExpiredTime()));
			// The certificate bytes are kept so the test can show afterwards that the renewal
			// replaced them.
			byte[] before = KSStore.read(new File(cert.getPath(), KSStore.CERT_FILE));

			// The second parameter is the old password, SEP, then the new one. A wrong old
			// password is reported by the CA as CMP901.
			String wrongPw = command("ReqCertFileUpdate", dn, "wrong-pw12" + SEP + "next-pw123", true);
			assertTrue(wrongPw, wrongPw.startsWith("RetCertFileUpdate`Failed`[CMP901]"));
			String renewed = command("ReqCertFileUpdate", dn, "new-pw1234" + SEP + "next-pw123", true);
			assertTrue(renewed, renewed.startsWith("RetCertFileUpdate`Success`" + dn + "^"));
			KSCertificate now = CertManager.getUserCertificate(ctx, dn);
			// After renewal the certificate bytes differ, but the subject DN is unchanged. The new
			// password unlocks the key, and the store still holds a single certificate, so the
			// renewal replaced the entry instead of adding one.
			assertFalse(java.util.Arrays.equals(before, KSStore.read(new File(now.getPath(), KSStore.CERT_FILE))));
			assertEquals(dn, now.getSubjectDn());
			assertTrue(CertManager.requestIsValidPassword(now.getPath(), "next-pw123"));
			assertEquals(1, CertManager.getUserCetificateList(ctx).size());
		} finally {
			// Stopped in finally so that a failed assertion does not leave the CA's port bound.
			ca.stop();
		}
	}

	@Test
	public void passwordCheckChangeRenewalWindowAndDelete() throws Exception {
		// Only 10 days of validity, so the renewal-window check below succeeds. A 365-day
		// certificate gets Failed from the same command.
		makeCert(ctx, DN, 10, PW);
		// Existence checks reply without a progress dialog; a stored DN gets "Success`0".
		assertEquals("IsExistPublicCert`Success`0", command("IsExistPublicCert", DN, null, false));
		assertTrue(command("IsExistPublicCert", "CN=Nobody,O=TestCA,C=KR", null, false).startsWith("IsExistPublicCert`Failed`"));
		assertTrue(command("ReqCertValidUpdate", DN, null, false).startsWith("RetCertValidUpdate`Success`"));

		assertTrue(command("ReqCheckIsValidPassword", DN, "wrong-pw12", true).startsWith("RetIsCertPasswordValid`Failed`[9001]"));
		// A correct password reply echoes the DN and the password joined by "^".
		assertEquals("RetIsCertPasswordValid`Success`" + DN + "^" + PW, command("ReqCheckIsValidPassword", DN, PW, true));

		// A wrong old password gives -1001, the same code changeCertPassword returns directly.
		assertTrue(command("ReqCertPasswordChange", DN, "wrong-pw12" + SEP + "second-pw3", true).startsWith("RetCertPasswordChange`Failed`[-1001]"));
		assertTrue(command("ReqCertPasswordChange", DN, PW + SEP + "second-pw3", true).startsWith("RetCertPasswordChange`Success`[0]"));

		// After the change, the original password no longer unlocks the key, so the delete is
		// refused with 9995.
		assertTrue(command("ReqCertFileDelete", DN, PW, true).startsWith("RetCertFileDelete`Failed`[9995]"));
		assertTrue(command("ReqCertFileDelete", DN, "second-pw3", true).startsWith("RetCertFileDelete`Success`[0000]"));
		assertTrue(command("IsExistPublicCert", DN, null, false).startsWith("IsExistPublicCert`Failed`"));
		// renewal and delete of a certificate that is gone reply with a failure
		assertTrue(command("ReqCertFileUpdate", DN, "second-pw3" + SEP + "third-pw45", true).startsWith("RetCertFileUpdate`Failed`[9999]"));
		assertTrue(command("ReqCertFileDelete", DN, "second-pw3", true).startsWith("RetCertFileDelete`Failed`[9999]"));
	}

	@Test
	public void deviceIdsFollowTheDevice() {
		// Sets the platform's device id through Settings.Secure, which Robolectric lets the test
		// write.
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "1a2b3c4d5e6f7081");
		String id1 = LinkData.getExtData("&UNIQ_INFO_1");
		// Each id is 40 upper-case hex digits, and it is the same on every call while the device
		// id stays the same.
		assertTrue(id1, id1.matches("[0-9A-F]{40}"));
		assertEquals(id1, LinkData.getExtData("&UNIQ_INFO_1"));
		assertTrue(LinkData.getExtData("&UNIQ_INFO_2").matches("[0-9A-F]{40}"));
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "99aa88bb77cc66dd");
		// A different device id gives a different first id, so the id is derived from the device
		// id on each call rather than cached.
		assertNotEquals(id1, LinkData.getExtData("&UNIQ_INFO_1"));
	}
}
