/*
 * Runs the library's NetSessionStandAlone, LBSSession, SessionSender and SessionReceiver against
 * local servers started on free ports (StandInGateway, StandInLbs), a peer thread written by hand,
 * or in-memory streams. Results arrive on other threads, so each test records them in fields or
 * arrays that start at a sentinel and polls with waitFor until they change. tearDown closes and
 * exits the shared session, then calls initInstance so the next test starts fresh, and stops the
 * gateway.
 */
package com.elrivia.corelib.net.session;

import static com.elrivia.corelib.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.elrivia.corelib.commexpert.utill.ExpertUtill;
import com.elrivia.corelib.shared.data.SessionInfo;
import com.elrivia.corelib.util.ConfigUtil;
import com.mvigs.engine.baseintrf.ITranDataLink;
import com.mvigs.engine.net.data.MessageDataInfo;
import com.mvigs.engine.net.data.RequestRealInfo;
import com.mvigs.engine.net.data.RequestTranData;
import com.mvigs.engine.net.data.RequestTranInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Semaphore;

import standin.StandInGateway;
import standin.StandInLbs;
import standin.TrHandler;
import standin.TrReply;
import standin.TrRequest;

/** The library's own sessions against the stand-in LBS server and trading gateway. */
@RunWith(RobolectricTestRunner.class)
public class StandInServersTest {
	private StandInGateway m_gateway;
	/**
	 * Integer.MIN_VALUE means onConnected has not been called yet; any reported code, 0 included,
	 * replaces it.
	 */
	private int m_connected = Integer.MIN_VALUE;
	private RequestTranData m_data;

	private final SessionNotifier m_notifier = new SessionNotifier() {
		@Override
		public void onConnected(int nErrorCode) {
			m_connected = nErrorCode;
		}
	};

	private final ITranDataLink m_link = new ITranDataLink() {
		public void onRequestData(RequestTranData tranData) { m_data = tranData; }
		public void onMessageData(MessageDataInfo info) { }
		public void onReleaseData(int nRqId) { }
		public void onRequestTimeout(int nRqId) { }
		public void onSystemError(MessageDataInfo info) { }
		public void onSystemWarning(MessageDataInfo info) { }
	};

	@Before
	public void setUp() throws Exception {
		ConfigUtil.initConfig(RuntimeEnvironment.getApplication());
		SessionInfo.getInstance();
		m_gateway = new StandInGateway();
	}

	@After
	public void tearDown() throws Exception {
		NetSessionStandAlone.closeSession();
		NetSessionStandAlone.exitNetSession();
		NetSessionStandAlone.initInstance();
		m_gateway.stop();
	}

	private void connect(int port) throws Exception {
		NetSessionStandAlone.initInstance();	// drops a session that an earlier Close() exited
		NetSessionStandAlone.initNetSession(null, true, false);
		NetSessionStandAlone.connectSession("127.0.0.1", port, m_notifier);
		waitFor(() -> m_connected != Integer.MIN_VALUE);
	}

	private int request(String trCode, byte[] body, boolean compress) throws Exception {
		RequestTranInfo info = new RequestTranInfo();
		info.setTranDataLink(m_link);
		info.setTrCode(trCode);
		info.setServerDest("H");
		info.setEncrypt(true);
		info.setCompress(compress);
		info.setReqData(body);
		// Cleared before each request, so waitFor sees only this request's reply.
		m_data = null;
		int rqId = NetSessionStandAlone.requestData(info);
		waitFor(() -> m_data != null);
		return rqId;
	}

