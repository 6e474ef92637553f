/*
 * Drives ExpertBaseTranProc without a network. setUp writes two layout texts as EUC-KR files under
 * the query folder of the external files directory, and it leaves SessionInfo and LoginInfo in
 * their logged-in state; tearDown releases both. Each test fills the input block with
 * SetSingleData and calls RequestData, which loads the layout by TR code. Where a reply is needed,
 * the test passes onRequestData a RequestTranData built by hand that carries the returned request
 * id, then reads the parsed blocks back with the Get calls.
 */
package com.elrivia.corelib.commexpert.job;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

import com.elrivia.corelib.commexpert.ExpertBaseTranProc;
import com.elrivia.corelib.shared.data.SessionInfo;
import com.elrivia.corelib.util.ConfigUtil;
import com.elrivia.corelib.util.FileIOUtil;
import com.mvigs.engine.net.data.RequestTranData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** An Expert TR layout read from screen/qry/, filled with Set calls and read with Get calls. */
@RunWith(RobolectricTestRunner.class)
public class ExpertLayoutTest {
	// The Expert part names the layout file (here the same file); format: engine TranInfo.
	private static final String LAYOUT = "BEGIN_FUNCTION_MAP\n"
			+ ".Func, quote, T0001\n"
			+ "END_FUNCTION_MAP\n"
			+ "TRAN T0001 screen=0100 server=H occurs=4\n"
			+ "BLOCK InBlock in\n"
			+ "FIELD code char 6\n"
			+ "FIELD count num 3\n"
			+ "BLOCK OutBlock out attr\n"
			+ "FIELD name char 8\n"
			+ "FIELD price num 7\n"
			+ "BLOCK OutList out occurs\n"
			+ "FIELD time char 6\n"
			+ "FIELD volume num 5\n";
	// A tab-separated layout with numbers only.
	private static final String TAB_LAYOUT = "BEGIN_FUNCTION_MAP\n"
			+ ".Func, order, T0002\n"
			+ "END_FUNCTION_MAP\n"
			+ "TRAN T0002 server=H mode=.Tab\n"
			+ "BLOCK InBlock in\n"
			+ "FIELD qty num 2\n"
			+ "FIELD price num 4\n"
			+ "FIELD rate num 5\n"
			+ "BLOCK OutBlock out\n"
			+ "FIELD name char 8\n";

	private Context m_ctx;

	@Before
	public void setUp() throws Exception {
		m_ctx = RuntimeEnvironment.getApplication();
		// Storage is marked mounted before FileIOUtil.initialize and the getExternalFilesDir
		// lookups below, so both run against mounted storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileIOUtil.initialize(m_ctx);
		for (String[] layout : new String[][] { { "T0001", LAYOUT }, { "T0002", TAB_LAYOUT } }) {
			File file = new File(m_ctx.getExternalFilesDir(null), FileIOUtil.FOLDER_QUERY + layout[0]);
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			out.write(layout[1].getBytes("EUC-KR"));
			out.close();
		}

		// the state a successful JobLogin leaves
		ConfigUtil.initConfig(m_ctx);
		SessionInfo.getInstance();
		SessionInfo.setUserID("TESTER");
		SessionInfo.setCertLoginSuccess();
		LoginInfo.getInstance();
		LoginInfo.setLoginSuccess("TESTER");
	}

	@After
	public void tearDown() {
		// Released in the reverse order of setUp, so neither singleton carries the logged-in state
		// into the next test.
		LoginInfo.releaseSession();
		SessionInfo.releaseSession();
	}

