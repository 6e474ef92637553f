/*
 * Builds a TR request packet with PacketManager, answers it with a packet assembled by hand, and
 * checks which ITranDataLink callbacks arrive and in what order. setUp starts the packet thread
 * and waits until it blocks for messages. send() registers the link on the request slot as a
 * session would. receive() feeds a packet to procPacketData and polls, idling the main looper,
 * until the expected number of callbacks has been recorded.
 */
package com.elrivia.corelib.net.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elrivia.corelib.net.packet.header.PacketHeaderHanKook;
import com.elrivia.corelib.net.util.DataBuilder;
import com.elrivia.corelib.shared.data.SessionInfo;
import com.elrivia.corelib.util.ConfigUtil;
import com.mvigs.engine.baseintrf.IRealDataLink;
import com.mvigs.engine.baseintrf.ITranDataLink;
import com.mvigs.engine.net.data.MessageDataInfo;
import com.mvigs.engine.net.data.PacketDataHandleInfo;
import com.mvigs.engine.net.data.RequestRealItem;
import com.mvigs.engine.net.data.RequestTranData;
import com.mvigs.engine.net.data.RequestTranInfo;
import com.mvigs.engine.net.data.RequestTranItem;
import com.mvigs.engine.net.util.PacketBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** A TR request built by PacketManager, answered and parsed back on its packet thread. */
@RunWith(RobolectricTestRunner.class)
public class PacketManagerTranTest {
	private PacketManager m_manager;
	/**
	 * Each callback appends its kind and request id, so routing and order can be asserted as one
	 * string.
	 */
	private final List<String> m_calls = new ArrayList<String>();
	private RequestTranData m_data;
	private MessageDataInfo m_error;

	private final ITranDataLink m_link = new ITranDataLink() {
		public void onRequestData(RequestTranData tranData) { m_data = tranData; m_calls.add("data " + tranData.getRqID()); }
		public void onMessageData(MessageDataInfo info) { m_calls.add("message " + info.getRqID()); }
		public void onReleaseData(int nRqId) { m_calls.add("release " + nRqId); }
		public void onRequestTimeout(int nRqId) { m_calls.add("timeout " + nRqId); }
		public void onSystemError(MessageDataInfo info) { m_error = info; m_calls.add("error " + info.getRqID()); }
		public void onSystemWarning(MessageDataInfo info) { m_calls.add("warning " + info.getRqID()); }
	};

	@Before
	public void setUp() throws Exception {
		ConfigUtil.initConfig(RuntimeEnvironment.getApplication());
		SessionInfo.getInstance();
		m_manager = new PacketManager(null);
		m_manager.initPacketManager();
		// the packet thread takes messages once its looper waits
		for (int i = 0; i < 500 && m_manager.getState() != Thread.State.WAITING
				&& m_manager.getState() != Thread.State.TIMED_WAITING; i++) {
			// The wait is bounded to 500 sleeps of 10 ms, about 5 seconds.
			Thread.sleep(10);
		}
	}

	@After
	public void tearDown() {
		m_manager.exitPacketManager();
	}

	/** Sends the request as NetSession does and returns its packet. */
	private byte[] send(int nRqId, String strTrCode, String strBody) {
		RequestTranInfo info = new RequestTranInfo();
		info.setTranDataLink(m_link);
		info.setTrCode(strTrCode);
		info.setReqData(strBody.getBytes());
		PacketDataHandleInfo packet = m_manager.makeRequestTransactionPacket(nRqId, info);
		// The reply is routed by request id to this slot, so the slot needs the link and a status
		// of 1; the first test sees the status back at 0 after the release.
		RequestTranItem slot = m_manager.getRequestTranItem(nRqId);
		slot.setTranDataLink(info.getTranDataLink());
		slot.setRequestStatus((byte) 1);
		return packet.m_szData;
	}

	/** The server's answer: the request headers, a message header and the body. */
	private static byte[] reply(byte[] req, char cResult, char cCont, String strCode, String strBody) {
		// Bytes 0 to 252 are the request's headers, 253 to 344 the 92-byte message header, and the
		// body comes after; a 15-byte body gives 360 bytes.
		byte[] out = new byte[345 + strBody.length()];
		System.arraycopy(req, 0, out, 0, 253);
		PacketHeaderHanKook.PACKET_BASE_HEADER base = new PacketHeaderHanKook.PACKET_BASE_HEADER();
		// TotalLen excludes the 4-byte length field, and only the first 7 bytes of this base
		// header overwrite those copied from the request.
		base.TotalLen = out.length - 4;
		base.HeaderLen = 247;
		base.TRType = 'S';
		System.arraycopy(base.getPacketBuilder().getBuffer(), 0, out, 0, 7);
		// The result and continuation bytes sit at offsets 26 and 27 of the detail header that
		// starts at byte 82; the same header carries the request id in WinHandle.
		out[82 + 26] = (byte) cResult;
		out[82 + 27] = (byte) cCont;
		PacketHeaderHanKook.PACKET_MESSAGE_HEADER msg = new PacketHeaderHanKook.PACKET_MESSAGE_HEADER();
		msg.MessageDisType = '0';
		msg.MessageCD = strCode.getBytes();
		System.arraycopy(msg.getPacketBuilder().getBuffer(), 0, out, 253, 92);
		System.arraycopy(strBody.getBytes(), 0, out, 345, strBody.length());
		return out;
	}

