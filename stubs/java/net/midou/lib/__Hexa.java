// Stand-in replacement of the outside utility library: net.midou.lib.__Hexa, hex dump for debug logs.
package net.midou.lib;

public class __Hexa {
	/** Lines of "offset(8 hex)  16 hex bytes  |ASCII|\n" over b[off, off+count) clamped to b. */
	public static String tohexa_report(byte[] b, int off, int count) {
		if (b == null)
			return "";
		int from = Math.max(0, off), to = Math.min(b.length, from + Math.max(0, count));
		StringBuilder sb = new StringBuilder();
		for (int line = from; line < to; line += 16) {
			sb.append(String.format("%08X ", line - from));
			StringBuilder ascii = new StringBuilder();
			for (int i = line; i < line + 16; i++) {
				if (i < to) {
					sb.append(String.format(" %02X", b[i] & 0xFF));
					ascii.append(b[i] >= 0x20 && b[i] < 0x7F ? (char) b[i] : '.');
				} else {
					sb.append("   ");
				}
			}
			sb.append("  |").append(ascii).append("|\n");
		}
		return sb.toString();
	}
}
