// Stand-in replacement of the outside secure-DB library: com.ksign.securedb.api.SDBCryptoSHA, the one-way
// password digest.
package com.ksign.securedb.api;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class SDBCryptoSHA {
	/** Base64 (with '=') of SHA-256 over the UTF-8 bytes: always 44 characters; null counts as "". */
	public static String DigestSha256(String plain) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest((plain == null ? "" : plain).getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(d);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
