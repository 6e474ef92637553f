// Stand-in replacement of the outside certificate library: com.lumensoft.ks.KSWire, the field frame
// that KSCmp and KSICRProtocol speak; the stand-in CA and relay servers can reuse it.
package com.lumensoft.ks;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;

/**
 * One message = [int32 BE N][N bytes of fields]; each field = [uint16 BE name length][name, UTF-8]
 * [int32 BE value length][value bytes]. Text values are UTF-8. Field order is free, names are unique.
 * A message is at most 1 MiB.
 */
public final class KSWire {
	public static final int MAX_MESSAGE = 1 << 20;

	private KSWire() {
	}

	public static void write(OutputStream os, Map<String, byte[]> fields) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(body);
		for (Map.Entry<String, byte[]> e : fields.entrySet()) {
			byte[] name = e.getKey().getBytes(StandardCharsets.UTF_8);
			d.writeShort(name.length);
			d.write(name);
			d.writeInt(e.getValue().length);
			d.write(e.getValue());
		}
		DataOutputStream out = new DataOutputStream(os);
		out.writeInt(body.size());
		body.writeTo(out);
		out.flush();
	}

	public static Hashtable<String, byte[]> read(InputStream is) throws IOException {
		DataInputStream in = new DataInputStream(is);
		int n = in.readInt();
		if (n < 0 || n > MAX_MESSAGE)
			throw new IOException("bad message length " + n);
		byte[] body = new byte[n];
		in.readFully(body);
		DataInputStream d = new DataInputStream(new java.io.ByteArrayInputStream(body));
		Hashtable<String, byte[]> fields = new Hashtable<String, byte[]>();
		while (d.available() > 0) {
			byte[] name = new byte[d.readUnsignedShort()];
			d.readFully(name);
			int len = d.readInt();
			if (len < 0 || len > d.available())
				throw new IOException("bad field length " + len);
			byte[] value = new byte[len];
			d.readFully(value);
			fields.put(new String(name, StandardCharsets.UTF_8), value);
		}
		return fields;
	}

	public static byte[] text(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	public static String text(byte[] b) {
		return b == null ? null : new String(b, StandardCharsets.UTF_8);
	}
}
