// Stand-in replacement of the outside certificate library: com.lumensoft.ks.KSUtil, the rule check of
// a new certificate password.
package com.lumensoft.ks;

import java.nio.charset.Charset;

public class KSUtil {
	/**
	 * True, or KSException with errorCode, checked in this order: -1501 fewer than 10 characters, -1502 no letter,
	 * -1503 no digit, -1504 no special character, -1505 a character outside printable ASCII 0x21-0x7E.
	 * False only for null. pwd holds platform-charset bytes (String.getBytes()).
	 */
	public static boolean isValidPassword(byte[] pwd) throws KSException {
		if (pwd == null)
			return false;
		String s = new String(pwd, Charset.defaultCharset());
		boolean letter = false, digit = false, special = false, bad = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))
				letter = true;
			else if (c >= '0' && c <= '9')
				digit = true;
			else if (c >= 0x21 && c <= 0x7E)
				special = true;
			else
				bad = true;
		}
		if (s.codePointCount(0, s.length()) < 10)
			throw new KSException(-1501, "password shorter than 10 characters");
		if (!letter)
			throw new KSException(-1502, "password without a letter");
		if (!digit)
			throw new KSException(-1503, "password without a digit");
		if (!special)
			throw new KSException(-1504, "password without a special character");
		if (bad)
			throw new KSException(-1505, "password with a character that is not allowed");
		return true;
	}
}
