/*
 * Loads the menu files through MenuManager in the background, then checks the parsed screen tree,
 * the help and web-URL lookups, and the user's menu groups as they are saved and reset. A file
 * written under resource/ on storage is used in place of the asset copy once MenuManager.init runs
 * again. Likewise the user group file is used in place of the asset groupmenu.dat until
 * resetUserMenu deletes it. The test calls releaseUnderInit before underInit and blocks on
 * waitInit before reading any menu.
 */
package com.elrivia.corelib.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.elrivia.corelib.shared.data.ScreenMenuInfo;
import com.elrivia.corelib.shared.data.UserMenuItem;
import com.elrivia.corelib.util.FileIOUtil;

import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The app's menu files are in src/test/assets/resource (the asset copies); the user's groups go to storage user/. */
@RunWith(RobolectricTestRunner.class)
public class MenuManagerTest
{
	@Test
	public void menusLoadInTheBackgroundAndUserGroupsAreSavedAndReloaded() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileIOUtil.initialize(app);
		MenuManager.releaseUnderInit();
		MenuManager.underInit(app);
		assertTrue(MenuManager.waitInit());
		MenuManager menu = MenuManager.getInstance();

		// mainmenu.dat (EUC-KR): two folders with their screens
		ScreenMenuInfo tree = menu.getScreenMenuInfo();
		// The root holds the two top-level folders, and the first folder holds its two screens.
		assertEquals(2, tree.m_vecChildren.size());
		assertEquals(2, tree.getChild(0).m_vecChildren.size());
		assertEquals(0, menu.get1stMenuIndex());
		assertEquals("주문", menu.getMainMenuItem("1002").m_strDispScrName);
		assertEquals(1, menu.getMainMenuItem("1002").m_nAccoutAuth);
		assertFalse(menu.getMainMenuItem("2001").m_isShowMenu);
		assertTrue(menu.isHaveSubMenu(tree.getChild(1).m_infoMenu));

		// menuhelp.dat; no weburl.dat yet
		assertEquals("Quote help\nsecond line", menu.getHelpText("1001"));
		assertFalse(menu.isHelpExist("1002"));
		// isWebMenu returns a screen's URL, or an empty string when it has none, as here with no
		// weburl.dat.
		assertEquals("", menu.isWebMenu("2001"));

		// groupmenu.dat from the assets: 19999 is not in the main menu and is dropped
		assertEquals("01001", menu.getUserMenuString());

		// an added screen is saved to SD and read back from there
		assertTrue(menu.addUserMenu(app, 0, -1, new UserMenuItem(false, menu.getMainMenuItem("1002")), true));
		menu.resetUserMenu(app, false);
		assertEquals("01001,11002", menu.getUserMenuString());
		assertTrue(menu.getUserMenuExist(0, "1002"));

		// deleting the user file falls back to the asset copy
		menu.resetUserMenu(app, true);
		assertEquals("01001", menu.getUserMenuString());

		// weburl.dat as an update puts it in storage
		OutputStream os = FileIOUtil.getInstance().getOutputStreamFromSD("resource/weburl.dat");
		os.write("2001`http://127.0.0.1/notice\n".getBytes());
		os.close();
		MenuManager.init(app);
		assertEquals("http://127.0.0.1/notice", menu.isWebMenu("2001"));
		assertEquals("", menu.isWebMenu("1001"));

		// a blank or comment line after a deeper entry leaves the next top-level menu at the top
		os = FileIOUtil.getInstance().getOutputStreamFromSD("resource/mainmenu.dat");
		// Entries are semicolon-separated with the depth first. The blank line and the '#' line
		// sit between the depth-2 entry under A and the depth-1 folder B, and the two checks show
		// B still becomes the second top-level child.
		os.write("1;0000;;A;A;1;0;0;0;0;0;0;\n2;1001;s1;Q;Q;1;1;0;0;0;0;0;\n\n# B\n1;0000;;B;B;1;0;0;0;0;0;0;\n2;4101;o4101;P;P;1;2;5;0;1;0;0;\n".getBytes());
		os.close();
		MenuManager.init(app);
		assertEquals(2, menu.getScreenMenuInfo().m_vecChildren.size());
		assertNotNull(menu.getMainMenuItem("4101"));

		// isBadgeShow is checked per kind: an FO count of 2 shows the CHEGYUL_FO badge, while
		// CHEGYUL_STOCK reports false.
		MenuManager.m_nChegyulFOCount = 2;
		assertTrue(MenuManager.isBadgeShow(MenuManager.CHEGYUL_FO));
		assertFalse(MenuManager.isBadgeShow(MenuManager.CHEGYUL_STOCK));
	}
}