	private void receive(byte[] packet, int nCalls) throws InterruptedException {
		m_manager.procPacketData(11, packet, packet.length);
		for (int i = 0; i < 500 && m_calls.size() < nCalls; i++) {
			Thread.sleep(10);
			// Idling the main looper runs anything posted to it, so callbacks delivered there get
			// recorded before the next check.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void requestIdTravelsInTheHeaderAndRoutesTheReply() throws Exception {
		int nRqId = m_manager.getNextRequestTranIndex();
		byte[] req = send(nRqId, "T0001", "005930");

		// The length prefix counts everything after its own 4 bytes. Byte 6 'R' marks the request,
		// the TR name at 33 is padded to 12 characters, and WinHandle holds the id as 8 digits,
		// e.g. 3 as "00000003".
		assertEquals(req.length - 4, PacketHeaderHanKook.getPacketSize(req));
		assertEquals('R', req[6]);
		assertEquals("T0001       ", new String(new PacketHeaderHanKook.PACKET_TRBASE_HEADER(new PacketBuilder(req, 33, 49)).TRName));
		assertEquals(String.format("%08d", nRqId),
				new String(new PacketHeaderHanKook.PACKET_TRDETAIL_HEADER(new PacketBuilder(req, 82, 45)).WinHandle));
		assertEquals("005930", new String(req, 253, 6));

		receive(reply(req, '0', 'F', "        ", "SAMSUNG 0071000"), 2);

		assertEquals("[data " + nRqId + ", release " + nRqId + "]", m_calls.toString());
		assertEquals("SAMSUNG 0071000", new String(m_data.getData()));
		// Continuation byte 'F' arrives as contFlag 2 with data mode 0, and the released request
		// leaves its slot at status 0.
		assertEquals(2, m_data.getContFlag());
		assertEquals(0, m_data.getDataMode());
		assertEquals(0, m_manager.getRequestTranItem(nRqId).getRequestStatus());
	}

	@Test
	public void failedResultIsReportedAsSystemErrorBeforeTheData() throws Exception {
		int nRqId = m_manager.getNextRequestTranIndex();
		byte[] req = send(nRqId, "T0002", "X");

		receive(reply(req, '1', 'E', "E0000001", ""), 3);

		// Result '1' makes onSystemError come first with the message code; the empty body is still
		// delivered as 0-length data before the release.
		assertEquals("[error " + nRqId + ", data " + nRqId + ", release " + nRqId + "]", m_calls.toString());
		assertNotNull(m_error);
		assertEquals("E0000001", m_error.getMessageCode());
		assertEquals(0, m_data.getDataLength());
	}

	@Test
	public void aPushOfTwoRecordsDeliversEachRecord() throws Exception {
		IRealDataLink link = realData -> m_calls.add(new String(realData.getData()));
		RequestRealItem item = m_manager.newRequestRealItem("QR0101", 6);
		item.setDataLink("005930", link);
		item.setDataLink("000660", link);
		// base header 'B', flag 0, one push of two 7-byte records; each record: key length, key, data
		ByteBuffer push = ByteBuffer.allocate(48);
		push.putInt(44).put(new byte[2]).put((byte) 'B').put((byte) 0).put((byte) 1).put("QR0101  ".getBytes())
				.putShort((short) 7).put((byte) 2).put((byte) 6).put("0059300071000".getBytes())
				.put((byte) 6).put("0006600128500".getBytes());

		receive(push.array(), 2);

		assertEquals("[0071000, 0128500]", m_calls.toString());
	}

	@Test
	public void anEightByteLongIsReadFromTheBuffer() {
		// getLong reads 8 bytes big-endian, so bytes 01 02 at the end give 0x0102, which is 258.
		assertEquals(0x0102L, new DataBuilder(new byte[] { 0, 0, 0, 0, 0, 0, 1, 2 }).getLong());
	}
}
