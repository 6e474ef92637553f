/*
 * Exercises the update jobs end to end. UpdateProcess downloads changed master files over HTTP
 * from StandInHttpFiles, while UpdateProcessor fetches CRC lists and files through the TR c0003 on
 * StandInGateway, using the library's NetSessionStandAlone. Tests compare files on storage with
 * the DATA folder, count server requests, and read the message IDs that RecordingActivity
 * collects. setUp and tearDown reset UpdateProcess.ms_instance by reflection, UpdateProcessor, the
 * net session and the update URL, so each test builds fresh instances. Waits.waitFor polls until
 * an asynchronous job has reported.
 */
package com.elrivia.corelib.update;

import static com.elrivia.corelib.Waits.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.elrivia.corelib.baseintrf.BaseActivity;
import com.elrivia.corelib.net.packet.PacketManager;
import com.elrivia.corelib.net.session.NetSession;
import com.elrivia.corelib.net.session.NetSessionStandAlone;
import com.elrivia.corelib.net.session.SessionNotifier;
import com.elrivia.corelib.shared.ItemMaster.ItemMaster;
import com.elrivia.corelib.shared.data.SessionInfo;
import com.elrivia.corelib.util.ConfigUtil;
import com.elrivia.corelib.util.FileIOUtil;
import com.elrivia.corelib.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import standin.StandInGateway;
import standin.StandInHttpFiles;
import standin.StandInUpdateTrs;
import standin.TrHandler;
import standin.TrReply;

