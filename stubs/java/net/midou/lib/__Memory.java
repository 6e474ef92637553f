// Stand-in replacement of the outside utility library: net.midou.lib.__Memory, character search.
package net.midou.lib;

public class __Memory {
	/** Absolute index of the first ch at or after off, or -1. */
	public static int search(char[] c, int off, char ch) {
		if (c == null)
			return -1;
		for (int i = Math.max(0, off); i < c.length; i++) {
			if (c[i] == ch)
				return i;
		}
		return -1;
	}
}
