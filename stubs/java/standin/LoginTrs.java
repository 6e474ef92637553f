// Stand-in replacement of the outside trading gateway: the TRs the library itself sends at start-up and login
// (JobAppVersion, JobLogin, JobAcctList, CommBaseExpertMng's certificate status and error count, CertManager's
// signature check and certificate registration), in simulation (MOTU) mode too, answered by the stand-in gateway
// (StandInGateway) from GatewayData.
package standin;

import com.ksign.securedb.api.SDBCryptoSHA;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Body layouts are given at each TR (offsets in the body; each reply starts with the request body echoed). Every
 * answer is computed from the request and the data: the password digest is compared, accounts are paged
 * {@link #ACCOUNTS_PER_PAGE} at a time with the next index as Next key, the certificate status follows the user's
 * DN and error count, and signatures are verified with BouncyCastle.
 */
public final class LoginTrs {
	public static final int ACCOUNTS_PER_PAGE = 2;
	/** Certificate error count from which HMCM100013S0 answers status '6' (locked after 7 errors). */
	public static final int CERT_ERROR_LIMIT = 7;
	private static final Provider BC = new BouncyCastleProvider();

	private LoginTrs() {
	}

	public static void registerAll(StandInGateway gateway) {
		gateway.register("HPDB543802C0", LoginTrs::appVersion);
		gateway.register("TRI0061R", LoginTrs::userKind);
		gateway.register("HMCM100031H2", LoginTrs::login);
		gateway.register("TAC6850R", LoginTrs::accountList);
		gateway.register("HMCM100075H0", LoginTrs::simulationLogin);
		gateway.register("HMCM774700V0", LoginTrs::simulationAccountList);
		gateway.register("HMCM100013S0", LoginTrs::certStatus);
		gateway.register("HMCM100012S0", LoginTrs::certErrorCount);
		gateway.register("HMCM100019S0", LoginTrs::signatureCheck);
		gateway.register("HMCM100015H0", LoginTrs::certRegistration);
	}

	/** Request: app id 7, version code 8, model 20, OS 10, MAC 12, 3, 12 (+1 each). Reply [79] result, [81] 'N' = up to date. */
	static TrReply appVersion(TrRequest r) {
		GatewayData.App app = r.data().app(r.text(0, 7));
		long version = StandInGateway.toInt(r.text(8, 8));
		boolean update = app == null || version < app.lowestVersion;
		String message = app == null ? "unknown app " + r.text(0, 7).trim() : update ? app.message : "";
		TrReply.Writer w = echo(r, 79).text(app == null ? "1" : "0", 1).gap().text(update ? "Y" : "N", 1).gap();
		w.text(app == null ? "" : app.installUrl, 256).gap().text(message, 4000).gap();
		return TrReply.of(w.toBytes());
	}

	/** Request: user id 8. Reply [10-11] "01" personal, "02"/"03" corporate (unknown ids: "01", the login then fails). */
	static TrReply userKind(TrRequest r) {
		GatewayData.User u = r.data().user(r.text(0, 8));
		return TrReply.of(echo(r, 8).text("00", 2).text(u == null ? "01" : u.kind, 2).toBytes());
	}

	/**
	 * Request: id 12, password digest 44, flags, corporate Y/N, spaces (125). Reply [125] '0' = logged in ('1' wrong
	 * id or password), message 512, name 60, customer no. 9, permission 1, 2, connect id 4, client unique id 36; the
	 * reply header gives OrgCD (the user's branch) and SeqNo (the connection number).
	 */
	static TrReply login(TrRequest r) {
		GatewayData.User u = r.data().user(r.text(0, 12));
		String message = refusal(r, u);
		boolean ok = message.isEmpty();
		TrReply.Writer w = echo(r, 125).text(ok ? "0" : "1", 1).gap().text(message, 512);
		int no = r.session().number();
		if (ok) {
			w.text(u.name, 60).text(u.customerNo, 9).text(u.permission, 1).text("", 2);
			w.text(String.format("%04d", no % 10000), 4).text(UUID.randomUUID().toString(), 36);
		}
		TrReply reply = TrReply.of(w.text("", 751 - w.size()).toBytes());
		if (ok) {
			r.session().setUserId(u.id);
			reply.header(135, u.branch, 5).header(140, String.format("%03d", no % 1000), 3);
		}
		return reply;
	}

	/** Why a login request (id 12, password digest 44) of user u is refused, or "" when its password is right. */
	private static String refusal(TrRequest r, GatewayData.User u) {
		if (u == null)
			return "등록되지 않은 ID입니다.";
		return u.passwordDigest.equals(r.text(12, 44).trim()) ? "" : "비밀번호가 일치하지 않습니다.";
	}

	/**
	 * Request: id 8, service "1101", "00", fetch key 200, next key 200 (blank = first page). Reply: the request with
	 * the next key set to the index of the next page (blank on the last), count "%04d", 369-byte records.
	 */
	static TrReply accountList(TrRequest r) {
		GatewayData.User u = r.data().user(r.text(0, 8));
		List<GatewayData.Account> all = r.data().accounts(r.text(0, 8));
		int from = Math.min(StandInGateway.toInt(r.text(214, 200)), all.size());
		int to = Math.min(all.size(), from + ACCOUNTS_PER_PAGE);
		boolean more = to < all.size();
		TrReply.Writer w = echo(r, 214).text(more ? String.format("%04d", to) : "", 200).text(String.format("%04d", to - from), 4);
		for (int i = from; i < to; i++) {
			GatewayData.Account a = all.get(i);
			String no = a.number.length() >= 10 ? a.number : String.format("%-10s", a.number);
			w.text(no.substring(0, 8), 8).text(no.substring(8, 10), 2).text(a.productName, 60).text(u == null ? "" : u.name, 60);
			w.text(a.branchCode, 5).text(a.branchName, 60).text(a.branchCode, 5).text(a.branchName, 60);
			w.text("N", 1).text("01", 2).text("Y", 1).text(a.cma, 1).text(a.alias, 60).text(String.format("%04d", i + 1), 4).text("", 40);
		}
		return TrReply.of(w.toBytes()).continued(more ? 'F' : ' ');
	}

	/**
	 * Simulation (MOTU) login. Request: id 12, password digest 44, "A", server IP 15. Reply [72-73] "00" = logged in,
	 * then 128 spaces and the connect id 4 (206 bytes); else "01", a spare byte and the message 512 (587 bytes).
	 */
	static TrReply simulationLogin(TrRequest r) {
		GatewayData.User u = r.data().user(r.text(0, 12));
		String message = refusal(r, u);
		if (!message.isEmpty())
			return TrReply.of(echo(r, 72).text("01", 2).gap().text(message, 512).toBytes());
		r.session().setUserId(u.id);
		String connectId = String.format("%04d", r.session().number() % 10000);
		return TrReply.of(echo(r, 72).text("00", 2).text("", 128).text(connectId, 4).toBytes());
	}

	/**
	 * Simulation (MOTU) account list. Request: id 8 (+1). Reply: the request, count "%02d" (+1), then per account of
	 * the user (+1 each): contest kind 1 (its spare byte 0xFF would end the list), joined 1, contest no. 3, contest
	 * name 30, stock branch 5, stock account 10, its name 20, futures/options branch 5, account 10, its name 20 (115).
	 */
	static TrReply simulationAccountList(TrRequest r) {
		List<GatewayData.SimAccount> all = r.data().simulationAccounts(r.text(0, 8));
		TrReply.Writer w = echo(r, 9).text(String.format("%02d", all.size()), 2).gap();
		for (GatewayData.SimAccount a : all) {
			w.text(a.contestKind, 1).gap().text(a.joined, 1).gap().text(a.contestNo, 3).gap().text(a.contestName, 30).gap();
			w.text(a.stockBranch, 5).gap().text(a.stockAccount, 10).gap().text(a.stockName, 20).gap();
			w.text(a.futureBranch, 5).gap().text(a.futureAccount, 10).gap().text(a.futureName, 20).gap();
		}
		return TrReply.of(w.toBytes());
	}

	/**
	 * Request: id 12 (+1). Reply: DN 200, status ('4' no certificate registered, '6' error count at the limit, 'A' no
	 * signature needed, '0' valid: the client signs), error count "%02d" (+1 each).
	 */
	static TrReply certStatus(TrRequest r) {
		GatewayData.User u = r.data().user(r.text(0, 12));
		String dn = u == null ? "" : u.certDn();
		int errors = u == null ? 0 : u.certErrors();
		String status = dn.isEmpty() ? "4" : errors >= CERT_ERROR_LIMIT ? "6" : u.signAtLogin ? "0" : "A";
		TrReply.Writer w = echo(r, 13).text(dn, 200).gap().text(status, 1).gap().text(String.format("%02d", errors), 2).gap();
		return TrReply.of(w.toBytes());
	}

	/** Request: id 12, "L", local IP 15, count 2 (+1 each): 0 clears the user's error count, n adds n. Reply: the count "%02d". */
	static TrReply certErrorCount(TrRequest r) {
		GatewayData.User u = r.data().user(r.text(0, 12));
		int n = StandInGateway.toInt(r.text(31, 2));
		int errors = u == null ? n : u.addCertErrors(n);
		return TrReply.of(echo(r, 34).text(String.format("%02d", Math.min(errors, 99)), 2).toBytes());
	}

	/**
	 * Request: id 12, signature length (decimal) 4, CMS signature 3072 NUL padded (+1 each). Reply: the signer's public
	 * key 270 (the certificate's subjectPublicKey bits: PKCS#1 DER for RSA), its length 4, flag ('0' verified, '1' not), message 128 (+1 each).
	 */
	static TrReply signatureCheck(TrRequest r) {
		GatewayData.User u = r.data().user(r.text(0, 12));
		byte[] cms = r.bytes(18, Math.min(StandInGateway.toInt(r.text(13, 4)), 3072));
		X509Certificate cert = null;
		String message = "";
		try {
			if (u == null)
				throw new GeneralSecurityException("등록되지 않은 ID입니다.");
			cert = verify(cms, u.cert(), u.certDn());
		} catch (Exception e) {
			message = "전자서명 검증 실패: " + e.getMessage();
		}
		byte[] key = cert == null ? new byte[0] : publicKey(cert);
		TrReply.Writer w = echo(r, 3091).bytes(key, 270, (byte) 0).gap().text(String.format("%04d", key.length), 4).gap();
		w.text(cert == null ? "1" : "0", 1).gap().text(message, 128);
		return TrReply.of(w.toBytes());
	}

	/**
	 * Request: id 12, password 44 (digest or clear), account 10, account password 44, resident no. 13, name 60, Base64
	 * signature length 4 + 3072, Base64 random length 4 + 128 (+1 each). Checks the user, password, account, resident
	 * number and name against the data, the signature, and the identity (VID = SHA-256(SHA-256(resident no. || R)) in
	 * the certificate's subjectAltName, when it has one); then registers the certificate. Reply [3401] '1' = registered.
	 */
	static TrReply certRegistration(TrRequest r) {
		GatewayData.User u = r.data().user(r.text(0, 12));
		String pw = r.text(13, 44).trim(), account = r.text(58, 10).trim(), residentNo = r.text(114, 13).trim();
		boolean ok = false;
		try {
			if (u == null || !(u.passwordDigest.equals(pw) || u.passwordDigest.equals(SDBCryptoSHA.DigestSha256(pw))))
				throw new GeneralSecurityException("id or password");
			boolean owns = false;
			for (GatewayData.Account a : r.data().accounts(u.id))
				owns |= a.number.equals(account);
			if (!owns || !u.residentNo.equals(residentNo) || !u.name.equals(r.text(128, 60).trim()))
				throw new GeneralSecurityException("account, resident number or name");
			byte[] cms = Base64.getMimeDecoder().decode(r.bytes(194, Math.min(StandInGateway.toInt(r.text(189, 4)), 3072)));
			byte[] random = Base64.getMimeDecoder().decode(r.bytes(3272, Math.min(StandInGateway.toInt(r.text(3267, 4)), 128)));
			X509Certificate cert = verify(cms, null, null);
			byte[] san = cert.getExtensionValue("2.5.29.17");
			if (san != null && !contains(san, vid(residentNo, random)))
				throw new GeneralSecurityException("identity check");
			u.registerCert(cert, X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()).toString());
			ok = true;
		} catch (Exception e) {
			System.err.println("stand-in gateway: HMCM100015H0 refused: " + e.getMessage());
		}
		return TrReply.of(echo(r, 3401).text(ok ? "1" : "0", 1).toBytes());
	}

	/**
	 * Verifies a CMS SignedData with encapsulated content: with cert when given, else with the signer certificate it
	 * carries, which must then have the subject dn (when dn is given) and be valid now. Returns the certificate used.
	 */
	static X509Certificate verify(byte[] cms, X509Certificate cert, String dn) throws Exception {
		CMSSignedData signed = new CMSSignedData(cms);
		if (signed.getSignedContent() == null)
			throw new GeneralSecurityException("no signed content");
		Iterator<SignerInformation> signers = signed.getSignerInfos().getSigners().iterator();
		if (!signers.hasNext())
			throw new GeneralSecurityException("no signer");
		SignerInformation signer = signers.next();
		if (cert == null) {
			@SuppressWarnings("unchecked")
			Collection<X509CertificateHolder> match = signed.getCertificates().getMatches(signer.getSID());
			if (match.isEmpty())
				throw new GeneralSecurityException("no signer certificate");
			cert = new JcaX509CertificateConverter().setProvider(BC).getCertificate(match.iterator().next());
			if (dn != null && !sameDn(dn, cert))
				throw new GeneralSecurityException("not the user's certificate");
		}
		cert.checkValidity();
		if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(cert)))
			throw new GeneralSecurityException("bad signature");
		return cert;
	}

	/** Same RDNs in either order, compared as BouncyCastle's BCStyle does (case and spaces ignored). */
	static boolean sameDn(String dn, X509Certificate cert) {
		try {
			X500Name a = new X500Name(BCStyle.INSTANCE, dn);
			X500Name b = X500Name.getInstance(BCStyle.INSTANCE, cert.getSubjectX500Principal().getEncoded());
			return !dn.trim().isEmpty() && BCStyle.INSTANCE.areEqual(a, b);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	private static byte[] publicKey(X509Certificate cert) {
		try {
			return SubjectPublicKeyInfo.getInstance(cert.getPublicKey().getEncoded()).getPublicKeyData().getBytes();
		} catch (Exception e) {
			return new byte[0];
		}
	}

	private static byte[] vid(String residentNo, byte[] random) throws GeneralSecurityException {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		md.update(residentNo.getBytes(StandardCharsets.UTF_8));
		md.update(random);
		return MessageDigest.getInstance("SHA-256").digest(md.digest());
	}

	private static boolean contains(byte[] hay, byte[] needle) {
		for (int i = 0; i + needle.length <= hay.length; i++)
			if (Arrays.equals(Arrays.copyOfRange(hay, i, i + needle.length), needle))
				return true;
		return false;
	}

	/** A writer that starts with the first n request bytes (space padded): the echo every reply here starts with. */
	private static TrReply.Writer echo(TrRequest r, int n) {
		return new TrReply.Writer().bytes(r.bytes(0, n), n, (byte) ' ');
	}
}