	@Test
	public void connectExchangesKeysAndTheLoginReplyReachesTheListener() throws Exception {
		connect(m_gateway.start(0));

		assertEquals(0, m_connected);
		assertTrue(m_gateway.sessions().get(0).isKeyExchanged());

		// HMCM100031H2 as JobLogin builds it: id 12, password digest 44, flags; encrypted and deflated both ways
		byte[] body = new byte[125];
		Arrays.fill(body, (byte) ' ');
		System.arraycopy("demo01".getBytes(), 0, body, 0, 6);
		System.arraycopy(ExpertUtill.getEncryptPasswordSHA("demo1234").getBytes(), 0, body, 12, 44);
		int rqId = request("HMCM100031H2", body, true);

		assertTrue(rqId > 0);
		assertEquals(rqId, m_data.getRqID());
		byte[] reply = m_data.getData();
		// The gateway's login reply is 751 bytes long. Byte 125 is '0', and bytes 639 to 698 hold
		// an EUC-KR name padded with spaces, which trim removes.
		assertEquals(751, m_data.getDataLength());
		assertEquals('0', reply[125]);
		assertEquals("홍길동", new String(reply, 639, 60, "EUC-KR").trim());
		// The gateway read the id out of the body it received, so the encrypted, deflated request
		// arrived intact.
		assertEquals("demo01", m_gateway.sessions().get(0).userId());
	}

	@Test
	public void aReplyOfSeveralFramesIsMergedBeforeDelivery() throws Exception {
		// The 20000 bytes cycle from A to Z, so the comparison checks content as well as length.
		final byte[] big = new byte[20000];
		for (int i = 0; i < big.length; i++)
			big[i] = (byte) ('A' + i % 26);
		m_gateway.register("ZZBIG", new TrHandler() {
			public TrReply handle(TrRequest r) {
				return TrReply.of(big);
			}
		});
		connect(m_gateway.start(0));

		request("ZZBIG", "x".getBytes(), false);

		// merged frames keep one spare byte at the end (PacketManager.ProcessMergePacket)
		assertTrue(m_data.getDataLength() >= big.length);
		assertTrue(Arrays.equals(big, Arrays.copyOf(m_data.getData(), big.length)));
	}

	@Test
	public void aKeyExchangeThatFailsIsNotReportedAsConnected() throws Exception {
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Thread peer = new Thread(() -> {
			try (Socket s = server.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				OutputStream out = s.getOutputStream();
				// p holds one packet after its 4-byte length, so p[2] is packet byte 6, the type
				// that r[6] echoes back.
				for (int n = 0; n < 2; n++) {
					byte[] p = new byte[in.readInt()];
					in.readFully(p);
					// 'I' gets the address; 'Y' gets a server key message whose key is not a key
					byte[] r = new byte[p[2] == 'I' ? 65 : 370];
					// Bytes 2 and 3 hold the length minus the 4-byte prefix, big-endian: 65 gives
					// 0 and 61, and 370 gives 1 and 110.
					r[2] = (byte) ((r.length - 4) >> 8);
					r[3] = (byte) (r.length - 4);
					r[6] = p[2];
					System.arraycopy((p[2] == 'I' ? "127.0.0.1" : "KSS1").getBytes(), 0, r, p[2] == 'I' ? 33 : 345, p[2] == 'I' ? 9 : 4);
					out.write(r);
				}
				// Blocks until the session closes the connection, so the peer does not hang up
				// first and the failure comes from the bad key rather than from a closed socket.
				in.read();
			} catch (Exception e) {
				// closed
			}
		});
		peer.start();
		try {
			connect(server.getLocalPort());

			assertEquals(NetSession.SOCKET_DATA_ERROR, m_connected);
		} finally {
			server.close();
			NetSessionStandAlone.closeSession();
			// The join has a limit, so a peer still blocked in read cannot hang the test.
			peer.join(5000);
		}
	}

