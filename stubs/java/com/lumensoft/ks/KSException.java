// Stand-in replacement of the outside certificate library's exception type: com.lumensoft.ks.KSException.
// Checked; callers read the public errorCode field (e.g. KSUtil.isValidPassword's -1501..-1505).
package com.lumensoft.ks;

public class KSException extends Exception {
	private static final long serialVersionUID = 1L;

	public int errorCode;

	public KSException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}
}