	@Test
	public void structLayoutFillsTheInputAndSplitsTheReply() {
		ExpertBaseTranProc proc = new ExpertBaseTranProc(m_ctx);
		proc.SetSingleData(0, 0, "005930");
		proc.SetSingleData(0, 1, "12");

		// no session here, so the request id is the session's error code; the reply carries it back
		int nRqId = proc.RequestData("T0001");

		// The 9 input bytes are code (char 6) then count (num 3): "005930" as given, and "12"
		// padded with a leading zero to "012".
		assertEquals("005930012", new String(proc.getInMVBlockDataProcList().get(0).getData(), 0, 9));

		// The reply starts with the same 9 bytes as the input. OutBlock follows with one byte
		// after each field ("SAMSUNG " + "@", "0071000" + "0"), then the row count "0002", then
		// two 11-byte OutList rows of time 6 and volume 5, so row 1 is "090100" and "00050".
		String strReply = "005930012" + "SAMSUNG @" + "00710000" + "0002" + "09000100100" + "09010000050";
		RequestTranData rsp = new RequestTranData();
		rsp.setRqID(nRqId);
		rsp.setData(strReply.getBytes(), 0, strReply.length());
		proc.onRequestData(rsp);

		assertEquals("SAMSUNG ", proc.GetSingleData(0, 0));
		assertEquals("0071000", proc.GetSingleData(0, 1));
		assertEquals(5, proc.GetAttrSingleData(0, 0));
		assertEquals(4, proc.GetAttrSingleData(0, 1));
		// Block 1 is OutList; it has 2 valid rows, matching the "0002" in the reply, although the
		// layout says occurs=4.
		assertEquals(2, proc.GetValidCount(1));
		assertEquals("090100", proc.GetMultiData(1, 0, 1));
		assertEquals("00050", proc.GetMultiData(1, 1, 1));

		// an unknown code fails and leaves the object so that the known one loads its layout again
		assertEquals(-1, proc.RequestData("QZ9999"));
		rsp.setRqID(proc.RequestData("T0001"));
		proc.onRequestData(rsp);

		// The same reply parses to the same rows, so the failed lookup of QZ9999 left nothing
		// behind that changes the T0001 layout.
		assertEquals(2, proc.GetValidCount(1));
		assertEquals("090100", proc.GetMultiData(1, 0, 1));
	}

	@Test
	public void aNextPageOrARealTimeLayoutLeavesTheRequestItsOwnLayout() {
		ExpertBaseTranProc proc = new ExpertBaseTranProc(m_ctx);
		proc.SetSingleData(0, 0, "005930");
		proc.SetSingleData(0, 1, "12");
		String strReply = "005930012" + "SAMSUNG @" + "00710000" + "0000";
		RequestTranData rsp = new RequestTranData();
		rsp.setRqID(proc.RequestData("T0001"));
		rsp.setData(strReply.getBytes(), 0, strReply.length());
		rsp.setContFlag((byte) 2);
		proc.onRequestData(rsp);

		// the code as an app builds it: the same text in another String
		proc.RequestNextData(new String("T0001"));

		// There is one input block, not two: the next-page request does not add the layout's
		// blocks again, and the input bytes stay as first set.
		assertEquals(1, proc.getInMVBlockDataProcList().size());
		assertEquals("005930012", new String(proc.getInMVBlockDataProcList().get(0).getData(), 0, 9));

		// a real-time layout loaded in between is replaced again by the request's own
		proc.RequestReal("T0002", "005930");
		proc.RequestData("T0001");

		assertEquals("T0001", proc.getTranInfo().sTrCode);
	}

	@Test
	public void tabDataSendsNumbersWithoutLeadingZerosAndWithOneSign() {
		var proc = new ExpertBaseTranProc(m_ctx) {
			String sent() {
				return new String(m_oInfoReq.getReqData());
			}
		};
		proc.SetSingleData(0, 0, "-5");
		proc.SetSingleData(0, 1, "5");
		proc.SetSingleData(0, 2, "0.5");

		proc.RequestData("T0002");

		// With mode .Tab each field is written as plain text followed by a tab, without padding to
		// the num widths 2, 4 and 5: "-5", "5" and "0.5".
		assertEquals("-5\t5\t0.5\t", proc.sent());
	}
}
