/*
 * Tests the library's FileIOUtil singleton and Util static helpers under Robolectric. The first
 * tests cover file access to the app's assets and to simulated external storage, INI and .dat
 * settings, folder search, zip failures and file creation. The last test covers number and date
 * formatting, colour parsing, search-pattern building and chunked logging. The assertions pin
 * exact output strings, so any change to a formatting rule fails here.
 */
package com.elrivia.corelib.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.os.Environment;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FileAndTextTest
{
	/** ResourceManager.FONT_PATH, the font among the library's assets */
	private static final String FONT_ASSET = "font/NanumBarunGothic.ttf";

	@Test
	public void filesIniAndDatValuesAreReadAndWritten() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// The mounted state is set before initialize and getInstance, so that the writability
		// check below sees usable storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileIOUtil.initialize(app);
		FileIOUtil io = FileIOUtil.getInstance();
		assertTrue(io.isSDCardReadWritable());

		// the library's own asset: the TrueType font starts with version 1.0
		InputStream isFont = io.getInputStreamFromAsset(FONT_ASSET);
		// TrueType files begin with the sfnt version 0x00010000, so the first four bytes are 0, 1,
		// 0, 0. Any other head means the asset path or stream is wrong.
		byte[] arrHead = new byte[4];
		assertEquals(4, isFont.read(arrHead));
		assertArrayEquals(new byte[] {0, 1, 0, 0}, arrHead);
		// A missing asset gives null rather than an exception.
		assertNull(io.getInputStreamFromAsset("resource/none.dat"));

		// storage: folders are made on write; move, list and remove
		OutputStream os = io.getOutputStreamFromSD("user/app.ini");
		// The file is written as EUC-KR with spaces around one '=' and the same key again under
		// [Other]. The Hangul value must decode back, be trimmed, and come from [Main] only.
		os.write("[Main]\nname = 값\n[Other]\nname=x\n".getBytes("EUC-KR"));
		os.close();
		// The arguments are folder and base name; the file read is the user/app.ini just written.
		assertEquals("값", Util.loadConfigDataEx("user", "app", "Main", "name"));
		// A missing key gives an empty string, not null.
		assertEquals("", Util.loadConfigDataEx("user", "app", "Main", "none"));
		// The target folders temp/sub do not exist yet, so the move has to create them.
		assertTrue(io.moveFileOnSD("user/app.ini", "temp/sub/app.ini"));
		// Only bare file names are listed, not paths.
		assertEquals(Arrays.asList("app.ini"), io.getFileNameListFromFolder("temp/sub"));
		// Removing temp takes its subfolder and file with it, so getFileOnSD then gives null.
		assertTrue(io.removeFolderOnSD("temp"));
		assertNull(io.getFileOnSD("temp/sub/app.ini"));
		io.SaveSerializedObj("obj/list.ser", new ArrayList<String>(Arrays.asList("a")));	// makes the new folder
		assertEquals(Arrays.asList("a"), io.ReadSerializedObj("obj/list.ser"));

		// .dat files are java.util.Properties under user/ and resource/
		Util.saveConfigData("cfg", "last", "005930");
		// The leading zeros survive, so the value is kept as text rather than as a number.
		assertEquals("005930", Util.loadConfigData("cfg", "last"));
		// saveDataFile takes a folder as well as a file and key, unlike the two-part
		// saveConfigData above.
		Util.saveDataFile("system", "net", "CONN_IP", "127.0.0.1");
		assertEquals("127.0.0.1", Util.loadDataFile("system", "net", "CONN_IP"));
	}

	@Test
	public void folderSearchZipAndNewFiles() throws Exception
	{
		// Each test repeats the mounted state and initialize, so it does not depend on another
		// test having run first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileIOUtil.initialize(RuntimeEnvironment.getApplication());
		FileIOUtil io = FileIOUtil.getInstance();
		// each file in its own subfolder: whichever is listed first, the other comes after it
		io.getOutputStreamFromSD("find/a/one.txt").close();
		io.getOutputStreamFromSD("find/b/two.txt").close();
		// Both names are found under find even though each sits in a different subfolder, and the
		// full path includes that subfolder.
		assertTrue(io.getFileFullDirectory("find", "one.txt").endsWith("find/a/one.txt"));
		assertTrue(io.getFileFullDirectory("find", "two.txt").endsWith("find/b/two.txt"));

		// Zipping a missing folder and unzipping a missing archive both report false instead of
		// throwing.
		assertFalse(io.ZipFolder("none", "none.zip"));
		assertFalse(io.UnZip("none.zip", "out"));

		io.createFile("", "created.txt");	// a relative name lands where getFile puts it
		assertTrue(io.getFile("created.txt").exists());
	}

	@Test
	public void numberColourAndTextHelpers()
	{
		// 123456 with 2 decimals is 1234.56. Commas group the thousands, and true appends '%'.
		assertEquals("1,234.56%", Util.InsertDot(123456, 2, true));
		// 100000 with 2 decimals is 1000.00, and the all-zero fraction is dropped with its point.
		assertEquals("1,000", Util.InsertDot(100000, 2, false));
		// A value smaller than the scale is padded: 5 becomes 0.05.
		assertEquals("0.05", Util.InsertDot(5, 2, false));
		assertEquals("-1,234.56", Util.InsertDot(-123456, 2, false));	// a price change below zero
		// The minus sign is kept even when the integer part is zero.
		assertEquals("-0.05", Util.InsertDot(-5, 2, false));
		// Surrounding spaces are ignored when parsing.
		assertEquals(42, Util.intValue(" 42 "));
		// 31 days of January plus 29 of a leap-year February give 60.
		assertEquals(60, Util.getDateDiff("20240101", "20240301"));
		assertEquals(0, Util.getDateDiff("", "20240301"));		// no date given: no difference
		// Eight digits become year/month/day with slashes, and six digits become hh:mm:ss.
		assertEquals("2024/01/02", Util.getDateText("20240102"));
		assertEquals("09:30:00", Util.getTimeText("093000"));
		// Empty fields between separators are kept, so ",," yields an empty string in the list.
		assertEquals(Arrays.asList("a", "b", "", "c"), Util.split("a,b,,c", ","));
		// A leading minus and a decimal point both count as numeric.
		assertTrue(Util.isNumericString("-1.5"));

		// Nine digits are three decimal channels of three digits each: 255, 000, 000 give opaque
		// red.
		assertEquals(Color.rgb(255, 0, 0), Util.makeColor("255000000"));
		// The int argument supplies the alpha, 128, for the nine digits after the colon, here blue
		// 255.
		assertEquals(Color.argb(128, 0, 0, 255), Util.makeColor(128, "0:000000255"));
		// A leading '#' switches to hexadecimal, giving the same result as Color.parseColor.
		assertEquals(Color.parseColor("#336699"), Util.makeColor("#336699"));
		// "-1" gives 0, which is transparent, instead of a colour.
		assertEquals(0, Util.makeColor("-1"));
		// a colour key of minus one ("no colour") before the separator
		assertEquals(-1, Util.getInteger("-1:".getBytes(), 0, 2));
		// With a -1 key before the colour digits, the char-array form gives 0 and ignores the
		// valid digits that follow.
		assertEquals(0, Util.makeColor("-1:255000000\0".toCharArray(), 0));

		// case-insensitive search patterns, a and z included
		assertTrue("Zebra Az".matches(Util.makeRegex("zebra az")));
		// The pattern covers one character only, so ".*" is appended to match the rest of the
		// word.
		assertTrue("apple".matches(Util.makeFirstCharRegex("A") + ".*"));
		// Each Hangul initial consonant in the query matches a whole syllable starting with it, so
		// two initials match the first two syllables.
		assertTrue("삼성전자".matches(Util.makeRegex("ㅅㅅ") + ".*"));

		// full_log prints ten lines at a time and loses nothing
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 12; i++)
			sb.append("line ").append(i).append('\n');
		// Clearing first makes the count below hold only full_log's entries.
		ShadowLog.clear();
		Util.full_log('i', "FULL", sb.toString());
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FULL");
		assertEquals(2, logs.size());
		// Joining both entries gives back the input exactly, so no newline is lost or doubled at
		// the chunk boundary.
		assertEquals(sb.toString(), logs.get(0).msg + logs.get(1).msg);
		assertFalse(logs.get(0).msg.contains("line 10"));
	}
}
