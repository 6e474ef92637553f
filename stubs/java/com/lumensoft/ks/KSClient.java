// Stand-in replacement of the outside certificate library: com.lumensoft.ks.KSClient, the client half of
// the secure channel that encrypts every TR with the encrypt flag. The server half is KSServerChannel.
package com.lumensoft.ks;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Secure channel scheme (version 1), ephemeral EC Diffie-Hellman on P-256 (secp256r1) from the JDK providers:
 * <ol>
 * <li>Client, {@link #keyInit()}: a fresh key pair; message C = "KSC1" (ASCII) || client public key as DER
 * X.509 SubjectPublicKeyInfo (91 bytes). PacketManager sends C as bytes [253, end) of the 'Y' request.</li>
 * <li>Server ({@link KSServerChannel#respond}): its own fresh key pair and a random 16-byte session id SID;
 * message S = "KSS1" || SID (16) || server SubjectPublicKeyInfo (DER) || 0x00. The one trailing zero byte is
 * there for SecManager.trimZero, which drops it; the DER length makes any trailing bytes harmless. S goes in
 * bytes [345, end) of the 'Y' reply. A server that cannot use C answers R = "KSR1" || 0x00 instead.</li>
 * <li>Both: Z = ECDH(own private key, peer public key) (32 bytes); session key K = first 16 bytes of
 * SHA-256("KSClient-v1" || SID || Z), used as an AES-128 key.</li>
 * <li>{@link #keyFinal}: 0 = channel up; -100 = R received, or no keyInit pending (handshake again);
 * a malformed S throws KSException.</li>
 * <li>Every message, both directions: AES/GCM/NoPadding under K with a random 12-byte nonce N and a 128-bit tag;
 * output = N || ciphertext || tag (plaintext length + 28 bytes). A bad tag throws KSException.</li>
 * </ol>
 */
public class KSClient {
	static final byte[] MAGIC_CLIENT = ascii("KSC1"), MAGIC_SERVER = ascii("KSS1"), MAGIC_RETRY = ascii("KSR1");
	static final int SID_LEN = 16, NONCE_LEN = 12, TAG_BITS = 128;
	private static final SecureRandom RANDOM = new SecureRandom();

	private KeyPair m_keyPair = null;
	private byte[] m_key = null;
	private byte[] m_sid = null;

	public KSClient() {
	}

	/** Starts a handshake: returns C (see the class comment). */
	public byte[] keyInit() throws KSException {
		m_keyPair = newKeyPair();
		return concat(MAGIC_CLIENT, m_keyPair.getPublic().getEncoded());
	}

	/** Completes the handshake with S: 0 = up, -100 = handshake again. */
	public int keyFinal(byte[] serverMsg) throws KSException {
		if (startsWith(serverMsg, MAGIC_RETRY) || m_keyPair == null) {
			m_keyPair = null;
			return -100;
		}
		if (!startsWith(serverMsg, MAGIC_SERVER) || serverMsg.length < MAGIC_SERVER.length + SID_LEN + 2)
			throw new KSException(-201, "bad key exchange message");
		byte[] sid = Arrays.copyOfRange(serverMsg, 4, 4 + SID_LEN);
		PublicKey peer = readPublicKey(serverMsg, 4 + SID_LEN);
		m_key = deriveKey(agree(m_keyPair, peer), sid);
		m_sid = sid;
		m_keyPair = null;
		return 0;
	}

	public byte[] getSid() {
		return m_sid == null ? null : m_sid.clone();
	}

	public byte[] encrypt(byte[] plain) throws KSException {
		return seal(m_key, plain);
	}

	public byte[] decrypt(byte[] cipher) throws KSException {
		return open(m_key, cipher);
	}

	// ---- scheme primitives shared with KSServerChannel ----

	static KeyPair newKeyPair() throws KSException {
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
			g.initialize(new ECGenParameterSpec("secp256r1"), RANDOM);
			return g.generateKeyPair();
		} catch (Exception e) {
			throw new KSException(-200, "EC key generation failed: " + e);
		}
	}

	/** The DER SubjectPublicKeyInfo that starts at off (its own length decides where it ends). */
	static PublicKey readPublicKey(byte[] b, int off) throws KSException {
		try {
			if ((b[off] & 0xFF) != 0x30)
				throw new IllegalArgumentException("not a SEQUENCE");
			int l = b[off + 1] & 0xFF, head = 2;
			if (l > 0x80) {
				int n = l - 0x80;
				l = 0;
				for (int i = 0; i < n; i++)
					l = (l << 8) | (b[off + 2 + i] & 0xFF);
				head += n;
			}
			if (off + head + l > b.length)
				throw new IllegalArgumentException("short key");
			byte[] spki = Arrays.copyOfRange(b, off, off + head + l);
			return KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(spki));
		} catch (Exception e) {
			throw new KSException(-202, "bad public key: " + e);
		}
	}

	static byte[] agree(KeyPair own, PublicKey peer) throws KSException {
		try {
			KeyAgreement ka = KeyAgreement.getInstance("ECDH");
			ka.init(own.getPrivate());
			ka.doPhase(peer, true);
			return ka.generateSecret();
		} catch (Exception e) {
			throw new KSException(-203, "key agreement failed: " + e);
		}
	}

	static byte[] deriveKey(byte[] z, byte[] sid) throws KSException {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(ascii("KSClient-v1"));
			md.update(sid);
			md.update(z);
			return Arrays.copyOf(md.digest(), 16);
		} catch (Exception e) {
			throw new KSException(-204, e.toString());
		}
	}

	static byte[] seal(byte[] key, byte[] plain) throws KSException {
		if (key == null)
			throw new KSException(-210, "secure channel not established");
		try {
			byte[] nonce = new byte[NONCE_LEN];
			RANDOM.nextBytes(nonce);
			Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, nonce));
			return concat(nonce, c.doFinal(plain));
		} catch (Exception e) {
			throw new KSException(-211, "encryption failed: " + e);
		}
	}

	static byte[] open(byte[] key, byte[] msg) throws KSException {
		if (key == null)
			throw new KSException(-210, "secure channel not established");
		try {
			Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, msg, 0, NONCE_LEN));
			return c.doFinal(msg, NONCE_LEN, msg.length - NONCE_LEN);
		} catch (Exception e) {
			throw new KSException(-212, "decryption failed: " + e);
		}
	}

	static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	static boolean startsWith(byte[] b, byte[] prefix) {
		return b != null && b.length >= prefix.length && Arrays.equals(Arrays.copyOf(b, prefix.length), prefix);
	}

	static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