/** The update and stock-master jobs against the stand-in HTTP file server and gateway on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {
	/**
	 * Folder that StandInUpdateTrs serves from and that the expected file contents are read from.
	 */
	private static final File DATA = StandInUpdateTrs.DEFAULT_DATA;

	/** Records the update messages that UpdateProcessor sends to its activity. */
	public static class RecordingActivity extends BaseActivity {
		final List<String> messages = new ArrayList<String>();

		@Override
		public void sendMessage(int msgID, int arg1, int arg2) {
			// Each message is kept as "msgID,arg1" so tests can match it as text; "13,8" is what
			// every test waits for as the end of an update.
			messages.add(msgID + "," + arg1);
		}

		@Override
		public void sendMessage(int msgID, int arg1, int arg2, Object obj) {
			messages.add(msgID + "," + arg1);
		}
	}

	private RecordingActivity m_activity;
	private FileIOUtil m_files;
	private StandInGateway m_gateway;
	private StandInHttpFiles m_http;
	/**
	 * Set by a requestMaster listener; null means the listener has not been called yet.
	 */
	private Boolean m_updateResult;

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		m_activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
		FileIOUtil.initialize(m_activity);
		m_files = FileIOUtil.getInstance();
		ConfigUtil.initConfig(m_activity);
		ItemMaster.initInstance(m_activity);
		// UpdateProcess keeps its instance in the static ms_instance; clearing it makes
		// getInstance build a new one for this test.
		setStatic(UpdateProcess.class, "ms_instance", null);
		UpdateProcessor.releaseInstance();
		Util.setMainActivity(m_activity);
	}

	@After
	public void tearDown() throws Exception {
		UpdateProcessor.releaseInstance();
		// The session is closed and exited, and a fresh instance is made, before the gateway
		// stops, so the next connectGateway starts from an unused session.
		if (m_gateway != null) {
			NetSessionStandAlone.closeSession();
			NetSessionStandAlone.exitNetSession();
			NetSessionStandAlone.initInstance();
			m_gateway.stop();
		}
		if (m_http != null)
			m_http.stop();
		// ConfigUtil values outlive a test, so the update URL is removed here.
		ConfigUtil.removeKey(ConfigUtil.UPDATE_HTTP_URL);
	}

	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * Returns null when getFileOnSD finds no file, which lets tests assert that a file is absent.
	 */
	private byte[] sd(String path) throws Exception {
		File f = m_files.getFileOnSD(path);
		return f == null ? null : Files.readAllBytes(f.toPath());
	}

	private void writeSd(String path, byte[] b) throws Exception {
		OutputStream out = m_files.getOutputStreamFromSD(path);
		out.write(b);
		out.close();
	}

	private static byte[] data(String path) throws Exception {
		return Files.readAllBytes(new File(DATA, path).toPath());
	}

	/** The stand-in gateway with the update TRs, and the library's session connected to it. */
	private void connectGateway() throws Exception {
		SessionInfo.getInstance();
		m_gateway = new StandInGateway();
		StandInUpdateTrs.registerAll(m_gateway, DATA);
		// MIN_VALUE marks that onConnected has not run yet; any error code, including 0 for
		// success, replaces it.
		final int[] connected = { Integer.MIN_VALUE };
		NetSessionStandAlone.initInstance();	// drops a session that an earlier Close() exited
		NetSessionStandAlone.initNetSession(m_activity, true, false);
		// m_gateway.start(0) starts on a free port and returns it for connectSession.
		NetSessionStandAlone.connectSession("127.0.0.1", m_gateway.start(0), new SessionNotifier() {
			@Override
			public void onConnected(int nErrorCode) {
				connected[0] = nErrorCode;
			}
		});
		waitFor(() -> connected[0] != Integer.MIN_VALUE);
		assertEquals(0, connected[0]);
	}

	/** The stand-in gateway's c0003 answer, so that a test can wrap it. */
	@SuppressWarnings("unchecked")
	private TrHandler fileTr() throws Exception {
		// Takes the c0003 handler out of StandInGateway's private map, so a test can register a
		// wrapper that logs or fails requests and passes the rest on to it.
		Field f = StandInGateway.class.getDeclaredField("m_handlers");
		f.setAccessible(true);
		return ((Map<String, TrHandler>) f.get(m_gateway)).get("c0003");
	}

	/** A start-up master update (as JobVersionCheck runs it) whose onUpdateStart runs atStart; true if it failed. */
	private boolean masterUpdate(Runnable atStart) throws Exception {
		// One-element arrays let the listener, which is created before the constructor returns,
		// reach the process and report the result back.
		final UpdateProcess[] proc = { null };
		final Boolean[] failed = { null };
		proc[0] = new UpdateProcess(m_activity, new UpdateProcess.OnUpdateProcessListener() {
			public void onUpdateStart(int nTotalSize) {
				atStart.run();
			}

			public void onUpdateDownload(int nFileSize) {
			}

			public void onUpdateCompleted(boolean isScreenUpdate) {
				// isFailed is read once the update completes; waitFor ends as soon as it is set.
				failed[0] = proc[0].isFailed();
			}
		});
		proc[0].startUpdate();
		waitFor(() -> failed[0] != null);
		return failed[0];
	}

	private boolean masterUpdateDone() throws Exception {
		// m_isUpdateDone is private, so it is read by reflection from the current instance.
		Field f = UpdateProcess.class.getDeclaredField("m_isUpdateDone");
		f.setAccessible(true);
		return f.getBoolean(UpdateProcess.getInstance(m_activity));
	}

	@Test
	public void startUpMasterDownloadFetchesChangedMastersOnlyOnce() throws Exception {
		m_http = new StandInHttpFiles(DATA);
		ConfigUtil.setString(ConfigUtil.UPDATE_HTTP_URL, "http://127.0.0.1:" + m_http.start(0) + "/");

		UpdateProcess.getInstance(m_activity).startUpdate();
		waitFor(this::masterUpdateDone);

		assertArrayEquals(data("master/kospi_code.mst"), sd("master/kospi_code.mst"));
		assertArrayEquals(data("master/kosdaq_code.mst"), sd("master/kosdaq_code.mst"));
		// the TR layouts, listed as screen files, land where ExpertBaseProc reads them
		assertArrayEquals(data("smartfundapp/screen/qry/QT0101"), sd("screen/qry/QT0101"));
		// The six requests of the first start serve as the baseline for the second start, which
		// may add only one.
		assertEquals(6, m_http.requests().size());

		// the next start of the app (a new UpdateProcess) finds the same list and downloads nothing,
		// a blank line at the end of its kept list passed over
		Files.write(m_files.getFileOnSD("version/master.crc").toPath(), new byte[] { '\n' }, StandardOpenOption.APPEND);
		// Clearing ms_instance makes getInstance create a new UpdateProcess, as on a new start of
		// the app.
		setStatic(UpdateProcess.class, "ms_instance", null);
		UpdateProcess.getInstance(m_activity).startUpdate();
		waitFor(this::masterUpdateDone);
		// Only one more request, master.crc.zip, shows that every kept master matched its list and
		// none was downloaded again.
		assertEquals(7, m_http.requests().size());
		assertEquals("master.crc.zip", m_http.requests().get(6));
	}

	@Test
	public void aMasterDownloadCutShortOrUnlikeItsListedCrcIsFetchedAgainAtTheNextStart() throws Exception {
		// The server serves a temporary copy of the two masters, so one of them can be changed
		// during the test without touching DATA.
		File dir = m_tmp.newFolder();
		File kospi = new File(dir, "master/kospi_code.mst"), kosdaq = new File(dir, "master/kosdaq_code.mst");
		kospi.getParentFile().mkdirs();
		Files.write(kospi.toPath(), data("master/kospi_code.mst"));
		Files.write(kosdaq.toPath(), data("master/kosdaq_code.mst"));
		m_http = new StandInHttpFiles(dir);
		ConfigUtil.setString(ConfigUtil.UPDATE_HTTP_URL, "http://127.0.0.1:" + m_http.start(0) + "/");

		// the server goes away once the list is in
		assertTrue(masterUpdate(() -> m_http.stop()));
		m_http = new StandInHttpFiles(dir);
		ConfigUtil.setString(ConfigUtil.UPDATE_HTTP_URL, "http://127.0.0.1:" + m_http.start(0) + "/");

		// the next start fetches the list's files again; one of them changes on the server after the list was sent
		assertTrue(masterUpdate(() -> {
			try {
				Files.write(kospi.toPath(), new byte[] { 'x' });
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}));
		assertNull(sd("master/kospi_code.mst"));
		assertArrayEquals(data("master/kosdaq_code.mst"), sd("master/kosdaq_code.mst"));
	}

	@Test
	public void aPageInPlaceOfTheMasterListEndsTheStartUpUpdateFailed() throws Exception {
		// Serves the 13-byte body "<html></html>" with status 200 for every path, so the list
		// download gets content that is not a master list.
		HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		page.createContext("/", x -> {
			x.sendResponseHeaders(200, 13);
			x.getResponseBody().write("<html></html>".getBytes(StandardCharsets.US_ASCII));
			x.close();
		});
		page.start();
		try {
			ConfigUtil.setString(ConfigUtil.UPDATE_HTTP_URL, "http://127.0.0.1:" + page.getAddress().getPort() + "/");
			assertTrue(masterUpdate(() -> { }));
		} finally {
			page.stop(0);
		}
	}

	@Test
	public void appUpdateCopiesChangedFilesAndMovesTheirLists() throws Exception {
		connectGateway();
		final TrHandler served = fileTr();
		final List<String> asked = new ArrayList<String>();
		// Records each c0003 request's first 100 characters, trimmed, which hold the requested
		// path, then hands the request to the original handler.
		m_gateway.register("c0003", r -> {
			asked.add(r.text(0, 100).trim());
			return served.handle(r);
		});
		UpdateProcessor processor = UpdateProcessor.getInstance(m_activity);
		// an over-day version check before leaves the update to run to its end
		processor.requestOverDay();
		waitFor(() -> m_files.getFileOnSD("temp/version/verMaster.crc") != null);

		processor.startUpdate();
		waitFor(() -> m_activity.messages.contains("13,8"));
		// the main list and the six it names, then each file once
		List<String> fileAsks = asked.subList(7, asked.size());
		// A TreeSet drops duplicates, so equal sizes mean no path was asked for twice.
		assertEquals(new TreeSet<String>(fileAsks).size(), fileAsks.size());

		// Each file on storage equals its copy under fphone/ in DATA, and the CRC list named after
		// its folder is in version/, for example version/screen.crc for screen/S1001.xml.
		String[] files = { "screen/S1001.xml", "resource/notice.dat", "theme/theme_dark.dat", "html/help.html", "sound/alarm.wav" };
		for (String f : files) {
			assertArrayEquals(f, data("fphone/" + f), sd(f));
			assertNotNull(sd("version/" + f.substring(0, f.indexOf('/')) + ".crc"));
		}
		assertArrayEquals(data("master/kospi_code.mst"), sd("master/kospi_code.mst"));
		assertNotNull(sd("version/main.crc"));
		assertNotNull(sd("version/verMain.crc"));
		// temp/ is gone once the lists have been moved into version/.
		assertNull(m_files.getFileOnSD("temp/"));
		List<String> progress = m_activity.messages;
		assertEquals("16,0", progress.get(0));
		assertTrue(progress.contains("16,1") && progress.contains("16,2") && progress.contains("90,0"));

		// nothing changed: the versions match and nothing is downloaded
		m_activity.messages.clear();
		processor.startUpdate();
		waitFor(() -> m_activity.messages.contains("13,8"));
		// With every version matching, only the first and last messages are sent.
		assertEquals("[16,0, 13,8]", m_activity.messages.toString());

		// the masters of the code list, on request, to a listener
		m_files.removeFolderOnSD("master/");
		processor.requestMaster(isSuccess -> m_updateResult = isSuccess);
		waitFor(() -> m_updateResult != null);
		assertTrue(m_updateResult);
		assertArrayEquals(data("master/kosdaq_code.mst"), sd("master/kosdaq_code.mst"));

		// the next update reports to the activity again
		m_activity.messages.clear();
		processor.startUpdate();
		waitFor(() -> m_activity.messages.contains("13,8"));
	}

	@Test
	public void anUpdateWithAFailedFileOrListLeavesTheVersionsForTheNextOne() throws Exception {
		connectGateway();
		final TrHandler served = fileTr();
		final String[] failing = { "/smart/fphone/sound/alarm.wav" };
		// Requests for the path held in failing[0] get the error reply "busy"; changing the array
		// element turns the failure off without registering a new handler.
		m_gateway.register("c0003", r -> r.text(0, 100).trim().equals(failing[0]) ? TrReply.error("c0003", "busy") : served.handle(r));
		UpdateProcessor processor = UpdateProcessor.getInstance(m_activity);

		processor.startUpdate();
		waitFor(() -> m_activity.messages.contains("13,8"));
		// The failed file is not written; the next update fetches it, which shows its version was
		// not recorded.
		assertNull(sd("sound/alarm.wav"));

		failing[0] = "";
		m_activity.messages.clear();
		processor.startUpdate();
		waitFor(() -> m_activity.messages.contains("13,8"));
		assertArrayEquals(data("fphone/sound/alarm.wav"), sd("sound/alarm.wav"));

		// the main list fails while the masters are current: the update still ends
		writeSd("version/verMain.crc", "0".getBytes(StandardCharsets.US_ASCII));
		failing[0] = "/smart/fphone/main.crc";
		m_activity.messages.clear();
		processor.startUpdate();
		waitFor(() -> m_activity.messages.contains("13,8"));
	}

	@Test
	public void aDownloadThatTimesOutEndsTheUpdateWithItsError() throws Exception {
		connectGateway();
		// a gateway that answers the first master of the code list and never the second
		final byte[] kospi = data("master/kospi_code.mst");
		// A null reply leaves the request unanswered, so the request for kosdaq_code.mst stays
		// pending.
		m_gateway.register("c0003", r -> r.text(0, 100).trim().endsWith("/kospi_code.mst") ? TrReply.of(kospi) : null);

		UpdateProcessor.getInstance(m_activity).requestMaster(isSuccess -> m_updateResult = isSuccess);
		// The first "16,2" is awaited before the pending requests are looked for.
		waitFor(() -> m_activity.messages.contains("16,2"));
		// the unanswered request times out after 1 s instead of 30, at the packet thread's next 10 s check
		Field f = NetSession.class.getDeclaredField("packetManager");
		f.setAccessible(true);
		PacketManager packets = (PacketManager) f.get(NetSessionStandAlone.getInstance());
		// Request IDs 1 to 63 are scanned, and each item with status 1 gets a 1-second interval.
		for (int id = 1; id < 64; id++)
			if (packets.getRequestTranItem(id).getRequestStatus() == 1)
				packets.getRequestTranItem(id).setTimeOutInterval(1);
		// Sleeping 1.1 s passes that interval, and idling the main looper for 10 s reaches the
		// packet thread's check.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor(() -> m_updateResult != null);

		assertFalse(m_updateResult);
		assertArrayEquals(kospi, sd("master/kospi_code.mst"));
		assertNull(sd("master/kosdaq_code.mst"));
		assertEquals(2, m_activity.messages.stream().filter(m -> m.equals("16,2")).count());
	}

	@Test
	public void itemMasterLoadsItsCodeListsAndMasterFiles() throws Exception {
		// Both masters are placed on storage before initLoad, which reads them from there.
		writeSd("master/kospi_code.mst", data("master/kospi_code.mst"));
		writeSd("master/kosdaq_code.mst", data("master/kosdaq_code.mst"));
		final String[] result = { null };

		ItemMaster.getInstance(m_activity).initLoad(r -> result[0] = r);
		waitFor(() -> result[0] != null);

		assertTrue(result[0], result[0].startsWith("ItemMaster Loading"));
		assertTrue(ItemMaster.ms_isItemMasterCompleted);
		// Code lists are keyed by file name without extension, and market "Q" maps to kosdaq_code.
		assertEquals("[kosdaq_code, kospi_code]", new TreeSet<String>(ItemMaster.m_mapCodeList.keySet()).toString());
		assertEquals("kosdaq_code", ItemMaster.m_mapMarketList.get("Q"));
		assertEquals(4, ItemMaster.getKospiCodeList().size());
		assertEquals(3, ItemMaster.getKosdaqCodeList().size());
		assertEquals("KR7100010008", ItemMaster.getKospiCodeList().get(0).getFullCode());
		// Names are found by six-digit code, in any list or only in the one named, as 310030 in
		// the KOSDAQ list.
		assertEquals("한빛전자", ItemMaster.getItemName("100010"));
		assertEquals("솔빛게임즈", ItemMaster.getItemName("310030", ItemMaster.STR_KOSDAQ));
		assertEquals("Q", ItemMaster.getMarketType("310030"));
		assertNull(ItemMaster.getCodeItem("310030", 16));
	}

	@Test
	public void crcListsAreComparedByNameAndFoldersAreCleared() throws Exception {
		// After the VERSION line, each entry has a name, a size (40 here) and two further fields.
		writeSd("version/main.crc", "VERSION=1\nscreen.crc,40,A1,A1\nresource.crc,40,B1,B1\n".getBytes(StandardCharsets.US_ASCII));
		UpdateUtil.CRCFileInfo info = new UpdateUtil.CRCFileInfo();

		// screen.crc is listed, so the call returns true and sets m_strFileVersion to the listed
		// A1, though A2 was passed.
		assertTrue(UpdateUtil.getFileCRCVersion(m_files, "screen.crc", true, info, "A2"));
		assertEquals("A1", info.m_strFileVersion);
		// an entry the list lacks is not current, even if the last line carries the server version
		assertFalse(UpdateUtil.getFileCRCVersion(m_files, "html.crc", true, info, "B1"));
		assertEquals("", info.m_strFileVersion);

		// a main version file that holds the given version is current and is not written again
		writeSd("version/verMain.crc", "V1".getBytes(StandardCharsets.US_ASCII));
		assertTrue(UpdateUtil.getMainCRCVersion(m_files, "version/verMain.crc", true, info, "V1"));
		assertEquals("V1", info.m_strFileVersion);
		assertNull(m_files.getFileOnSD("temp/version/verMain.crc"));

		HashMap<String, CRCFileItem> list = new HashMap<String, CRCFileItem>();
		// getCRCFileList keys the map by entry name; the VERSION line adds no key.
		assertTrue(UpdateUtil.getCRCFileList(m_activity, "version/main.crc", false, list));
		assertEquals("[resource.crc, screen.crc]", new TreeSet<String>(list.keySet()).toString());
		assertEquals(40, list.get("screen.crc").m_nFileSize);

		writeSd("css/a.css", new byte[] { 'x' });
		writeSd("temp/version/main.crc", new byte[] { 'x' });
		final boolean[] cleared = { false };
		// clearFolder runs in the background and calls back when done, and by then version/, css/
		// and temp/ are gone from storage.
		UpdateUtil.clearFolder(m_activity, () -> cleared[0] = true);
		waitFor(() -> cleared[0]);
		assertNull(m_files.getFileOnSD("version/"));
		assertNull(m_files.getFileOnSD("css/"));
		assertNull(m_files.getFileOnSD("temp/"));
	}
}
