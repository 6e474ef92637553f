// Stand-in replacement of the outside trading gateway: the TCP server that NetSession, SessionReceiver/SessionSender,
// PacketManager and PacketHeaderHanKook talk to, listening on 127.0.0.1 only.
package standin;

import com.elrivia.corelib.net.packet.header.PacketHeaderHanKook;
import com.lumensoft.ks.KSException;
import com.lumensoft.ks.KSServerChannel;

import org.bouncycastle.cms.CMSSignedData;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Frames both ways are [TotalLen int32 BE][TotalLen bytes], dispatched on byte 6:
 * <ul>
 * <li>'I' public-IP request: answered with 'I' carrying the client's address (bytes 33-64, NUL padded); 'G'
 * (client registration, unused by the library) with 'G', RTcommand '0'.</li>
 * <li>'Y' key exchange: bytes [253, end) go to {@link KSServerChannel#respond}; the reply 'Y' carries its answer at
 * [345, end).</li>
 * <li>'R' TR: each frame's [82, end) is decrypted when flag 0x80; 'F'/'C'/'E' frames are merged by GtUid (first frame
 * whole, later frames without their 82 header bytes); [82, end) is inflated when flag 0x40 (limit OrgCompressLength);
 * a brief signature [2-byte BE length][CMS] is taken off certify-flagged (0x10) bodies; the {@link TrHandler}
 * registered for the TR code answers. The reply echoes the request header (TR code, WinHandle = request id, user
 * header) and is deflated, split into 8000-byte frames and encrypted as the client expects (build, compress, split,
 * encrypt). A TR without handler gets a system error.</li>
 * <li>'0' / '1' real-time registration / release (body at 253: user 16, "0001", "0", BC code 20, key count 4, key
 * bytes 6, keys of keyLength chars + NUL each): kept per connection; {@link #push} sends 'B' records only for
 * registered code and key. No reply.</li>
 * </ul>
 * Start: {@code int port = new StandInGateway(dataDir).start(0)}, then {@code stop()}; by hand:
 * {@code java standin.StandInGateway <port> [dataDir]}. Data: {@link GatewayData}. TRs: {@link LoginTrs}, and
 * whatever other files {@link #register}.
 */
public class StandInGateway {
	public static final File DEFAULT_DATA = new File("stubs/data/gateway");
	static final int CORE = PacketHeaderHanKook.CORE_HEADER_SIZE, HEADER = PacketHeaderHanKook.SEND_HEADER_SIZE;
	static final int MESSAGE_END = PacketHeaderHanKook.RECV_HEADER_SIZE - 1, FRAME_DATA = PacketHeaderHanKook.HK_SEND_CHAIN_MAX_PACKET_SIZE, MAX_FRAME = 1 << 24;
	static final byte FLAG_ENCRYPT = PacketHeaderHanKook.FLAG_ENCRYPT_USE, FLAG_COMPRESS = PacketHeaderHanKook.FLAG_COMPRESS_USE;
	static final byte FLAG_CERTIFY = PacketHeaderHanKook.FLAG_PBK_USE, FLAG_IP4 = PacketHeaderHanKook.FLAG_IP4_USE;

	private final File m_dataDir;
	private final GatewayData m_data;
	private final Map<String, TrHandler> m_handlers = new ConcurrentHashMap<String, TrHandler>();
	private final List<Session> m_sessions = new CopyOnWriteArrayList<Session>();
	private ServerSocket m_server = null;
	private int m_nextSession = 1;

	public StandInGateway() throws IOException {
		this(DEFAULT_DATA);
	}

	public StandInGateway(File dataDir) throws IOException {
		m_dataDir = dataDir;
		m_data = new GatewayData(dataDir);
		LoginTrs.registerAll(this);
	}

	/** Answers trCode with handler from now on (replacing any earlier one). */
	public void register(String trCode, TrHandler handler) {
		m_handlers.put(trCode.trim(), handler);
	}

	public GatewayData getData() {
		return m_data;
	}

	public File getDataDir() {
		return m_dataDir;
	}

	/** Listens on 127.0.0.1:port (0 = any free port); returns the bound port. */
	public synchronized int start(int port) throws IOException {
		if (m_server == null) {
			m_server = Listener.listen(port, "standin-gateway", new Listener.Handler() {
				public void serve(Socket socket) {
					Session session = new Session(StandInGateway.this, socket, nextSessionNo());
					m_sessions.add(session);
					session.run();
				}
			});
		}
		return m_server.getLocalPort();
	}

	/** Closes the listening socket and every connection. */
	public synchronized void stop() {
		Listener.close(m_server);
		m_server = null;
		for (Session s : m_sessions)
			s.close();
		m_sessions.clear();
	}

	public List<Session> sessions() {
		return new ArrayList<Session>(m_sessions);
	}

	/** Sends a real-time record to every connection that registered bcCode with key; returns how many got it. */
	public int push(String bcCode, String key, byte[] record) {
		int n = 0;
		for (Session s : m_sessions)
			if (s.push(bcCode, key, record))
				n++;
		return n;
	}

	private synchronized int nextSessionNo() {
		return m_nextSession++;
	}

	public static void main(String[] args) throws Exception {
		StandInGateway gateway = new StandInGateway(args.length > 1 ? new File(args[1]) : DEFAULT_DATA);
		StandInUpdateTrs.registerAll(gateway, StandInUpdateTrs.DEFAULT_DATA);
		StandInExpertTrs.registerAll(gateway);
		int port = gateway.start(args.length > 0 ? Integer.parseInt(args[0]) : 9600);
		System.out.println("stand-in gateway on 127.0.0.1:" + port);
		Thread.currentThread().join();
	}

	/** One client connection; run() reads its frames and answers them in order. */
	public static final class Session implements Runnable {
		private final StandInGateway m_gateway;
		private final Socket m_socket;
		private final int m_no;
		private final KSServerChannel m_channel = new KSServerChannel();
		private final Map<String, List<byte[]>> m_parts = new HashMap<String, List<byte[]>>();
		private final Map<String, Set<String>> m_realKeys = new HashMap<String, Set<String>>();
		private final Map<String, Integer> m_realKeyLength = new HashMap<String, Integer>();
		private DataOutputStream m_out = null;
		private volatile String m_userId = null;

		Session(StandInGateway gateway, Socket socket, int no) {
			m_gateway = gateway;
			m_socket = socket;
			m_no = no;
		}

		public StandInGateway gateway() {
			return m_gateway;
		}

		/** Connection number, 1 for the first since start. */
		public int number() {
			return m_no;
		}

		/** The user logged in on this connection (HMCM100031H2), or null. */
		public String userId() {
			return m_userId;
		}

		public void setUserId(String id) {
			m_userId = id;
		}

		public boolean isKeyExchanged() {
			return m_channel.isEstablished();
		}

		/** The codes registered by '0' packets and not yet released, with their keys. */
		public Map<String, Set<String>> registrations() {
			Map<String, Set<String>> copy = new HashMap<String, Set<String>>();
			synchronized (m_realKeys) {
				for (Map.Entry<String, Set<String>> e : m_realKeys.entrySet())
					copy.put(e.getKey(), new HashSet<String>(e.getValue()));
			}
			return copy;
		}

		@Override
		public void run() {
			try {
				m_out = new DataOutputStream(m_socket.getOutputStream());
				DataInputStream in = new DataInputStream(m_socket.getInputStream());
				while (true) {
					int len = in.readInt();
					if (len < 3 || len > MAX_FRAME)
						break;
					byte[] packet = new byte[len + 4];
					putInt(packet, 0, len);
					in.readFully(packet, 4, len);
					try {
						dispatch(packet);
					} catch (RuntimeException e) {
						System.err.println("stand-in gateway: frame '" + (char) packet[6] + "' dropped: " + e);
					}
				}
			} catch (IOException e) {
				// end of stream or socket closed
			} finally {
				close();
				m_gateway.m_sessions.remove(this);
			}
		}

		public void close() {
			Listener.close(m_socket);
		}

		private void dispatch(byte[] p) throws IOException {
			switch (p[6]) {
			case 'I':
				send(publicIpReply());
				break;
			case 'G': {
				byte[] r = messageHeader(p, "", "");
				r[108] = '0';
				send(r); // registered client: the client then starts the key exchange
				break;
			}
			case 'Y':
				send(keyExchangeReply(p));
				break;
			case 'R': {
				byte[] whole = assemble(p);
				if (whole != null && whole.length > CORE)
					answer(whole);
				break;
			}
			case '0':
			case '1': {
				byte[] whole = assemble(p);
				if (whole != null && whole.length >= HEADER)
					realRegistration(whole, p[6] == '0');
				break;
			}
			default:
				break; // 'O' echoes of polling and anything else: nothing to answer
			}
		}

		/** 65 bytes: sys header 'S' .. 'S', then the client's address NUL padded to 32 (PacketManager.ProcPublicIPAddressData). */
		private byte[] publicIpReply() {
			byte[] r = new byte[65];
			r[6] = 'I';
			Arrays.fill(r, 7, 33, (byte) ' ');
			r[7] = 'S';
			r[10] = 'S';
			String ip = ((InetSocketAddress) m_socket.getRemoteSocketAddress()).getAddress().getHostAddress();
			byte[] b = ip.getBytes(StandardCharsets.US_ASCII);
			System.arraycopy(b, 0, r, 33, Math.min(32, b.length));
			return r;
		}

		/** The request header, an empty message header, then the server key message at 345 (PacketManager.ProcHandShakeData). */
		private byte[] keyExchangeReply(byte[] p) {
			byte[] clientMsg = p.length > HEADER ? Arrays.copyOfRange(p, HEADER, p.length) : new byte[0];
			byte[] serverMsg = m_channel.respond(clientMsg);
			byte[] r = messageHeader(p, "", "");
			r[6] = 'Y';
			return concat(r, serverMsg);
		}

		/** Decrypts a frame, and collects 'F'/'C'/'E' frames until the last; the whole packet, or null while parts are missing. */
		private byte[] assemble(byte[] p) {
			if ((p[9] & FLAG_ENCRYPT) != 0 && p.length > CORE) {
				try {
					p = concat(Arrays.copyOf(p, CORE), m_channel.decrypt(Arrays.copyOfRange(p, CORE, p.length)));
				} catch (KSException e) {
					System.err.println("stand-in gateway: undecryptable frame dropped: " + e.getMessage());
					return null;
				}
			}
			char part = (char) p[10];
			if (part != 'F' && part != 'C' && part != 'E')
				return p;
			String gtUid = TrRequest.text(p, 50, 32);
			List<byte[]> parts = m_parts.get(gtUid);
			if (part == 'F' || parts == null) {
				parts = new ArrayList<byte[]>();
				m_parts.put(gtUid, parts);
			}
			parts.add(p);
			if (part != 'E')
				return null;
			m_parts.remove(gtUid);
			ByteArrayOutputStream whole = new ByteArrayOutputStream();
			for (int i = 0; i < parts.size(); i++)
				whole.write(parts.get(i), i == 0 ? 0 : CORE, parts.get(i).length - (i == 0 ? 0 : CORE));
			return whole.toByteArray();
		}

		private void answer(byte[] p) throws IOException {
			if ((p[9] & FLAG_COMPRESS) != 0) {
				byte[] plain = inflate(Arrays.copyOfRange(p, CORE, p.length), getInt(p, 17));
				if (plain == null)
					return;
				p = concat(Arrays.copyOf(p, CORE), plain);
			}
			if (p.length < HEADER)
				return;
			byte[] header = Arrays.copyOf(p, HEADER);
			byte[] body = Arrays.copyOfRange(p, HEADER, p.length);
			byte[] signature = null;
			if ((header[9] & FLAG_CERTIFY) != 0 && body.length > 3 && body[2] == 0x30) {
				int n = ((body[0] & 0xFF) << 8) | (body[1] & 0xFF);
				if (n > 0 && n + 2 <= body.length && isCms(Arrays.copyOfRange(body, 2, 2 + n))) {
					signature = Arrays.copyOfRange(body, 2, 2 + n);
					body = Arrays.copyOfRange(body, 2 + n, body.length);
				}
			}
			TrRequest request = new TrRequest(this, header, body, signature);
			TrHandler handler = m_gateway.m_handlers.get(request.trCode());
			TrReply reply;
			try {
				reply = handler == null ? TrReply.error("99999", "unknown TR " + request.trCode()) : handler.handle(request);
			} catch (Exception e) {
				reply = TrReply.error("99998", "stand-in gateway: " + e);
			}
			if (reply == null)
				return;
			boolean compress = reply.compress != null ? reply.compress.booleanValue() : (header[9] & FLAG_COMPRESS) != 0;
			for (byte[] frame : replyFrames(header, reply, (header[9] & FLAG_ENCRYPT) != 0, compress))
				send(frame);
		}

		/** Build, compress, split, encrypt (PacketManager's order), as PacketManager.ProcReceiveData undoes it. */
		private List<byte[]> replyFrames(byte[] header, TrReply reply, boolean encrypt, boolean compress) throws IOException {
			byte[] h = messageHeader(header, reply.messageCode, reply.message);
			h[6] = 'S';
			h[7] = 'S';
			h[8] = (byte) reply.interfaceId;
			h[10] = 'S';
			h[108] = (byte) reply.rtCommand;
			h[109] = (byte) reply.continueFlag;
			for (Map.Entry<Integer, byte[]> e : reply.headerPatches.entrySet())
				System.arraycopy(e.getValue(), 0, h, e.getKey(), e.getValue().length);
			byte[] pkt = concat(h, reply.body);
			byte flags = FLAG_IP4;
			putShort(pkt, 11, 0);
			putInt(pkt, 13, pkt.length - CORE);
			putInt(pkt, 17, 0);
			if (compress) {
				putInt(pkt, 17, pkt.length - CORE);
				pkt = concat(Arrays.copyOf(pkt, CORE), deflate(Arrays.copyOfRange(pkt, CORE, pkt.length)));
				flags |= FLAG_COMPRESS;
			}
			if (encrypt)
				flags |= FLAG_ENCRYPT;
			pkt[9] = flags;
			List<byte[]> frames = new ArrayList<byte[]>();
			int data = pkt.length - CORE;
			int count = data <= FRAME_DATA ? 1 : (data + FRAME_DATA - 1) / FRAME_DATA;
			for (int i = 0; i < count; i++) {
				int from = CORE + i * FRAME_DATA, to = Math.min(pkt.length, from + FRAME_DATA);
				byte[] f = concat(Arrays.copyOf(pkt, CORE), Arrays.copyOfRange(pkt, count == 1 ? CORE : from, count == 1 ? pkt.length : to));
				if (count > 1) {
					f[10] = (byte) (i == 0 ? 'F' : i == count - 1 ? 'E' : 'C');
					putShort(f, 11, i);
					putInt(f, 13, data);
				}
				if (encrypt) {
					byte[] plain = Arrays.copyOfRange(f, CORE, f.length);
					putInt(f, 13, plain.length);
					try {
						f = concat(Arrays.copyOf(f, CORE), m_channel.encrypt(plain));
					} catch (KSException e) {
						throw new IOException("reply not encrypted: " + e.getMessage());
					}
				}
				frames.add(f);
			}
			return frames;
		}

		private void realRegistration(byte[] p, boolean register) {
			synchronized (m_realKeys) {
				registerKeys(p, register);
			}
		}

		private void registerKeys(byte[] p, boolean register) {
			String bcCode = TrRequest.text(p, HEADER + 21, 20).trim();
			int count = toInt(TrRequest.text(p, HEADER + 41, 4)), bytes = toInt(TrRequest.text(p, HEADER + 45, 6));
			if (bcCode.isEmpty() || count <= 0 || bytes < count)
				return;
			int keyLength = bytes / count - 1;
			Set<String> keys = m_realKeys.get(bcCode);
			if (keys == null && register) {
				keys = new HashSet<String>();
				m_realKeys.put(bcCode, keys);
			}
			m_realKeyLength.put(bcCode, keyLength);
			for (int i = 0; i < count && keys != null; i++) {
				String key = TrRequest.text(p, HEADER + 51 + i * (keyLength + 1), keyLength).trim();
				if (register)
					keys.add(key);
				else
					keys.remove(key);
			}
			if (keys != null && keys.isEmpty())
				m_realKeys.remove(bcCode);
		}

		/**
		 * Sends one 'B' record if this connection registered bcCode with key: PushCnt 1, PushKey = bcCode in 8 bytes
		 * (the client matches it byte for byte), RtsStSize = record length, RtsStCnt 1, the key padded to the registered
		 * key length, the record (PacketManager.ProcessSingleRealPacket). False when not registered or not sent.
		 */
		public boolean push(String bcCode, String key, byte[] record) {
			int keyLength;
			synchronized (m_realKeys) {
				Set<String> keys = m_realKeys.get(bcCode.trim());
				if (keys == null || !keys.contains(key == null ? "" : key.trim()))
					return false;
				keyLength = m_realKeyLength.get(bcCode.trim());
			}
			if (record.length > Short.MAX_VALUE || keyLength > 255)
				throw new IllegalArgumentException("record of " + record.length + " bytes, key of " + keyLength);
			TrReply.Writer w = new TrReply.Writer();
			w.bytes(new byte[7]).bytes(new byte[] { 0x00, 1 }).text(bcCode, 8);
			w.bytes(new byte[] { (byte) (record.length >> 8), (byte) record.length, 1, (byte) keyLength });
			w.text(key, keyLength).bytes(record);
			byte[] p = w.toBytes();
			p[6] = 'B';
			try {
				send(p);
				return true;
			} catch (IOException e) {
				return false;
			}
		}

		/** Writes one raw frame (e.g. a push {@link #push} would not send); TotalLen (bytes 0-3) is set here. */
		public void send(byte[] frame) throws IOException {
			putInt(frame, 0, frame.length - 4);
			DataOutputStream out = m_out;
			if (out == null)
				throw new IOException("not connected");
			synchronized (out) {
				out.write(frame);
				out.flush();
			}
		}

		/** The first 253 bytes of p (space padded) + the 92-byte message header: '0' without text, else '2' + code + text. */
		private static byte[] messageHeader(byte[] p, String code, String text) {
			byte[] h = new byte[MESSAGE_END];
			Arrays.fill(h, (byte) ' ');
			System.arraycopy(p, 0, h, 0, Math.min(p.length, HEADER));
			TrReply.Writer w = new TrReply.Writer();
			w.text(text.isEmpty() ? "0" : "2", 1).gap().text(code, 8).text(text, 80).bytes(new byte[2]);
			System.arraycopy(w.toBytes(), 0, h, HEADER, MESSAGE_END - HEADER);
			return h;
		}

		private static boolean isCms(byte[] b) {
			try {
				new CMSSignedData(b);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
	}

	static byte[] deflate(byte[] b) {
		Deflater d = new Deflater(Deflater.BEST_COMPRESSION);
		d.setInput(b);
		d.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!d.finished())
			out.write(buf, 0, d.deflate(buf));
		d.end();
		return out.toByteArray();
	}

	/** Inflates b, or null when it is not zlib data or gives more than limit bytes. */
	static byte[] inflate(byte[] b, int limit) {
		Inflater inf = new Inflater();
		try {
			inf.setInput(b);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			while (!inf.finished()) {
				int n = inf.inflate(buf);
				if (n == 0 && (inf.needsInput() || inf.needsDictionary()))
					break;
				out.write(buf, 0, n);
				if (out.size() > limit)
					return null;
			}
			return out.toByteArray();
		} catch (DataFormatException e) {
			return null;
		} finally {
			inf.end();
		}
	}

	static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	static void putInt(byte[] b, int off, int v) {
		b[off] = (byte) (v >>> 24);
		b[off + 1] = (byte) (v >>> 16);
		b[off + 2] = (byte) (v >>> 8);
		b[off + 3] = (byte) v;
	}

	static void putShort(byte[] b, int off, int v) {
		b[off] = (byte) (v >>> 8);
		b[off + 1] = (byte) v;
	}

	static int getInt(byte[] b, int off) {
		return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
	}

	static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