	@Test
	public void theLbsListReachesSessionInfoAndAnAliveFailureClosesTheSession() throws Exception {
		StandInLbs lbs = new StandInLbs();
		int port = lbs.start(0);
		// result[0] takes onGetMCAServerList's code and result[1] takes onDisconnected's;
		// MIN_VALUE means not called yet.
		final int[] result = { Integer.MIN_VALUE, Integer.MIN_VALUE };
		final LBSSession session = new LBSSession(null);
		try {
			// Cleared first, so the asserted address and list can only come from this LBS reply.
			SessionInfo.ms_strServerIP = "";
			SessionInfo.ms_arrServerIP.clear();
			session.connectSession("127.0.0.1", port, new LBSSessionNotifier() {
				@Override
				public void onConnected(int nError) {
					session.procGetMCAServerList();
				}

				@Override
				public void onGetMCAServerList(int nError) {
					result[0] = nError;
				}

				@Override
				public void onDisconnected(int nError) {
					result[1] = nError;
				}
			});
			waitFor(() -> result[0] != Integer.MIN_VALUE);

			assertEquals(0, result[0]);
			assertEquals("127.0.0.1", SessionInfo.ms_strServerIP);
			assertEquals("[127.0.0.1]", SessionInfo.ms_arrServerIP.toString());

			// Disconnecting with DISCONNECT_ALIVE_FAIL must reach onDisconnected with that same
			// reason and leave the session not connected.
			session.disconnectSession(LBSSession.DISCONNECT_ALIVE_FAIL);
			waitFor(() -> result[1] != Integer.MIN_VALUE);
			assertEquals(LBSSession.DISCONNECT_ALIVE_FAIL, result[1]);
			assertFalse(session.isConnected());
		} finally {
			session.closeSession();
			lbs.stop();
		}
	}

	@Test
	public void aBlankFirstServerEntryIsPassedOver() {
		LBSSession session = new LBSSession(null);
		// m_arrFundappIP is static and shared, so it is copied here and restored in finally after
		// the test empties it.
		ArrayList<String> fallback = new ArrayList<String>(SessionInfo.m_arrFundappIP);
		try {
			// A whitespace-only first entry is passed over for the next one; with only blank
			// entries and an empty fallback list, the result is the empty string.
			assertEquals("127.0.0.1", session.findFunddappIP(new String[] { "   ", "127.0.0.1" }));
			SessionInfo.m_arrFundappIP.clear();
			assertEquals("", session.findFunddappIP(new String[] { "   " }));
		} finally {
			SessionInfo.m_arrFundappIP.addAll(fallback);
		}
	}

	@Test
	public void aConnectRequestedRightAfterADisconnectIsMade() throws Exception {
		int port = m_gateway.start(0);
		connect(port);
		// Reset so that the wait below sees the second connect's result, not the first one's.
		m_connected = Integer.MIN_VALUE;

		NetSessionStandAlone.getInstance().disconnectSession(NetSession.DISCONNECT_NETCHANGE);
		// Called right after the disconnect without waiting for it to finish; the test expects
		// this connect to be made and reported with 0.
		NetSessionStandAlone.connectSession("127.0.0.1", port, m_notifier);
		waitFor(() -> m_connected != Integer.MIN_VALUE);

		assertEquals(0, m_connected);
		assertTrue(NetSessionStandAlone.isConnected());
	}

	@Test
	public void aRealRequestBeforeTheFirstConnectDoesNotBlockALaterOne() throws Exception {
		NetSessionStandAlone.initInstance();
		NetSessionStandAlone.initNetSession(null, true, false);
		NetSessionStandAlone.connectSession("127.0.0.1", m_gateway.start(0), m_notifier);
		RequestRealInfo info = new RequestRealInfo();
		info.setBcCode("QR0101");
		info.setKeyLength(6);
		info.setKeyData("005930", false);
		info.setRealDataLink(realData -> { });

		// While the connection is not yet reported, the request is refused with false; the same
		// info sent after onConnected is accepted and reaches the gateway as one registration.
		assertFalse(NetSessionStandAlone.requestReal(info));
		waitFor(() -> m_connected != Integer.MIN_VALUE);
		assertTrue(NetSessionStandAlone.requestReal(info));

		waitFor(() -> !m_gateway.sessions().get(0).registrations().isEmpty());
		assertEquals("{QR0101=[005930]}", m_gateway.sessions().get(0).registrations().toString());
	}

