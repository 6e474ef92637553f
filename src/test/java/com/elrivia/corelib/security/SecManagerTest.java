/*
 * Exercises SecManager's key exchange and packet encryption against KSServerChannel, the server
 * half of the scheme. setUp clears the singleton and initializes it, so each test starts with no
 * channel. The order of calls matters: getSharedReqKey produces the client's key message, the
 * server responds to it, and setSharedEncKey takes that response. Only after that do
 * makeEncryptPacket and decryptPacketData work with the shared key, in both directions.
 */
package com.elrivia.corelib.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrivia.corelib.net.packet.PacketManager;
import com.lumensoft.ks.KSServerChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** J2 step 2: the secure channel as PacketManager drives it, against the server half of the scheme. */
@RunWith(RobolectricTestRunner.class)
public class SecManagerTest {
	@Before
	public void setUp() {
		SecManager.cleanInstance();
		assertTrue(SecManager.initManager());
	}

	/** The 'Y' reply as the gateway sends it: 345 header bytes, then the server's key message. */
	private static byte[] handshakeKey(byte[] serverMsg) {
		// The header bytes stay zero; slicing from 345 to the end returns exactly serverMsg, the
		// part the client side uses.
		byte[] reply = new byte[345 + serverMsg.length];
		System.arraycopy(serverMsg, 0, reply, 345, serverMsg.length);
		return Arrays.copyOfRange(reply, 345, reply.length);		// ProcHandShakeData: bytes [345, end)
	}

	@Test
	public void keyExchangeThenEncryptedRequestAndReply() throws Exception {
		KSServerChannel server = new KSServerChannel();
		// 0 means the server's message was accepted. Afterwards the channel reports itself as
		// established, with the same session id as the server.
		assertEquals(0, SecManager.setSharedEncKey(handshakeKey(server.respond(SecManager.getSharedReqKey()))));
		assertTrue(SecManager.isSecureChannelEstablished());
		assertArrayEquals(server.getSid(), SecManager.getSessionId());

		// 400 bytes with the pattern i mod 256, so any byte that is reordered or lost shows up.
		byte[] packet = new byte[400];
		for (int i = 0; i < packet.length; i++)
			packet[i] = (byte) i;
		packet[9] = (byte) 0x88;		// EncryptFlag with the 0x80 bit
		// A clone is passed, so packet stays the plaintext reference.
		byte[] sent = new PacketManager(null).makeEncryptPacket(packet.clone());
		// Only bytes from offset 82 on are compared; the server must decrypt them back to the
		// original.
		assertArrayEquals(Arrays.copyOfRange(packet, 82, packet.length), server.decrypt(Arrays.copyOfRange(sent, 82, sent.length)));

		byte[] body = "encrypted reply body".getBytes(StandardCharsets.US_ASCII);
		// The other direction: a body the server encrypts must decrypt to the same bytes on the
		// client.
		assertArrayEquals(body, SecManager.decryptPacketData(server.encrypt(body)));
	}

	@Test
	public void unusableClientKeyRestartsTheHandshake() throws Exception {
		SecManager.getSharedReqKey();
		// The server answers a 3-byte client key that cannot be used. The client rejects that
		// answer with -100 and the channel stays down.
		byte[] retry = new KSServerChannel().respond(new byte[] { 1, 2, 3 });
		assertEquals(-100, SecManager.setSharedEncKey(handshakeKey(retry)));
		assertFalse(SecManager.isSecureChannelEstablished());
	}
}
