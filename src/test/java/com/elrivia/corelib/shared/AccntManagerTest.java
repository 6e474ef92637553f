/*
 * Drives the account singletons through one scenario. AccntManager is filled with addAccounts and
 * reordered by account number. Its order is saved per user ID, then read back and applied to a new
 * list after resetManager. SimulationAccount is then filled and released. All steps share the one
 * AccntManager and SimulationAccount instances, so their order matters: the saved order is read
 * only after reorderAccountOrder has written it, and the released instance is checked last.
 */
package com.elrivia.corelib.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.elrivia.corelib.shared.data.AccountInfo;
import com.elrivia.corelib.shared.data.SimulationAccountInfo;
import com.elrivia.corelib.util.FileIOUtil;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AccntManagerTest
{
	/**
	 * Adds one account per number, all with product code "01"; the first one added becomes the
	 * current account, as the check of getCurrAccountInfo after the first call shows.
	 */
	private static void addAccounts(AccntManager manager, String... arrNo)
	{
		for (String sNo : arrNo)
		{
			AccountInfo info = AccntManager.newAccount();
			info.m_sAccCANo = sNo;
			info.m_sAccPRCD = "01";
			manager.addAccount(info);
		}
	}

	/**
	 * Builds a string of each account's first digit in list order, so the accounts 33333333,
	 * 11111111, 22222222 give "312"; this relies on the test numbers repeating a single digit.
	 */
	private static String order(AccntManager manager)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < manager.getAccountCount(); i++)
			sb.append(manager.getAccount(i).m_sAccCANo.charAt(0));
		return sb.toString();
	}

	@Test
	public void accountOrderIsSavedEncodedAndAppliedToTheNextList()
	{
		Application app = RuntimeEnvironment.getApplication();
		// External storage is reported as mounted before FileIOUtil is initialized, for the file
		// reads and writes on storage below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileIOUtil.initialize(app);
		AccntManager.initManager(app);
		AccntManager manager = AccntManager.getInstance();
		addAccounts(manager, "11111111", "22222222", "33333333");
		assertEquals("11111111", manager.getCurrAccountInfo().m_sAccCANo);

		// the debug log of the list shows the accounts but not their passwords
		manager.getAccount(0).m_sAccPWD = "pw4321";
		// The password is set on the live account object after it was added, so writeLog sees it;
		// the checks require the account number in some log message and the password in none.
		manager.writeLog();
		assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("11111111")));
		assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("pw4321")));

		// the user moves 3 and 1 to the front; 2, not listed, stays after them
		manager.reorderAccountOrder(new Vector<>(Arrays.asList("33333333", "11111111")), app, "user01");
		// Listed numbers go first in the given order and unlisted ones keep their relative order
		// after them, which gives "312".
		assertEquals("312", order(manager));
		// The order file is checked only in encoded form: its content must begin with one fixed
		// encoded string and contain another.
		String sFile = FileIOUtil.getInstance().read("user/AccountOrder.dat");
		assertTrue(sFile, sFile.startsWith("dXNlcjAx") && sFile.contains("MzMzMzMzMzM="));

		// a new account list (as after a new login) drops the current account and takes the saved order
		manager.resetManager();
		// resetManager clears the current account along with the list, so the new list starts with
		// none.
		assertNull(manager.getCurrAccountInfo());
		addAccounts(manager, "11111111", "22222222", "33333333");
		Vector<String> vecOrder = new Vector<>();
		// The saved order holds the whole list that resulted from the reorder, including 22222222,
		// which was not listed, so the vector gets all three numbers.
		manager.getAccountOrder(vecOrder, app, "user01");
		assertEquals(Arrays.asList("33333333", "11111111", "22222222"), vecOrder);
		assertTrue(manager.applyAccountOrder(vecOrder));
		assertEquals("312", order(manager));
		// After applyAccountOrder, the first account of the applied order is current, whereas
		// before the reset the first account added was current.
		assertEquals("33333333", manager.getCurrAccountInfo().m_sAccCANo);

		// another user's login does not read this order
		Vector<String> vecOther = new Vector<>();
		// Orders are looked up by user ID; with nothing saved for "user02", the vector stays
		// empty.
		manager.getAccountOrder(vecOther, app, "user02");
		assertTrue(vecOther.isEmpty());

		// simulation accounts: the same stock account number replaces the earlier entry
		SimulationAccount.initManager(app);
		SimulationAccount sim = SimulationAccount.getInstance();
		for (String sContest : new String[] {"C1", "C2", "C3"})
		{
			SimulationAccountInfo info = new SimulationAccountInfo();
			info.contestNum = sContest;
			// C1 and C3 share stock account 5000, so C3 replaces C1 and the count is two, not
			// three.
			info.stockAccountNo = sContest.equals("C2") ? "5001" : "5000";
			sim.addAccountInfo(info);
		}
		assertEquals(2, sim.getAccountCount());
		// Selecting by stock account number finds the replacing entry, C3; selecting by contest C2
		// finds account 5001.
		sim.setCurrAccountInfo("5000");
		assertEquals("C3", sim.getCurrAccountInfo().contestNum);
		sim.setCurrAccountInfoByContest("C2");
		assertEquals("5001", sim.getCurrAccountInfo().getStockAccountNo());

		// an instance still held after the release has no accounts
		SimulationAccount.releaseManager();
		assertEquals(0, sim.getAccountCount());
		// getAccount with index 0 on the emptied instance returns null rather than throwing.
		assertNull(sim.getAccount(0));
	}
}