	@Test
	public void packetsQueuedForAReplacingSenderThreadAreSent() throws Exception {
		// first holds the first thread that waits in waitSignal; queued keeps that thread waiting
		// until both packets are queued.
		final Thread[] first = { null };
		final Semaphore queued = new Semaphore(0);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The override only controls when each thread goes on; it returns waitSignal's own result
		// unchanged.
		SessionSender sender = new SessionSender(null) {
			@Override
			public boolean waitSignal(Thread thread, long millis) {
				synchronized (first) {
					if (first[0] == null)
						first[0] = thread;
				}
				boolean go = super.waitSignal(thread, millis);
				// the replaced thread goes on once packets wait for its successor, which sends only after it is gone
				if (thread == first[0])
					queued.acquireUninterruptibly();
				else
					try { first[0].join(); } catch (InterruptedException e) { }
				return go;
			}
		};
		sender.initSender(new DataOutputStream(out));
		sender.startSender();
		waitFor(() -> first[0] != null);

		// The second startSender starts a replacing thread while the first one is still held
		// inside waitSignal.
		sender.startSender();
		sender.addSendPacket("ab".getBytes());
		sender.addSendPacket("cd".getBytes());
		// Releasing lets the first thread go on; the test expects exactly 4 bytes, "abcd", with
		// neither packet lost nor sent twice.
		queued.release();
		try {
			waitFor(() -> out.size() == 4);
			assertEquals("abcd", out.toString());
		} finally {
			sender.stopSender();
		}
	}

	@Test
	public void aReceiverThreadThatANewerOneReplacedDisconnectsNothing() throws Exception {
		final int[] disconnects = { 0, 0 };
		SessionReceiver receiver = new SessionReceiver(new NetSession(null) {
			@Override
			public void disconnectSession(int reason) { disconnects[0]++; }
		});
		LBSSessionReceiver lbsReceiver = new LBSSessionReceiver(new LBSSession(null) {
			@Override
			public void disconnectSession(int reason) { disconnects[1]++; }
		});
		// the replaced threads' reads fail only after their successors run, as a closed socket's late read does
		final Semaphore fail = new Semaphore(0);
		InputStream failingLate = new InputStream() {
			// read() delegates to the array form, so every read blocks on the same semaphore and
			// then returns -1.
			public int read() { return read(null, 0, 1); }
			public int read(byte[] b, int off, int len) { fail.acquireUninterruptibly(); return -1; }
		};
		receiver.initReceiver(new DataInputStream(failingLate));
		receiver.startReceiver();
		lbsReceiver.initReceiver(new DataInputStream(failingLate));
		lbsReceiver.startReceiver();
		// The first threads are captured here because startReceiver below replaces what
		// receiver.thread names.
		Thread replaced = receiver.thread, lbsReplaced = lbsReceiver.thread;
		// WAITING shows that both threads are parked on the semaphore, so the restarts below
		// happen while their reads are still pending.
		waitFor(() -> replaced.getState() == Thread.State.WAITING && lbsReplaced.getState() == Thread.State.WAITING);
		// Piped streams with nothing written keep the new threads blocked in read, so they stay
		// alive.
		receiver.initReceiver(new DataInputStream(new PipedInputStream(new PipedOutputStream())));
		receiver.startReceiver();
		lbsReceiver.initReceiver(new DataInputStream(new PipedInputStream(new PipedOutputStream())));
		lbsReceiver.startReceiver();
		fail.release(2);
		try {
			replaced.join(5000);
			lbsReplaced.join(5000);
			assertFalse(replaced.isAlive() || lbsReplaced.isAlive());
			// The end of stream that each replaced thread reads must not reach disconnectSession
			// on its session.
			assertEquals("[0, 0]", Arrays.toString(disconnects));
			assertTrue(receiver.isAlive() && lbsReceiver.isAlive());
		} finally {
			receiver.stopReceiver();
			lbsReceiver.stopReceiver();
		}
	}
}
