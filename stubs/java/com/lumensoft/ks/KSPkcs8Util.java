// Stand-in replacement of the outside certificate library: com.lumensoft.ks.KSPkcs8Util, the password
// check of an encrypted PKCS#8 key file.
package com.lumensoft.ks;

public class KSPkcs8Util {
	public KSPkcs8Util() {
	}

	/** True if pwd decrypts the PKCS#8 EncryptedPrivateKeyInfo bytes. */
	public boolean checkPwd(byte[] encryptedPkcs8, String pwd) {
		return KSStore.decryptKey(encryptedPkcs8, pwd) != null;
	}
}
