// Stand-in replacement of the outside trading gateway: one TR request as the stand-in gateway (StandInGateway)
// hands it to a TrHandler, read from the 253-byte request header that PacketManager writes.
package standin;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * The request header (bytes [0, 253) of the packet, see PacketManager.convertNormal_ITG_To_SiteHeader) and the
 * body after it. Header texts are ASCII, body texts EUC-KR; the helpers read fixed-width fields.
 */
public final class TrRequest {
	public static final Charset EUC_KR = Charset.forName("EUC-KR");

	private final StandInGateway.Session m_session;
	private final byte[] m_header;
	private final byte[] m_body;
	private final byte[] m_signature;

	TrRequest(StandInGateway.Session session, byte[] header, byte[] body, byte[] signature) {
		m_session = session;
		m_header = header;
		m_body = body;
		m_signature = signature;
	}

	/** TRBase.TRName (bytes 33-44), trimmed. */
	public String trCode() {
		return text(m_header, 33, 12).trim();
	}

	/** The TR body (after the header and any brief signature). */
	public byte[] body() {
		return m_body;
	}

	/** A copy of the 253-byte request header. */
	public byte[] header() {
		return m_header.clone();
	}

	/** User.UserID (bytes 158-165), trimmed: the session user the client puts in every header. */
	public String headerUserId() {
		return text(m_header, 158, 8).trim();
	}

	/** User.AccntNo (bytes 171-180), trimmed: the client's current account. */
	public String headerAccountNo() {
		return text(m_header, 171, 10).trim();
	}

	/** TRDetail.TRContinue (byte 109) is 'N': the client asks for the next page. */
	public boolean isNextPage() {
		return m_header[109] == 'N';
	}

	/** Sys.InterfaceID (byte 8): the first letter of the request's server destination. */
	public char destination() {
		return (char) m_header[8];
	}

	/** The brief signature (CMS) sent before the body of a certify-flagged TR, or null. */
	public byte[] briefSignature() {
		return m_signature;
	}

	public StandInGateway.Session session() {
		return m_session;
	}

	public GatewayData data() {
		return m_session.gateway().getData();
	}

	/** Body text of [off, off + len) (EUC-KR, trailing NULs dropped, spaces kept); "" past the end. */
	public String text(int off, int len) {
		return text(m_body, off, len);
	}

	/** Body bytes of [off, off + len), clipped to the body. */
	public byte[] bytes(int off, int len) {
		int from = Math.min(Math.max(off, 0), m_body.length);
		return Arrays.copyOfRange(m_body, from, Math.min(m_body.length, from + Math.max(len, 0)));
	}

	static String text(byte[] b, int off, int len) {
		int from = Math.min(Math.max(off, 0), b.length), to = Math.min(b.length, from + Math.max(len, 0));
		while (to > from && b[to - 1] == 0)
			to--;
		return new String(b, from, to - from, EUC_KR);
	}
}
