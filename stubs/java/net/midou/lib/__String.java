// Stand-in replacement of the outside utility library: net.midou.lib.__String, EUC-KR text and lenient
// (C atoi/atof-like) number helpers. Nothing here throws on bad input.
package net.midou.lib;

import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class __String {
	private static final Charset EUC_KR = Charset.forName("EUC-KR");
	private static final Pattern NUMBER_PREFIX = Pattern.compile("^[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");

	public static byte[] tobytes(String s) {
		return s == null ? new byte[0] : s.getBytes(EUC_KR);
	}

	/** b[off, off+len) clamped to b, as EUC-KR, trimmed. */
	public static String toString_trim(byte[] b, int off, int len) {
		if (b == null)
			return "";
		int from = Math.max(0, Math.min(off, b.length));
		int to = Math.max(from, Math.min(b.length, off + Math.max(0, len)));
		return new String(b, from, to - from, EUC_KR).trim();
	}

	public static String toString_trim(byte[] b) {
		return b == null ? "" : new String(b, EUC_KR).trim();
	}

	/** b up to its first 0 byte, as EUC-KR. */
	public static String toString(byte[] b) {
		if (b == null)
			return "";
		int n = 0;
		while (n < b.length && b[n] != 0)
			n++;
		return new String(b, 0, n, EUC_KR);
	}

	/** b[off, off+len) clamped to b, in charset (EUC-KR when the name is unknown). */
	public static String toString(byte[] b, int off, int len, String charset) {
		if (b == null)
			return "";
		Charset cs;
		try {
			cs = Charset.forName(charset);
		} catch (Exception e) {
			cs = EUC_KR;
		}
		int from = Math.max(0, Math.min(off, b.length));
		int to = Math.max(from, Math.min(b.length, off + Math.max(0, len)));
		return new String(b, from, to - from, cs);
	}

	public static int toint(byte[] b, int off, int len) {
		if (b == null)
			return 0;
		int from = Math.max(0, off), to = Math.min(b.length, off + len);
		char[] c = new char[Math.max(0, to - from)];
		for (int i = 0; i < c.length; i++)
			c[i] = (char) (b[from + i] & 0xFF);
		return (int) atol(c, 0, c.length);
	}

	public static int toint(char[] c, int off, int len) {
		return (int) atol(c, off, off + len);
	}

	public static int toint(char[] c) {
		return c == null ? 0 : (int) atol(c, 0, c.length);
	}

	/** c[start..end], end inclusive. */
	public static int toint_se(char[] c, int start, int end) {
		return (int) atol(c, start, end + 1);
	}

	public static int toint(String s) {
		return s == null ? 0 : (int) atol(s.toCharArray(), 0, s.length());
	}

	public static long tolong(String s) {
		return s == null ? 0 : atol(s.toCharArray(), 0, s.length());
	}

	public static float tofloat(String s) {
		return (float) todouble(s);
	}

	/** Trimmed text as a double; blank is 0; junk after a leading number is ignored, no number is 0. */
	public static double todouble(String s) {
		if (s == null)
			return 0;
		String t = s.trim();
		if (t.length() == 0)
			return 0;
		try {
			return Double.parseDouble(t);
		} catch (NumberFormatException e) {
			Matcher m = NUMBER_PREFIX.matcher(t);
			return m.find() ? Double.parseDouble(m.group()) : 0;
		}
	}

	/** C atol over c[from, to) clamped: leading spaces and NULs skipped, optional sign, digits up to the first other char. */
	private static long atol(char[] c, int from, int to) {
		if (c == null)
			return 0;
		int i = Math.max(0, from);
		to = Math.min(c.length, to);
		while (i < to && (c[i] == ' ' || c[i] == 0 || c[i] == '\t'))
			i++;
		boolean neg = false;
		if (i < to && (c[i] == '+' || c[i] == '-'))
			neg = c[i++] == '-';
		long v = 0;
		while (i < to && c[i] >= '0' && c[i] <= '9')
			v = v * 10 + (c[i++] - '0');
		return neg ? -v : v;
	}
}
