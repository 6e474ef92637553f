// Stand-in replacement of the outside device-id library's exception type: com.raonsecure.ksdevice.KSDException.
package com.raonsecure.ksdevice;

public class KSDException extends Exception {
	private static final long serialVersionUID = 1L;

	public KSDException(String message) {
		super(message);
	}
}
