// Stand-in replacement of the outside column-encryption library: com.cubeone.CubeOneKSI, the two-way
// password encryption (AES-128/ECB/PKCS5 with a key set here, Base64).
package com.cubeone;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CubeOneKSI {
	/** The replacement's own key: the first 16 bytes of SHA-256 over this label. */
	private static final String KEY_LABEL = "CubeOneKSI stand-in key";

	/** Appends Base64(AES-128(plain UTF-8)) to out (24 characters up to 15 bytes of input). 0 done, -1 error. */
	public static int CoEncPlnTo64(String plain, StringBuffer out) {
		if (plain == null || out == null)
			return -1;
		try {
			byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(KEY_LABEL.getBytes(StandardCharsets.US_ASCII)), 16);
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			out.append(Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8))));
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}
}
