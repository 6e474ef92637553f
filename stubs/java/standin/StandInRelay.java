// Stand-in replacement of the outside certificate relay server: the mailbox through which a certificate and its
// encrypted key are copied between a PC and the phone, speaking the relay protocol that the stand-in
// com.lumensoft.icrp.KSICRProtocol documents (CertManager ReqCertNum, ReqCertFileImport, ReqCertFileExport).
package standin;

import com.lumensoft.ks.KSWire;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Listens on 127.0.0.1 only and answers one KSWire request per connection, each on its own thread:
 * IMPORT1 opens a mailbox under a new 8-digit number; EXPORT1 puts a certificate and key into the mailbox of its
 * NUMBER; IMPORT2 waits (up to {@link #WAIT_MILLIS}) until the mailbox of its NUMBER holds a pair, hands it over
 * and closes the mailbox. A mailbox left open for {@link #MAILBOX_MILLIS} is dropped. Failure codes: SC400 bad
 * request, SC404 unknown or expired number, SC408 nothing uploaded in time, SC409 already uploaded, SC503 relay
 * stopping. Holds nothing on disk.
 */
public final class StandInRelay {
	public static final long WAIT_MILLIS = 120000L, MAILBOX_MILLIS = 600000L;
	public static final int DEFAULT_PORT = 10500;

	private static final class Mailbox {
		final long opened = System.currentTimeMillis();
		byte[] cert = null, key = null;
	}

	private final Map<String, Mailbox> m_boxes = new HashMap<String, Mailbox>();
	private final SecureRandom m_random = new SecureRandom();
	private ServerSocket m_server = null;
	private boolean m_stopped = false;

	/** Starts listening on 127.0.0.1:port (0 = any free port); returns the port. */
	public synchronized int start(int port) throws IOException {
		m_server = Listener.listen(port, "StandInRelay", this::serve);
		m_stopped = false;
		return m_server.getLocalPort();
	}

	public synchronized void stop() {
		m_stopped = true;
		m_boxes.clear();
		notifyAll();
		Listener.close(m_server);
		m_server = null;
	}

	private void serve(Socket s) {
		try {
			s.setSoTimeout(30000);
			Hashtable<String, byte[]> req = KSWire.read(s.getInputStream());
			KSWire.write(s.getOutputStream(), answer(req));
		} catch (IOException e) {
			// the client went away
		}
	}

	private Map<String, byte[]> answer(Hashtable<String, byte[]> req) {
		String op = KSWire.text(req.get("OP")), number = KSWire.text(req.get("NUMBER"));
		if ("IMPORT1".equals(op))
			return reply("SC200", "authentication number issued", "NUMBER", open());
		if (number == null)
			return reply("SC400", "no operation or number", null, null);
		if ("EXPORT1".equals(op))
			return upload(number.trim(), req.get("CERT"), req.get("KEY"));
		if ("IMPORT2".equals(op))
			return waitFor(number.trim());
		return reply("SC400", "unknown operation " + op, null, null);
	}

	private synchronized String open() {
		sweep();
		String number;
		do {
			number = String.format("%08d", m_random.nextInt(100000000));
		} while (m_boxes.containsKey(number));
		m_boxes.put(number, new Mailbox());
		return number;
	}

	private synchronized Map<String, byte[]> upload(String number, byte[] cert, byte[] key) {
		sweep();
		Mailbox box = m_boxes.get(number);
		if (box == null)
			return reply("SC404", "unknown or expired authentication number", null, null);
		if (box.cert != null)
			return reply("SC409", "a certificate was already sent under this number", null, null);
		if (cert == null || key == null || key.length == 0 || !isCertificate(cert))
			return reply("SC400", "certificate or key missing or unreadable", null, null);
		box.cert = cert;
		box.key = key;
		notifyAll();
		return reply("SC202", "certificate sent", null, null);
	}

	private synchronized Map<String, byte[]> waitFor(String number) {
		long until = System.currentTimeMillis() + WAIT_MILLIS;
		Mailbox box;
		while ((box = m_boxes.get(number)) != null && box.cert == null && !m_stopped) {
			long left = until - System.currentTimeMillis();
			if (left <= 0) {
				m_boxes.remove(number);
				return reply("SC408", "no certificate arrived in time", null, null);
			}
			try {
				wait(left);
			} catch (InterruptedException e) {
				return reply("SC503", "relay stopping", null, null);
			}
		}
		if (m_stopped)
			return reply("SC503", "relay stopping", null, null);
		if (box == null)
			return reply("SC404", "unknown or expired authentication number", null, null);
		m_boxes.remove(number);
		Map<String, byte[]> r = reply("SC201", "certificate received", "CERT", box.cert);
		r.put("KEY", box.key);
		return r;
	}

	/** Drops mailboxes open longer than MAILBOX_MILLIS. */
	private void sweep() {
		long now = System.currentTimeMillis();
		for (Iterator<Mailbox> it = m_boxes.values().iterator(); it.hasNext(); ) {
			if (now - it.next().opened > MAILBOX_MILLIS)
				it.remove();
		}
	}

	private static boolean isCertificate(byte[] der) {
		try {
			CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static Map<String, byte[]> reply(String code, String message, String name, Object value) {
		Map<String, byte[]> r = new LinkedHashMap<String, byte[]>();
		r.put("CODE", KSWire.text(code));
		r.put("MESSAGE", KSWire.text(message));
		if (name != null)
			r.put(name, value instanceof String ? KSWire.text((String) value) : (byte[]) value);
		return r;
	}

	/** java standin.StandInRelay [port]: runs until killed (default port 10500). */
	public static void main(String[] args) throws Exception {
		int port = new StandInRelay().start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("certificate relay on 127.0.0.1:" + port);
		Thread.currentThread().join();
	}
}
