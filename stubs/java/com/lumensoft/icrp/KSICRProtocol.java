// Stand-in replacement of the outside certificate-copy library: com.lumensoft.icrp.KSICRProtocol, copying a
// certificate and its encrypted key between a PC and the phone through a relay, over a protocol of its own (below).
package com.lumensoft.icrp;

import android.content.Context;

import com.lumensoft.ks.KSStore;
import com.lumensoft.ks.KSWire;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Relay protocol (stand-in relay server side). The relay is a mailbox keyed by a one-time authentication number.
 * Each call opens its own TCP connection to the host and port given to the constructor, sends one request, reads
 * one reply and closes (connect timeout 10 s). Messages are {@link KSWire} frames: [int32 BE length][fields],
 * field = [uint16 BE name length][name][int32 BE value length][value]; text is UTF-8.
 * <ul>
 * <li><b>IMPORT1</b> (the receiving side asks for a number): request OP="IMPORT1". Reply CODE="SC200", MESSAGE,
 * NUMBER (text, e.g. 8 digits, unique among open mailboxes; the user types it on the sending side).</li>
 * <li><b>IMPORT2</b> (the receiving side waits for the upload): request OP="IMPORT2", NUMBER. The relay holds the
 * connection until an EXPORT1 with that NUMBER arrives, then replies CODE="SC201", MESSAGE, CERT (DER certificate),
 * KEY (the encrypted PKCS#8 key file, as stored), and closes the mailbox; if nothing comes within its own limit
 * (shorter than the client's 180 s read timeout) it replies with a failure CODE.</li>
 * <li><b>EXPORT1</b> (the sending side uploads): request OP="EXPORT1", NUMBER, CERT, KEY. Reply CODE="SC202",
 * MESSAGE once the pair is stored for that number (or handed to the waiting IMPORT2); unknown NUMBER: a failure
 * CODE.</li>
 * </ul>
 * A PC importing from the phone uses IMPORT1/IMPORT2 and the phone EXPORT1, and the other way round. Failure codes
 * are the relay's own (e.g. "SC404" unknown number, "SC408" timeout); this client makes "SC900" for a network or
 * local failure. Every reply carries CODE and MESSAGE.
 */
public class KSICRProtocol {
	private static final int CONNECT_TIMEOUT = 10000, IMPORT_TIMEOUT = 180000, READ_TIMEOUT = 30000;

	private final String m_host;
	private final int m_port;
	private String m_number = null;

	public KSICRProtocol(String host, int port) {
		m_host = host;
		m_port = port;
	}

	/** Asks the relay for an authentication number: CODE "SC200", MESSAGE, RANDOMNUMBER. */
	public Hashtable<String, Object> import1() {
		Map<String, byte[]> req = new LinkedHashMap<String, byte[]>();
		req.put("OP", KSWire.text("IMPORT1"));
		Hashtable<String, Object> r = call(req, READ_TIMEOUT);
		if ("SC200".equals(r.get("CODE"))) {
			m_number = (String) r.get("NUMBER");
			r.put("RANDOMNUMBER", m_number == null ? "" : m_number);
		}
		return r;
	}

	/** Waits for the upload under the number of import1: CODE "SC201", MESSAGE, CERT, KEY. Never throws. */
	public Hashtable<String, Object> import2() {
		if (m_number == null)
			return result("SC900", "no authentication number: call import1 first");
		Map<String, byte[]> req = new LinkedHashMap<String, byte[]>();
		req.put("OP", KSWire.text("IMPORT2"));
		req.put("NUMBER", KSWire.text(m_number));
		Hashtable<String, Object> r = call(req, IMPORT_TIMEOUT);
		if ("SC201".equals(r.get("CODE")) && !(r.get("CERT") instanceof byte[] && r.get("KEY") instanceof byte[]))
			return result("SC900", "reply without certificate or key");
		return r;
	}

	/** Writes the pair into the certificate store so that KSCertificateLoader lists it. */
	public void saveCertAndKey(byte[] cert, byte[] key, Context ctx) throws IOException {
		if (cert == null || key == null)
			throw new IOException("no certificate or key");
		KSStore.save(cert, key, ctx);
	}

	public byte[] getCert(String certPath) {
		return readOrNull(certPath, KSStore.CERT_FILE);
	}

	public byte[] getKey(String certPath) {
		return readOrNull(certPath, KSStore.KEY_FILE);
	}

	/** Uploads the pair under the number the other side shows: CODE "SC202", MESSAGE. */
	public Hashtable<String, Object> export1(byte[] cert, byte[] key, String authNumber) {
		if (cert == null || key == null || authNumber == null)
			return result("SC900", "no certificate, key or authentication number");
		Map<String, byte[]> req = new LinkedHashMap<String, byte[]>();
		req.put("OP", KSWire.text("EXPORT1"));
		req.put("NUMBER", KSWire.text(authNumber.trim()));
		req.put("CERT", cert);
		req.put("KEY", key);
		return call(req, READ_TIMEOUT);
	}

	private static byte[] readOrNull(String certPath, String name) {
		try {
			return KSStore.read(new File(certPath, name));
		} catch (Exception e) {
			return null;
		}
	}

	/** One request, one reply; text fields become Strings, CERT and KEY stay byte[]. */
	private Hashtable<String, Object> call(Map<String, byte[]> req, int readTimeout) {
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(m_host, m_port), CONNECT_TIMEOUT);
			s.setSoTimeout(readTimeout);
			KSWire.write(s.getOutputStream(), req);
			Hashtable<String, byte[]> reply = KSWire.read(s.getInputStream());
			Hashtable<String, Object> r = new Hashtable<String, Object>();
			for (Map.Entry<String, byte[]> e : reply.entrySet()) {
				boolean binary = e.getKey().equals("CERT") || e.getKey().equals("KEY");
				r.put(e.getKey(), binary ? e.getValue() : KSWire.text(e.getValue()));
			}
			if (!(r.get("CODE") instanceof String))
				return result("SC900", "reply without CODE");
			if (!r.containsKey("MESSAGE"))
				r.put("MESSAGE", "");
			return r;
		} catch (Exception e) {
			return result("SC900", "relay request failed: " + e.getMessage());
		} finally {
			try {
				s.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}

	private static Hashtable<String, Object> result(String code, String message) {
		Hashtable<String, Object> r = new Hashtable<String, Object>();
		r.put("CODE", code);
		r.put("MESSAGE", message == null ? "" : message);
		return r;
	}
}
