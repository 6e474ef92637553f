// Stand-in replacement of the outside trading gateway: the answer a TrHandler gives to the stand-in gateway
// (StandInGateway), which turns it into the 'S' reply PacketManager.ProcReceiveData/SendRequestData reads.
package standin;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A reply = the request header echoed (TR code, request id, user header) + the 93-byte message header + body.
 * Defaults: RTcommand '0', no message (MessageDisType '0'), TRContinue ' ' (last page), InterfaceID ' ' (struct
 * body), encrypted and compressed when the request was.
 */
public final class TrReply {
	final byte[] body;
	char rtCommand = '0';
	char continueFlag = ' ';
	char interfaceId = ' ';
	String messageCode = "";
	String message = "";
	Boolean compress = null;
	final Map<Integer, byte[]> headerPatches = new LinkedHashMap<Integer, byte[]>();

	private TrReply(byte[] body) {
		this.body = body == null ? new byte[0] : body;
	}

	/** A successful reply with this body. */
	public static TrReply of(byte[] body) {
		return new TrReply(body);
	}

	/** A system error (RTcommand '1'): the client calls onSystemError with code and text, then onRequestData. */
	public static TrReply error(String code, String text) {
		TrReply r = new TrReply(new byte[0]);
		r.rtCommand = '1';
		return r.message(code, text);
	}

	/** Adds a message (MessageDisType '2', MessageCD, Message1): the client calls onMessageData before the data. */
	public TrReply message(String code, String text) {
		messageCode = code == null ? "" : code;
		message = text == null ? "" : text;
		return this;
	}

	/** TRContinue: 'F' or 'M' = more pages (contFlag 2), 'D' = contFlag 1, ' ' or 'E' = last page. */
	public TrReply continued(char flag) {
		continueFlag = flag;
		return this;
	}

	/** InterfaceID 'F': the body is String-FID (data mode 1), not a struct. */
	public TrReply stringFid() {
		interfaceId = 'F';
		return this;
	}

	/** Deflate the reply (flag 0x40) or not, whatever the request did. */
	public TrReply compress(boolean on) {
		compress = on;
		return this;
	}

	/** Overwrites reply header bytes [offset, offset + width) with text (ASCII, space padded), e.g. User.OrgCD at 135. */
	public TrReply header(int offset, String text, int width) {
		headerPatches.put(offset, Arrays.copyOf(new Writer().text(text, width).toBytes(), width));
		return this;
	}

	/** Builds fixed-width bodies: EUC-KR text clipped and space padded, as the client's DataBuilders read them. */
	public static final class Writer {
		private final ByteArrayOutputStream m_out = new ByteArrayOutputStream();

		public Writer bytes(byte[] b) {
			m_out.write(b, 0, b.length);
			return this;
		}

		/** b padded with pad (or clipped) to width bytes. */
		public Writer bytes(byte[] b, int width, byte pad) {
			byte[] f = new byte[width];
			Arrays.fill(f, pad);
			System.arraycopy(b, 0, f, 0, Math.min(b.length, width));
			return bytes(f);
		}

		public Writer text(String s, int width) {
			return bytes((s == null ? "" : s).getBytes(TrRequest.EUC_KR), width, (byte) ' ');
		}

		/** The spare byte the client's attribute mode leaves after a field. */
		public Writer gap() {
			m_out.write(' ');
			return this;
		}

		public int size() {
			return m_out.size();
		}

		public byte[] toBytes() {
			return m_out.toByteArray();
		}
	}
}
