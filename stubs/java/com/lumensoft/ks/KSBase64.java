// Stand-in replacement of the outside certificate library: com.lumensoft.ks.KSBase64, standard Base64
// (RFC 4648 alphabet, '=' padding, no line breaks; decoding skips line breaks).
package com.lumensoft.ks;

import java.util.Base64;

public class KSBase64 {
	public static byte[] encode(byte[] in) {
		return Base64.getEncoder().encode(in);
	}

	public static byte[] decode(byte[] in) {
		return Base64.getMimeDecoder().decode(in);
	}

	public static byte[] decode(String in) {
		return Base64.getMimeDecoder().decode(in);
	}
}
