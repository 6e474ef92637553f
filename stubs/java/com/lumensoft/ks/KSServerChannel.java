// Stand-in replacement of the outside certificate library: com.lumensoft.ks.KSServerChannel, the server
// half of the KSClient secure-channel scheme (see KSClient), for the stand-in trading gateway.
package com.lumensoft.ks;

import java.security.KeyPair;
import java.security.SecureRandom;

/**
 * One instance per client connection. {@link #respond} takes the client's key message C (bytes [253, end) of the
 * 'Y' request) and returns the message to put at [345, end) of the 'Y' reply: S (channel up on this side) or the
 * retry message R when C is unusable. Then {@link #decrypt} the [82, end) part of 0x80 requests and
 * {@link #encrypt} that of 0x80 replies.
 */
public final class KSServerChannel {
	private byte[] m_key = null;
	private byte[] m_sid = null;

	public KSServerChannel() {
	}

	/** S = "KSS1" || SID || server public key || 0x00, or R = "KSR1" || 0x00 when C is unusable. */
	public byte[] respond(byte[] clientMsg) {
		try {
			if (!KSClient.startsWith(clientMsg, KSClient.MAGIC_CLIENT))
				throw new KSException(-201, "bad client key message");
			KeyPair kp = KSClient.newKeyPair();
			byte[] sid = new byte[KSClient.SID_LEN];
			new SecureRandom().nextBytes(sid);
			m_key = KSClient.deriveKey(KSClient.agree(kp, KSClient.readPublicKey(clientMsg, KSClient.MAGIC_CLIENT.length)), sid);
			m_sid = sid;
			byte[] s = KSClient.concat(KSClient.concat(KSClient.MAGIC_SERVER, sid), kp.getPublic().getEncoded());
			return KSClient.concat(s, new byte[1]);
		} catch (KSException e) {
			m_key = null;
			m_sid = null;
			return KSClient.concat(KSClient.MAGIC_RETRY, new byte[1]);
		}
	}

	public boolean isEstablished() {
		return m_key != null;
	}

	public byte[] getSid() {
		return m_sid == null ? null : m_sid.clone();
	}

	public byte[] encrypt(byte[] plain) throws KSException {
		return KSClient.seal(m_key, plain);
	}

	public byte[] decrypt(byte[] cipher) throws KSException {
		return KSClient.open(m_key, cipher);
	}
}
