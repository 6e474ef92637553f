// Stand-in replacement of the outside certificate library: com.lumensoft.ks.KSCertificateManager,
// store initialisation and per-certificate key operations over the NPKI-style store (see KSStore).
package com.lumensoft.ks;

import android.content.Context;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;

public class KSCertificateManager {
	/** libInitialize(ctx): the store path is set. */
	static final int INIT_PATH_SET = -3700;
	/** libInitialize(): the store is already usable. */
	static final int INIT_READY = -3701;
	/** libInitialize: no usable store. */
	static final int INIT_FAILED = -3702;
	/** The password does not unlock the private key. */
	static final int WRONG_PASSWORD = -1001;
	static final int ERROR = -1000;

	/** Fixes the store under ctx.getFilesDir() (creates NPKI/). -3700 on success. */
	public static int libInitialize(Context ctx) {
		if (ctx == null || ctx.getFilesDir() == null)
			return INIT_FAILED;
		File npki = new File(ctx.getFilesDir(), "NPKI");
		if (!npki.isDirectory() && !npki.mkdirs())
			return INIT_FAILED;
		KSStore.ms_filesDir = ctx.getFilesDir();
		return INIT_PATH_SET;
	}

	/** -3701 when an earlier libInitialize(ctx) left a usable store. */
	public static int libInitialize() {
		File npki = KSStore.npkiDir(null);
		return npki != null && npki.isDirectory() ? INIT_READY : INIT_FAILED;
	}

	/** Re-encrypts the key of certPath: 0 done, -1001 oldPwd wrong, -1000 other error. */
	public static int changePwd(String certPath, String oldPwd, String newPwd) {
		if (certPath == null || newPwd == null)
			return ERROR;
		File keyFile = new File(certPath, KSStore.KEY_FILE);
		if (!keyFile.isFile())
			return ERROR;
		PrivateKeyInfo pki = KSStore.readKey(certPath, oldPwd);
		if (pki == null)
			return WRONG_PASSWORD;
		try {
			KSStore.write(keyFile, KSStore.encryptKey(pki, newPwd));
			return 0;
		} catch (Exception e) {
			return ERROR;
		}
	}

	/** Deletes the certificate folder: 0 done, -1000 otherwise. */
	public static int deleteCert(String certPath) {
		File dir = certPath == null ? null : new File(certPath);
		if (dir == null || !dir.isDirectory())
			return ERROR;
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
		return dir.delete() ? 0 : ERROR;
	}

	public static int deleteCert(KSCertificate cert) {
		return cert == null ? ERROR : deleteCert(cert.getPath());
	}

	public static byte[] getRandom(KSCertificate cert, String pwd) {
		return cert == null ? null : getRandom(cert.getPath(), pwd);
	}

	/** The identity-check random R kept in the encrypted key; null on a wrong password or when absent. */
	public static byte[] getRandom(String certPath, String pwd) {
		return KSStore.random(KSStore.readKey(certPath, pwd));
	}

	public static boolean checkPwd(String certPath, String pwd) {
		return certPath != null && KSStore.readKey(certPath, pwd) != null;
	}

	/**
	 * Identity check: VID = SHA-256(SHA-256(idn UTF-8 || R)) must appear in the certificate's subjectAltName
	 * (the CA puts it there as an OCTET STRING inside an otherName). 0 match, -1001 wrong password,
	 * -1 no R / no subjectAltName / no match, -1000 other error.
	 */
	public static int userVerify(String certPath, String idn, String pwd) {
		try {
			PrivateKeyInfo pki = KSStore.readKey(certPath, pwd);
			if (pki == null)
				return WRONG_PASSWORD;
			byte[] r = KSStore.random(pki);
			X509Certificate cert = KSStore.readCert(certPath);
			byte[] san = cert.getExtensionValue("2.5.29.17");
			if (r == null || san == null || idn == null)
				return -1;
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(idn.getBytes(StandardCharsets.UTF_8));
			md.update(r);
			byte[] vid = MessageDigest.getInstance("SHA-256").digest(md.digest());
			for (int i = 0; i + vid.length <= san.length; i++) {
				int j = 0;
				while (j < vid.length && san[i + j] == vid[j])
					j++;
				if (j == vid.length)
					return 0;
			}
			return -1;
		} catch (Exception e) {
			return ERROR;
		}
	}
}
