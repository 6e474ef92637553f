/*
 * Loads and holds the menu data: a tree of screen menus read from mainmenu.dat, a map from screen
 * number to menu item, web URLs, help texts and user-editable favourite groups. initManager must
 * run first, either directly or through init or underInit on a background thread. It rebuilds
 * every container and then reads the files in a fixed order. User groups are read last because
 * each saved entry is resolved against the main-menu map. Reads try the SD copy before the bundled
 * asset and always decode EUC-KR; edits to user groups change the in-memory vectors and, when
 * asked, rewrite groupmenu.dat.
 */
package com.elrivia.corelib.shared;

import android.content.Context;

import com.elrivia.corelib.dev.DevDefine;
import com.elrivia.corelib.shared.data.CaptionButtonItem;
import com.elrivia.corelib.shared.data.MainMenuItem;
import com.elrivia.corelib.shared.data.ScreenMenuInfo;
import com.elrivia.corelib.shared.data.UserMenuItem;
import com.elrivia.corelib.util.FileIOUtil;
import com.elrivia.corelib.util.TRACE;
import com.elrivia.corelib.util.ThreadRunnable;
import com.elrivia.corelib.util.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

public class MenuManager
{
	// [class] static members
	private static final String LOG_TAG = "메뉴관리자";
	/**
	 * Created lazily by the first getInstance call and kept for the process lifetime; initManager
	 * and clearData only swap the containers inside it.
	 */
	private static MenuManager ms_instance = null;

	public static final String MENU_SYSTEM_FOLDER = "resource/";
	public static final String MENU_USERS_FOLDER = "user/";

	public static final String MAINMENU_FILENAME = "mainmenu.dat";			// 시스템 메인 메뉴 파일
	public static final String GROUPMENU_FILENAME = "groupmenu.dat";			// 사용자 그룹메뉴 파일

	public static final String MENUHELP_FILENAME = "menuhelp.dat";			// 메뉴 도움말 

	public static final String WEBMENU_FILENAME = "weburl.dat";		// web 메뉴 파일

	/**
	 * 8 * 1024 = 8192 characters, used for every BufferedReader and BufferedWriter built below.
	 */
	public final int FILEIO_BUFFERSIZE = 8 * 1024;							// 한줄읽기용 버퍼 사이즈
	/**
	 * Read when initManager sizes m_vecGroupMenu and when getUserMenuGroup builds labels, so a
	 * change takes effect only at the next initManager.
	 */
	public static int MAX_GROUP_MENU = 1;									// 사용자 메뉴 그룹수

	public static final String FUNCTION_BACK = "BACK";				// 타이틀 버튼 기능 키 - 뒤로
	public static final String FUNCTION_INTR = "INTR";				// 타이틀 버튼 기능 키 - 홈
	public static final String FUNCTION_SEARCH = "SEARCH";			// 타이틀 버튼 기능 키 - 조회
	public static final String FUNCTION_REFRESH = "REFRESH";			// 타이틀 버튼 기능 키 - 다시조회

	public static final String FUNCTION_LOGINLOGOUT = "LOGIN";		// 타이틀 버튼 기능 키 - 로그인

	/**
	 * Selectors for isBadgeShow; CHEGYUL_STOCK picks m_nChegyulCount, and any other value picks
	 * m_nChegyulFOCount.
	 */
	public static int CHEGYUL_STOCK = 0;
	public static int CHEGYUL_FO = 1;
	/**
	 * Static counters shared by all callers; clearData sets both back to 0.
	 */
	public static int m_nChegyulCount = 0;
	public static int m_nChegyulFOCount = 0;

	// [class] instance members
	private HashMap<String, MainMenuItem> m_mapMainMenu = null;
	/**
	 * Created empty by initManager; getCaptionButtonIds returns its live key set, not a copy.
	 */
	private HashMap<String, CaptionButtonItem> m_mapCaptionButton = null;
	/**
	 * Root node built with a null item; its children are the top-level menus and deeper levels
	 * hang below them as parsed by procMainMenuItem.
	 */
	private ScreenMenuInfo m_treeMenu = null;
	/**
	 * One vector per group, where the list position equals the number written in a "[n]" section
	 * of groupmenu.dat.
	 */
	private Vector<Vector<UserMenuItem>> m_vecGroupMenu = null;
	/**
	 * Screen number to URL from weburl.dat; when a key repeats, the first line keeps its value.
	 */
	private HashMap<String, String> m_mapWebMenu = null;

	/**
	 * -1 means no active top-level menu; initManager sets 0 once the tree has at least one child.
	 */
	public int m_n1stMenuIndex = -1;									// 현재 1depth로 활성화된 메뉴의 인덱스
	private HashMap<String, String> m_mapHelpInfo = null;					// 스크린번호를 키로 해서 도움말을 맵핑해둔 것


	/**
	 * Returns the single shared manager, creating it on first use.
	 */
	public static MenuManager getInstance()
	{ return (ms_instance == null) ? (ms_instance = new MenuManager()) : ms_instance; }

	private MenuManager() {}

	// 기본 초기화
	public boolean initManager(Context context)
	{
		// Drops the previous maps, tree and groups so a repeated call starts from empty
		// containers.
		clearData();

		m_mapMainMenu = new HashMap<String, MainMenuItem>();
		m_mapCaptionButton = new HashMap<String, CaptionButtonItem>();

		m_treeMenu = new ScreenMenuInfo(null);

		m_vecGroupMenu = new Vector<Vector<UserMenuItem>>();
		// Fixes the number of groups for this session; setUserMenus and the other group methods
		// reject indices outside it.
		for(int nGroup = 0; nGroup < MAX_GROUP_MENU; nGroup++)
			m_vecGroupMenu.add(new Vector<UserMenuItem>());

		m_mapHelpInfo = new HashMap<String, String>();

		m_n1stMenuIndex = -1;

		// 캡션버튼 사이즈 조정
		CaptionButtonItem.CAPTION_HEIGHT = Util.calcResize(32, 0);
		CaptionButtonItem.BUTTON_WIDTH = Util.calcResize(32, 0);
		CaptionButtonItem.BUTTON_HEIGHT = Util.calcResize(32, 0);

		// A loader that finds no file returns false, and that result is ignored, so init still
		// succeeds; only an IOException while reading makes initManager return false.
		try
		{
			// 시스템 메뉴 항목 읽기
			loadMainMenu(context);

			// weburl.dat
			loadWebMenu(context);

			// menuhelp.dat, then the user's groups, which refer to the main menu just read
			loadMenuHelp(context);
			loadUserMenu(context);

			// 첫번째 대메뉴 설정
			if (m_treeMenu != null
					&& m_treeMenu.m_vecChildren != null)
			{
				try {
					// Activates the first top-level menu by default; m_n1stMenuIndex stays -1 when
					// the main menu is empty.
					if (m_treeMenu.m_vecChildren.size() > 0)
						m_n1stMenuIndex = 0;
				} catch (Exception e) {
					TRACE.e("MenuManager", "LoadError");
				}
			}
		}
		catch(IOException exIO)
		{
			exIO.printStackTrace();
			return false;
		}
		return true;
	}

	public void releaseManager()
	{
		clearData();
	}

	public static boolean isBadgeShow(int nType)
	{
		// Any type other than CHEGYUL_STOCK is treated as the futures/options counter.
		if (nType == CHEGYUL_STOCK)
			return m_nChegyulCount > 0;
		else return m_nChegyulFOCount > 0;
	}

	/**
	 * Empties every group, optionally deletes the saved user file, and reloads. With the SD copy
	 * gone, loadUserMenu falls back to the bundled default in the resource folder.
	 */
	public void resetUserMenu(Context context, boolean isDeleteUserFile)
	{
		if (m_vecGroupMenu != null)
		{
			for(int i = 0; i < m_vecGroupMenu.size(); i++)
				m_vecGroupMenu.get(i).clear();
		}

		if (isDeleteUserFile == true)
		{
			FileIOUtil utilIO = FileIOUtil.getInstance(context);
			if (utilIO != null)
				utilIO.removeFileFromSD(MENU_USERS_FOLDER+GROUPMENU_FILENAME);
		}

		try
		{
			// An IOException here is only printed, leaving the groups as far as they were filled
			// before the failure.
			loadUserMenu(context);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	// 도움말
	public boolean isHelpExist(String strScreenNo)
	{
		// Keys are the four-character screen numbers parsed by loadMenuHelp.
		if (m_mapHelpInfo == null)
			return false;
		return m_mapHelpInfo.containsKey(strScreenNo);

	}
	/**
	 * Returns "" both when help was never loaded and when the screen has no entry, so callers
	 * cannot tell the two apart.
	 */
	public String getHelpText(String strScreenNo)
	{
		if (m_mapHelpInfo == null)
			return "";
		if (!m_mapHelpInfo.containsKey(strScreenNo))
			return "";
		return m_mapHelpInfo.get(strScreenNo);


	}

	public Set<String> getCaptionButtonIds()
	{
		if (m_mapCaptionButton == null)
			return null;
		return m_mapCaptionButton.keySet();
	}
	public CaptionButtonItem getCaptionButtonItem(String strBtnId)
	{
		if (m_mapCaptionButton.containsKey(strBtnId))
			return m_mapCaptionButton.get(strBtnId);
		return null;
	}

	/**
	 * Only non-big menus are in this map (see procMainMenuItem), so big menus are never found
	 * here.
	 */
	public MainMenuItem getMainMenuItem(String strScreenNo)
	{
		if (strScreenNo == null) return null;
		if (m_mapMainMenu == null) return null;
		if (m_mapMainMenu.containsKey(strScreenNo))
		{
			return m_mapMainMenu.get(strScreenNo);
		}
		return null;
	}

	/**
	 * Same lookup but also requires the item's file name to equal strScreenFile; a known screen
	 * with another file name yields null.
	 */
	public MainMenuItem getMainMenuItem(String strScreenNo, String strScreenFile)
	{
		if (strScreenNo == null
				|| strScreenFile == null)
			return null;
		if (m_mapMainMenu == null) return null;
		if (m_mapMainMenu.containsKey(strScreenNo))
		{
			MainMenuItem menuItem = m_mapMainMenu.get(strScreenNo);
			if (menuItem.m_strFileName.equals(strScreenFile))
				return menuItem;
		}
		return null;
	}

	// 전체 시스템메뉴 항목
	public ScreenMenuInfo getScreenMenuInfo()
	{ return this.m_treeMenu; }

	// 사용자메뉴 그룹명 목록
	public void getUserMenuGroup(Vector<String> vecGroups)
	{
		// Overwrites the caller's vector with one label per group, numbered from 1, e.g. two
		// groups give "My메뉴 1" and "My메뉴 2".
		if (vecGroups == null)
			return;
		vecGroups.clear();
		for(int nGroupIndex = 0; nGroupIndex < MAX_GROUP_MENU; nGroupIndex++)
			vecGroups.add(String.format("My메뉴 %d", nGroupIndex + 1));
	}

	// 지정된 사용자 메뉴 그룹 설정
	public boolean setUserMenus(Context context, int nGroupIndex, Vector<UserMenuItem> vecMenus, boolean isSave)
	{
		// The caller's vector itself is stored, so later changes the caller makes to it show up in
		// the group.
		if (nGroupIndex >= 0 && nGroupIndex < m_vecGroupMenu.size())
		{
			m_vecGroupMenu.set(nGroupIndex, vecMenus);
			if (isSave == false)
				return true;
			// Saving writes every group, not just the one replaced.
			try { return saveUserMenu(context); }
			catch (IOException exIO) {
				exIO.printStackTrace();
				return false;
			}
		}
		return false;
	}

	// 지정된 사용자 메뉴 그룹 리턴
	public Vector<UserMenuItem> getUserMenus(int nGroupIndex)
	{
		// Returns the live group vector; changes made through it bypass saving until saveUserMenu
		// runs.
		if(m_vecGroupMenu == null)
			return null;
		if (nGroupIndex >= 0 && nGroupIndex < m_vecGroupMenu.size())
		{
			return m_vecGroupMenu.get(nGroupIndex);
		}
		return null;
	}


	//지정된 사용자 메뉴 그룹의 메뉴 수
	public int getUserMenuCount(int nGroupIndex)
	{
		Vector<UserMenuItem> vecMenus = getUserMenus(nGroupIndex);
		return (vecMenus == null) ? 0 : vecMenus.size();
	}

	//유저메뉴에 존재 여부 판단.
	public boolean getUserMenuExist(int nGroupIndex, String strScreenNo)
	{
		// Compares by screen number only, so the same screen cannot be added twice by loadUserMenu
		// regardless of its system flag.
		Vector<UserMenuItem> vecMenus = getUserMenus(nGroupIndex);
		if (vecMenus == null) return false;
		for(int i = 0; i < vecMenus.size(); i++)
		{
			UserMenuItem itemMenu = vecMenus.get(i);
			if (itemMenu != null)
			{
				if (itemMenu.m_infoMenu != null)
				{
					if (itemMenu.m_infoMenu.m_strScreenNo.equals(strScreenNo))
						return true;
				}
			}
		}
		return false;

	}

	// 지정된 사용자 메뉴 항목 리턴
	public UserMenuItem getUserMenu(int nGroupIndex, int nMenuIndex)
	{
		Vector<UserMenuItem> vecMenus = getUserMenus(nGroupIndex);
		if (vecMenus == null) return null;
		if (nMenuIndex >= 0 && nMenuIndex < vecMenus.size())
			return vecMenus.get(nMenuIndex);
		return null;
	}

	// 지정된 화면타입을 가진 첫 사용자 메뉴의 인덱스 (없으면 -1)
	public int getUserMenuIndexByScreenType(int nGroupIndex, int nMenuScreenType)
	{
		Vector<UserMenuItem> vecMenus = getUserMenus(nGroupIndex);
		if (vecMenus == null)
			return -1;

		for(int i = 0; i < vecMenus.size(); i++)
		{
			// Returns the first position whose menu item has the requested screen type, scanning
			// in stored order.
			if (vecMenus.get(i).m_infoMenu.m_nScreenType == nMenuScreenType)
				return i;
		}
		return -1;
	}

	// 지정된 사용자 메뉴 항목 추가 (nMenuIndex가 음수값이면 마지막에 추가)
	public boolean addUserMenu(Context context, int nGroupIndex, int nMenuIndex, UserMenuItem itemMenu, boolean isSave)
	{
		// A negative index appends; a non-negative index must be at most the current size, or
		// Vector.add throws.
		Vector<UserMenuItem> vecMenus = getUserMenus(nGroupIndex);
		if (vecMenus == null) return false;
		if (nMenuIndex < 0)
			vecMenus.add(itemMenu);
		else vecMenus.add(nMenuIndex, itemMenu);
		if (isSave == false)
			return true;
		try { return saveUserMenu(context); }
		catch (IOException exIO) {
			exIO.printStackTrace();
			return false;
		}
	}

	// 지정된 사용자 메뉴 항목 추가 (마지막에 추가)
	public boolean addUserMenu(int nGroupIndex, UserMenuItem itemMenu)
	{
		// Appends without saving; loadUserMenu uses this so reading the file does not rewrite it.
		Vector<UserMenuItem> vecMenus = getUserMenus(nGroupIndex);
		if (vecMenus == null) return false;
		vecMenus.add(itemMenu);
		return true;
	}

	// 사용자 메뉴 항목을 마지막에 추가하고 필요시 저장
	public boolean addUserMenuSave(Context context, int nGroupIndex, UserMenuItem itemMenu, boolean isSave)
	{
		Vector<UserMenuItem> vecMenus = getUserMenus(nGroupIndex);
		if (vecMenus == null) return false;
		vecMenus.add(itemMenu);
		if (isSave == false)
			return true;
		try { return saveUserMenu(context); }
		catch (IOException exIO) {
			exIO.printStackTrace();
			return true;
		}
	}

	// 사용자 메뉴 순서 변경 (nInsIndex가 음수값이면 마지막으로 이동)
	public boolean changeUserMenuOrder(Context context, int nGroupIndex, int nOldIndex, int nInsIndex, boolean isSave)
	{
		Vector<UserMenuItem> vecMenus = getUserMenus(nGroupIndex);
		if (vecMenus == null) return false;
		if (nOldIndex >= 0 && nOldIndex < vecMenus.size())
		{
			UserMenuItem itemMenu = vecMenus.get(nOldIndex);
			// Removal happens before insertion, so nInsIndex counts positions in the shortened
			// list: [A,B,C] with old 0 and ins 2 becomes [B,C] and then [B,C,A].
			vecMenus.remove(nOldIndex);
			if (nInsIndex < 0)
				vecMenus.add(itemMenu);
			else vecMenus.add(nInsIndex, itemMenu);
			if (isSave == false)
				return true;
			try { return saveUserMenu(context); }
			catch (IOException exIO) {
				exIO.printStackTrace();
				return false;
			}
		}
		return false;

	}

	// 사용자 메뉴 삭제
	public boolean delUserMenu(Context context, int nGroupIndex, int nMenuIndex, boolean isSave)
	{
		Vector<UserMenuItem> vecMenus = getUserMenus(nGroupIndex);
		if (vecMenus == null) return false;
		if (nMenuIndex >= 0 && nMenuIndex < vecMenus.size())
		{
			// Only the in-memory entry is removed unless isSave is true.
			vecMenus.remove(nMenuIndex);
			if (isSave == false)
				return true;
			try { return saveUserMenu(context); }
			catch (IOException exIO) {
				exIO.printStackTrace();
				return false;
			}
		}
		return false;
	}

	// 지정된 메뉴인덱스를 1depth의 활성화 메뉴로 설정
	public boolean set1stMenuIndex(int nIndex)
	{
		// Reports whether the active index changed, e.g. 0 to 2 gives true and 2 to 2 gives false.
		boolean bDiff = (m_n1stMenuIndex != nIndex);
		m_n1stMenuIndex = nIndex;
		return bDiff;
	}

	// 현재 1depth로 활성화된 메뉴의 인덱스
	public int get1stMenuIndex()
	{ return m_n1stMenuIndex; }

	public int get1stMenuIndex(ScreenMenuInfo infoMenu)
	{
		// Matches with equals against the top-level children only and returns -1 when absent.
		for(int i = 0; i < m_treeMenu.m_vecChildren.size(); i++)
		{
			if(m_treeMenu.m_vecChildren.get(i).equals(infoMenu))
				return i;
		}
		return -1;
	}

	// 개별 ScreenMenuInfo 받아오기
	public ScreenMenuInfo getScreenMenuInfo(int nIndex)
	{
		ScreenMenuInfo screenMenuInfo=null;
		// Out-of-range indices return null rather than throwing.
		int nSize =  m_treeMenu.m_vecChildren.size();

		if(nIndex >= 0 && nIndex < nSize)
		{
			return m_treeMenu.m_vecChildren.get(nIndex);
		}

		return screenMenuInfo;
	}



	/**
	 * The SD copy in the resource folder overrides the bundled asset of the same name; the whole
	 * file is parsed into m_treeMenu and m_mapMainMenu by one top-level call at level 1.
	 */
	private boolean loadMainMenu(Context context) throws IOException
	{
		FileIOUtil utilIO = FileIOUtil.getInstance(context);
		if (utilIO == null) return false;
		InputStream isFile;
		String sFileName = MAINMENU_FILENAME;

		isFile = utilIO.getInputStreamFromSD(MENU_SYSTEM_FOLDER + sFileName);
		if (isFile == null)
			isFile = utilIO.getInputStreamFromAsset(MENU_SYSTEM_FOLDER + sFileName);

		if (isFile == null)
			return false;
		BufferedReader bufReader = new BufferedReader(
			new InputStreamReader(isFile, "euc-kr"), FILEIO_BUFFERSIZE);
		// Level 1 marks the root's direct children; deeper lines are attached by the recursion
		// inside procMainMenuItem.
		procMainMenuItem(bufReader, m_treeMenu, 1);
		bufReader.close();
		isFile.close();
		bufReader = null;
		isFile = null;
		return true;
	}

	private boolean loadWebMenu(Context context) throws IOException
	{
		FileIOUtil utilIO = FileIOUtil.getInstance(context);
		if (utilIO == null) return false;
		InputStream isFile;
		String sFileName = WEBMENU_FILENAME;

		isFile = utilIO.getInputStreamFromSD(MENU_SYSTEM_FOLDER + sFileName);
		if (isFile == null)
			isFile = utilIO.getInputStreamFromAsset(MENU_SYSTEM_FOLDER + sFileName);

		if (isFile == null)
			return false;
		BufferedReader bufReader = new BufferedReader(
				new InputStreamReader(isFile, "euc-kr"), FILEIO_BUFFERSIZE);
		procWebMenuItem(bufReader);
		bufReader.close();
		isFile.close();
		bufReader = null;
		isFile = null;
		return true;
	}


	/**
	 * The user file on SD wins; otherwise the default group file is read from the resource asset
	 * folder. A "[n]" line selects group n, and each other line is a one-character flag followed
	 * by a screen number, e.g. "[0]" then "01001" adds screen "1001" as a system entry to group 0.
	 */
	private boolean loadUserMenu(Context context) throws IOException
	{
		FileIOUtil utilIO = FileIOUtil.getInstance(context);
		if (utilIO == null) return false;

		InputStream isFile;
		String sFileName = GROUPMENU_FILENAME;

		isFile = utilIO.getInputStreamFromSD(MENU_USERS_FOLDER + sFileName);
		if(isFile == null)
		{
			isFile = utilIO.getInputStreamFromAsset(MENU_SYSTEM_FOLDER + sFileName);
		}

		if (isFile == null)
			return false;
		BufferedReader bufReader = new BufferedReader(
			new InputStreamReader(isFile, "euc-kr"), FILEIO_BUFFERSIZE);
		String strBuffer = null;
		int nGroupIndex = 0;
		String strSection = "";

		while((strBuffer = bufReader.readLine()) != null)
		{
			strBuffer = strBuffer.trim();
			if (strBuffer.length() <= 0) continue;
			if (strBuffer.charAt(0) == '[')
			{
				// The text between the brackets is the group number, e.g. "[0]" gives 0.
				strSection = new String(strBuffer.substring(1, strBuffer.length() - 1).getBytes("euc-kr"), "euc-kr");
				nGroupIndex = Integer.parseInt(strSection);
				continue;
			}

			// Flag '0' marks a system entry; saveUserMenu writes '1' for the rest.
			boolean isSystem = (strBuffer.charAt(0) == '0');
			String strNo = strBuffer.substring(1);
			MainMenuItem itemMenu = getMainMenuItem(strNo);
			// Entries whose screen is not in the main-menu map, or already in the group, are
			// skipped. A group index outside the allocated groups also drops the entry, because
			// getUserMenus then returns null.
			if (itemMenu != null && getUserMenuExist(nGroupIndex, strNo) == false)
			{
				addUserMenu(nGroupIndex, new UserMenuItem(isSystem, itemMenu));
			}
		}

		bufReader.close();
		isFile.close();
		bufReader = null;
		isFile = null;
		return true;
	}

	/**
	 * Writes the format loadUserMenu reads, always to the user folder on SD. Empty groups get no
	 * section, and entries without a menu item are left out.
	 */
	private boolean saveUserMenu(Context context) throws IOException
	{
		if (m_treeMenu == null) return false;
		if (m_vecGroupMenu == null) return false;

		FileIOUtil utilIO = FileIOUtil.getInstance(context);
		if (utilIO == null) return false;

		OutputStream osFile = utilIO.getOutputStreamFromSD(MENU_USERS_FOLDER+GROUPMENU_FILENAME);
		if (osFile == null) return false;

		BufferedWriter bufWriter = new BufferedWriter(
			new OutputStreamWriter(osFile, "euc-kr"), FILEIO_BUFFERSIZE);
		for(int i = 0; i < m_vecGroupMenu.size(); i++)
		{
			Vector<UserMenuItem> vecMenus = m_vecGroupMenu.get(i);
			if (vecMenus != null && vecMenus.size() > 0)
			{
				// The section number is the group's position, so groups keep their index across a
				// save and reload.
				String strSection = String.format("[%d]", i);
				bufWriter.write(strSection);
				bufWriter.newLine();
				for(int j = 0; j < vecMenus.size(); j++)
				{
					UserMenuItem itemMenu = vecMenus.get(j);
					if (itemMenu != null)
						if (itemMenu.m_infoMenu != null)
						{
							// The flag is written first, so system screen 1001 becomes "01001".
							String strLine = (itemMenu.m_isSystem ? "0" : "1")
								+ itemMenu.m_infoMenu.m_strScreenNo;
							bufWriter.write(strLine);
							bufWriter.newLine();
						}
				}
			}
		}

		bufWriter.close();
		osFile.close();
		bufWriter = null;
		osFile = null;
		return true;
	}

	/**
	 * Turns the pipe/comma form into groupmenu.dat on SD without touching the in-memory groups;
	 * loadUserMenu or resetUserMenu must run to pick it up. For example, "01001,11002|02001"
	 * writes "[0]", "01001", "11002", "[1]" and "02001".
	 */
	public void setUserMenuString(Context context, String strData) throws IOException
	{
		if(strData == null) return;
		if(strData.equals("")) return;
		// The pipe is escaped because split takes a regular expression.
		String arrGroup[] = strData.split("\\|");

		FileIOUtil utilIO = FileIOUtil.getInstance(context);
		if (utilIO == null) return;

		OutputStream osFile = utilIO.getOutputStreamFromSD(MENU_USERS_FOLDER+GROUPMENU_FILENAME);
		if (osFile == null) return;

		BufferedWriter bufWriter = new BufferedWriter(new OutputStreamWriter(osFile, "euc-kr"), FILEIO_BUFFERSIZE);
		int i = 0; for(i = 0; i < arrGroup.length; i++)
		{
			// Items are written unchecked, and an empty group string still yields one empty item,
			// which loadUserMenu later skips as a blank line.
			String arrMenu[] = arrGroup[i].split(",");
			if(arrMenu.length > 0)
			{
				String strSection = String.format("[%d]", i);
				bufWriter.write(strSection);
				bufWriter.newLine();
				for(int j = 0; j < arrMenu.length; j++)
				{
					bufWriter.write(arrMenu[j]);
					bufWriter.newLine();
				}
			}
		}
		bufWriter.close();
		osFile.close();
		bufWriter = null;
		osFile = null;
	}

	/**
	 * Builds the same text that setUserMenuString parses, with commas between items and "|"
	 * between groups. For example, one system entry 1001 and one other entry 1002 in group 0 give
	 * "01001,11002".
	 */
	public String getUserMenuString()
	{
		String strTemp = "";
		if (m_treeMenu == null) return strTemp;
		if (m_vecGroupMenu == null) return strTemp;
		for(int i = 0; i < m_vecGroupMenu.size(); i++)
		{
			Vector<UserMenuItem> vecMenus = m_vecGroupMenu.get(i);
			if (vecMenus != null && vecMenus.size() > 0)
			{
				String strTemp2 = "";
				for(int j = 0; j < vecMenus.size(); j++)
				{
					UserMenuItem itemMenu = vecMenus.get(j);
					if (itemMenu != null)
						if (itemMenu.m_infoMenu != null)
						{
							String strLine = (itemMenu.m_isSystem ? "0" : "1")
									+ itemMenu.m_infoMenu.m_strScreenNo;
							if (strTemp2.length() > 0)
								strTemp2 += ",";
							strTemp2 += strLine;
						}
				}
				// The separator goes before each non-empty group after index 0, so an empty group
				// 0 followed by group 1 gives a leading "|", and parsing puts group 1 back at
				// index 1.
				if(i > 0)
				{
					strTemp += "|";
				}
				strTemp += strTemp2;
			}
		}
		return strTemp;
	}

	/**
	 * Each useful line is a four-character screen number, '=', and the text; a literal backslash-n
	 * in the text becomes a newline. For example, "1234=A\nB" maps "1234" to two lines.
	 */
	private boolean loadMenuHelp(Context context) throws IOException
	{
		FileIOUtil utilIO = FileIOUtil.getInstance(context);
		if (utilIO == null) return false;

		InputStream isFile;
		// Help is read only from the bundled asset, with no SD override.
		String sFileName = "resource/" + MENUHELP_FILENAME;

		isFile = utilIO.getInputStreamFromAsset(sFileName);
		if (isFile == null)
			return false;
		BufferedReader bufReader = new BufferedReader(
				new InputStreamReader(isFile, "euc-kr"), FILEIO_BUFFERSIZE);
		String strBuffer = null;

		while((strBuffer = bufReader.readLine()) != null)
		{
			strBuffer = strBuffer.trim();
			if (strBuffer.length() <= 0) continue;
			// Lines without '=' at position 4 are ignored.
			if (strBuffer.charAt(4) != '=') continue;

			String strScreenNo = strBuffer.substring(0, 4);
			String strHelp = strBuffer.substring(5).replace("\\n", "\n");
			m_mapHelpInfo.put(strScreenNo, strHelp);
		}

		bufReader.close();
		isFile.close();
		bufReader = null;
		isFile = null;
		return true;
	}

	/**
	 * Rebuilds m_mapWebMenu from scratch. Lines starting with '#' set the dev, local or real
	 * domain in DevDefine, and other lines map a screen number to a URL, with both parts split on
	 * a backtick.
	 */
	private void procWebMenuItem(BufferedReader bufReader) throws IOException
	{
		if (m_mapWebMenu != null)
			m_mapWebMenu.clear();
		m_mapWebMenu = null;
		m_mapWebMenu = new HashMap<String, String>();

		String strBuffer = "";
		while((strBuffer = bufReader.readLine()) != null)
		{
			strBuffer = strBuffer.trim();

			// 빈 행 pass
			if (strBuffer.length() <= 0)
			{
				continue;
			}

			// # 로 시작하면 도메인 설정 (dev / local / real)
			if (strBuffer.startsWith("#"))
			{
				strBuffer = strBuffer.substring(1);
				// Exactly two backtick-separated parts are needed, e.g. "#dev`host" sets the dev
				// domain; an unknown key such as "#test`x" is skipped.
				String[] domainParam = strBuffer.split("`");

				if (domainParam.length != 2)
					continue;

				if (domainParam[0].equals("dev"))
				{
					DevDefine.setDevDomain(domainParam[1]);
					continue;
				}

				if (domainParam[0].equals("local"))
				{
					DevDefine.setLocalDomain(domainParam[1]);
					continue;
				}

				if (domainParam[0].equals("real"))
				{
					DevDefine.setRealDomain(domainParam[1]);
				}
				continue;
			}

			String[] webParam = strBuffer.split("`");

			if (webParam.length != 2)
				continue;

			// Keeps the first URL for a repeated screen number.
			if (m_mapWebMenu.containsKey(webParam[0]))
				continue;
			else
				m_mapWebMenu.put(webParam[0],webParam[1]);

		}
	}

	/**
	 * Reads sibling lines at nNodeLevel under nodeParent, recursing when the next line is deeper,
	 * and returns the level of the line that ended it so callers can unwind. Each line holds
	 * twelve fields, each closed by ';': depth, screen number, file name, name, display name, show
	 * flag, screen type, screen auth, caption type, account auth, bottom menu and caption picker.
	 */
	private int procMainMenuItem(
		BufferedReader bufReader, ScreenMenuInfo nodeParent, int nNodeLevel) throws IOException
	{
		int nLevel = 0;
		String strBuffer = "";
		while((strBuffer = bufReader.readLine()) != null)
		{
			strBuffer = strBuffer.trim();
			if (strBuffer.length() <= 0) continue;
			if (strBuffer.charAt(0) == '#')
				continue;
			MainMenuItem itemMenu = new MainMenuItem();
			int nFind = strBuffer.indexOf(';', 0);
			// A line missing any ';' ends parsing at this level and all enclosing levels that see
			// the returned level.
			if (nFind < 0) break;
			itemMenu.m_nDepth = Integer.parseInt(strBuffer.substring(0, nFind));

			int nFindStart = nFind + 1;
			nFind = strBuffer.indexOf(';', nFindStart);
			if (nFind < 0) break;
			itemMenu.m_strScreenNo = strBuffer.substring(nFindStart, nFind);

			nFindStart = nFind + 1;
			nFind = strBuffer.indexOf(';', nFindStart);
			if (nFind < 0) break;
			itemMenu.m_strFileName = strBuffer.substring(nFindStart, nFind);

			nFindStart = nFind + 1;
			nFind = strBuffer.indexOf(';', nFindStart);
			if (nFind < 0) break;
			String strScreenName = strBuffer.substring(nFindStart, nFind);
			itemMenu.m_strScreenName = strScreenName.replace("\\n", "\n");

			nFindStart = nFind + 1;
			nFind = strBuffer.indexOf(';', nFindStart);
			if (nFind < 0) break;
			String strDispScreenName = strBuffer.substring(nFindStart, nFind);
			itemMenu.m_strDispScrName = strDispScreenName.replace("\\n", "\n");

			nFindStart = nFind + 1;
			nFind = strBuffer.indexOf(';', nFindStart);
			if (nFind < 0) break;
			// Any show value other than "0" shows the menu.
			itemMenu.m_isShowMenu = (strBuffer.substring(nFindStart, nFind).equals("0") == false);

			nFindStart = nFind + 1;
			nFind = strBuffer.indexOf(';', nFindStart);
			if (nFind < 0) break;
			itemMenu.m_nScreenType = Integer.parseInt(strBuffer.substring(nFindStart, nFind));

			nFindStart = nFind + 1;
			nFind = strBuffer.indexOf(';', nFindStart);
			if (nFind < 0) break;
			itemMenu.m_nScreenAuth = Integer.parseInt(strBuffer.substring(nFindStart, nFind));

			nFindStart = nFind + 1;
			nFind = strBuffer.indexOf(';', nFindStart);
			if (nFind < 0) break;
			itemMenu.m_nCaptionType = Integer.parseInt(strBuffer.substring(nFindStart, nFind));

			nFindStart = nFind + 1;
			nFind = strBuffer.indexOf(';', nFindStart);
			if (nFind < 0) break;
			itemMenu.m_nAccoutAuth = Integer.parseInt(strBuffer.substring(nFindStart, nFind));

			nFindStart = nFind + 1;
			nFind = strBuffer.indexOf(';', nFindStart);
			if (nFind < 0) break;
			itemMenu.m_nBottomMenu = Integer.parseInt(strBuffer.substring(nFindStart, nFind));

			nFindStart = nFind + 1;
			nFind = strBuffer.indexOf(';', nFindStart);
			if (nFind < 0) break;
			itemMenu.m_nCaptionPicker = Integer.parseInt(strBuffer.substring(nFindStart, nFind));

			nFindStart = nFind + 1;

			String strScreenNo = itemMenu.m_strScreenNo;
			boolean isExist = false;
			// A repeated screen number reuses the item already in the map, so several tree nodes
			// can share one MainMenuItem.
			if (m_mapMainMenu.containsKey(strScreenNo))
			{
				itemMenu.releaseData();
				itemMenu = null;
				itemMenu = m_mapMainMenu.get(strScreenNo);
				isExist = true;
			}
			
			ScreenMenuInfo nodeMenu = new ScreenMenuInfo(itemMenu);

			// 수퍼메뉴가 아닌 경우만 메뉴맵에 추가함
			if (itemMenu.isBigMenu() == false)
			{
				// Big menus get a tree node but no map entry; only new non-big items are
				// registered.
				if (isExist == false)
					m_mapMainMenu.put(itemMenu.m_strScreenNo, itemMenu);
				nodeParent.addChild(nodeMenu);
			}
			else nodeParent.addChild(nodeMenu);

			// 다음 라인에 대한 해석
			do {
				// Peeks at the next non-blank, non-comment line and rewinds to it. reset only
				// works if that line fits within 512 characters after the mark.
				bufReader.mark(512);
				strBuffer = bufReader.readLine();
			} while (strBuffer != null && (strBuffer.trim().length() <= 0 || strBuffer.trim().charAt(0) == '#'));
			if (strBuffer != null)
			{
				bufReader.reset();
				strBuffer = strBuffer.trim();
				// The nesting level comes from the first character of the peeked line, not from
				// the parsed depth field, so only single-character levels nest.
				nLevel = Util.getInt(strBuffer.charAt(0));
				// For lines "1;..", "2;..", "2;.." and "1;..", the level-1 call reads the first
				// line and recurses at level 2. That call reads both level-2 siblings, peeks 1 and
				// returns 1, and since 1 is not below 1, the outer loop reads the last line as a
				// sibling.
				if(nLevel > nNodeLevel)
				{
					nLevel = procMainMenuItem(bufReader, nodeMenu, nLevel);
					// A returned level below ours means the peeked line belongs to an ancestor, so
					// this level stops too.
					if (nLevel < nNodeLevel) break;
				}
				else if(nLevel < nNodeLevel) {
					// Leaves the peeked line unread for the caller, which compares the returned
					// level against its own.
					break;
				}
			}
			else break;
		}

		// At end of input this is the last peeked level, or 0 if this call peeked nothing, which
		// makes every caller stop.
		return nLevel;
	}

	// 점유자원 해제
	private void clearData()
	{
		// Nulls the main map, caption map, tree, groups and help map and zeroes both counters; the
		// web map is left as it is.
		if (m_mapMainMenu != null)
		{
			m_mapMainMenu.clear();
			m_mapMainMenu = null;
		}

		if (m_mapCaptionButton != null)
		{
			m_mapCaptionButton.clear();
			m_mapCaptionButton = null;
		}

		m_treeMenu = null;
		if (m_vecGroupMenu != null)
		{
			for(int i = 0; i < m_vecGroupMenu.size(); i++)
				m_vecGroupMenu.get(i).clear();
			m_vecGroupMenu.clear();
			m_vecGroupMenu = null;
		}

		if (m_mapHelpInfo != null)
		{
			m_mapHelpInfo.clear();
			m_mapHelpInfo = null;
		}

		m_nChegyulCount=0;
		m_nChegyulFOCount=0;
	}

	/**
	 * MenuManager 의 비동기용 로직
	 */
	protected static boolean isInitialized = false;
	protected static Thread initThread = null;

	/**
	 * Starts init on a background thread named "MenuManager" unless initialization already
	 * finished or a thread was already started; pair it with waitInit before using the data.
	 */
	public static void underInit(final Context context)
	{
		if (isInitialized == true)
			return;
		if (null != initThread)
			return;
		TRACE.d("MenuManager", "MenuManager underInit Start");
		ThreadRunnable threadRunnable = new ThreadRunnable();
		threadRunnable.setOnRunListener(new ThreadRunnable.OnRunListener() {
			@Override
			public void onRun() {
				init(context);
			}
		});
		initThread = new Thread(threadRunnable);
		initThread.setName("MenuManager");
		initThread.start();
	}

	public static void releaseUnderInit()
	{
		// Joins the init thread unless called from that thread, then clears the flag so underInit
		// can run again; the manager's loaded data is not released here.
		if (null != initThread && Thread.currentThread() != initThread)
		{
			waitInit();
			initThread = null;
		}

		isInitialized = false;
	}

	public static void init(Context context)
	{
		long startMillis = System.currentTimeMillis();

		MenuManager manager = MenuManager.getInstance();
		manager.initManager(context);

		// Set even when initManager returned false, so this flag means "init ran", not "files
		// loaded".
		isInitialized = true;
		TRACE.d(MenuManager.class.getSimpleName(), String.format("%s init workingMillis=[%d]", MenuManager.class.getSimpleName(), System.currentTimeMillis() - startMillis));
	}

	public static boolean waitInit()
	{
		// Returns at once after initialization, otherwise blocks on the init thread. If no thread
		// was started and init never ran, it returns false without waiting.
		if (isInitialized == true)
		{
			initThread = null;
			return isInitialized;
		}

		if (null != initThread)
		{
			try
			{
				initThread.join();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		initThread = null;

		return isInitialized;
	}


	/**
	 * True if a direct child of infoSub, the node from getChild(i), or one of that node's children
	 * has m_isShowMenu set; checking stops at that depth.
	 */
	public boolean isHaveShowSubMenu(ScreenMenuInfo infoSub)
	{
		for(int i = 0; i < infoSub.m_vecChildren.size(); i++)
		{
			ScreenMenuInfo infoChild = infoSub.m_vecChildren.get(i);
			if (infoChild != null)
			{
				MainMenuItem infoMenu = infoChild.m_infoMenu;
				if (infoMenu != null)
				{
					if(infoMenu.m_isShowMenu)
						return true;

					ScreenMenuInfo infoSubChild = infoSub.getChild(i);
					if (infoSubChild != null)
					{
						MainMenuItem infoSubMenu = infoSubChild.m_infoMenu;
						if (infoSubMenu != null)
						{
							if(infoSubMenu.m_isShowMenu)
								return true;

							if (infoSubChild.m_vecChildren != null)
							{
								for(int j = 0; j < infoSubChild.m_vecChildren.size(); j++)
								{
									ScreenMenuInfo infoSubSubChild = infoSubChild.m_vecChildren.get(j);
									if(infoSubSubChild != null)
									{
										MainMenuItem infoSubSubMenu = infoSubSubChild.m_infoMenu;
										if (infoSubSubMenu != null)
										{
											if(infoSubSubMenu.m_isShowMenu)
												return true;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	// 표시할 서브메뉴가 있는지 판단.
	public boolean isHaveShowSubMenu(MainMenuItem menuItem)
	{
		// Finds the node for menuItem by screen number and name among the top-level menus and, for
		// each non-matching top-level menu, among its children, then asks the ScreenMenuInfo
		// overload. A match under an earlier top-level menu is found before a later top-level
		// match.
		if(m_treeMenu == null) return false;
		if(m_treeMenu.m_vecChildren == null) return false;

		for(int i = 0; i < m_treeMenu.m_vecChildren.size(); i++)
		{
			ScreenMenuInfo infoChild = m_treeMenu.m_vecChildren.get(i);
			if(infoChild != null)
			{
				MainMenuItem infoMenu = infoChild.m_infoMenu;
				if(infoMenu != null)
				{
					if(infoMenu.m_strScreenNo.equals(menuItem.m_strScreenNo)
							&& infoMenu.m_strScreenName.equals(menuItem.m_strScreenName))
					{
						ScreenMenuInfo infoSub = m_treeMenu.getChild(i);
						if(infoSub == null) return false;
						if(infoSub.m_vecChildren == null) return false;
						if(infoSub.m_vecChildren.size() > 0)
						{
							return isHaveShowSubMenu(infoSub);
						}
						else
						{
							return false;
						}
					}
					else
					{
						ScreenMenuInfo infoSub = m_treeMenu.getChild(i);
						if(infoSub != null)
						{
							if(infoSub.m_vecChildren != null)
							{
								for(int j = 0; j < infoSub.m_vecChildren.size(); j++)
								{
									ScreenMenuInfo infoSubChild = infoSub.m_vecChildren.get(j);
									if(infoSubChild != null)
									{
										MainMenuItem infoSubMenu = infoSubChild.m_infoMenu;
										if(infoSubMenu != null)
										{
											if(infoSubMenu.m_strScreenNo.equals(menuItem.m_strScreenNo)
													&& infoSubMenu.m_strScreenName.equals(menuItem.m_strScreenName))
											{
												// The matched second-level node's own children are
												// what is examined; no match below this depth is
												// searched.
												ScreenMenuInfo infoSubSub = infoSub.getChild(j);
												if(infoSubSub == null) return false;
												if(infoSubSub.m_vecChildren == null) return false;
												if(infoSubSub.m_vecChildren.size() > 0)
												{
													return isHaveShowSubMenu(infoSubSub);
												}
												else
												{
													return false;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Same two-level search as isHaveShowSubMenu, but true whenever the matched node has any
	 * children, shown or not.
	 */
	public boolean isHaveSubMenu(MainMenuItem menuItem)
	{
		if(m_treeMenu == null) return false;
		if(m_treeMenu.m_vecChildren == null) return false;

		for(int i = 0; i < m_treeMenu.m_vecChildren.size(); i++)
		{
			ScreenMenuInfo infoChild = m_treeMenu.m_vecChildren.get(i);
			if(infoChild != null)
			{
				MainMenuItem infoMenu = infoChild.m_infoMenu;
				if(infoMenu != null)
				{
					if(infoMenu.m_strScreenNo.equals(menuItem.m_strScreenNo)
							&& infoMenu.m_strScreenName.equals(menuItem.m_strScreenName))
					{
						ScreenMenuInfo infoSub = m_treeMenu.getChild(i);
						if(infoSub == null) return false;
						if(infoSub.m_vecChildren == null) return false;
						if(infoSub.m_vecChildren.size() > 0)
						{
							return true;
						}
						else
						{
							return false;
						}
					}
					else
					{
						ScreenMenuInfo infoSub = m_treeMenu.getChild(i);
						if(infoSub != null)
						{
							if(infoSub.m_vecChildren != null)
							{
								for(int j = 0; j < infoSub.m_vecChildren.size(); j++)
								{
									ScreenMenuInfo infoSubChild = infoSub.m_vecChildren.get(j);
									if(infoSubChild != null)
									{
										MainMenuItem infoSubMenu = infoSubChild.m_infoMenu;
										if(infoSubMenu != null)
										{
											if(infoSubMenu.m_strScreenNo.equals(menuItem.m_strScreenNo)
													&& infoSubMenu.m_strScreenName.equals(menuItem.m_strScreenName))
											{
												ScreenMenuInfo infoSubSub = infoSub.getChild(j);
												if(infoSubSub == null) return false;
												if(infoSubSub.m_vecChildren == null) return false;
												if(infoSubSub.m_vecChildren.size() > 0)
												{
													return true;
												}
												else
												{
													return false;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Same two-level search, returning the matched node only when it has children, otherwise null.
	 */
	public ScreenMenuInfo getSubMenu(MainMenuItem menuItem)
	{
		if(m_treeMenu == null) return null;
		if(m_treeMenu.m_vecChildren == null) return null;

		for(int i = 0; i < m_treeMenu.m_vecChildren.size(); i++)
		{
			ScreenMenuInfo infoChild = m_treeMenu.m_vecChildren.get(i);
			if(infoChild != null)
			{
				MainMenuItem infoMenu = infoChild.m_infoMenu;
				if(infoMenu != null)
				{
					if(infoMenu.m_strScreenNo.equals(menuItem.m_strScreenNo)
							&& infoMenu.m_strScreenName.equals(menuItem.m_strScreenName))
					{
						ScreenMenuInfo infoSub = m_treeMenu.getChild(i);
						if(infoSub == null) return null;
						if(infoSub.m_vecChildren == null) return null;
						if(infoSub.m_vecChildren.size() > 0)
						{
							return infoSub;
						}
						else
						{
							return null;
						}
					}
					else
					{
						ScreenMenuInfo infoSub = m_treeMenu.getChild(i);
						if(infoSub != null)
						{
							if(infoSub.m_vecChildren != null)
							{
								for(int j = 0; j < infoSub.m_vecChildren.size(); j++)
								{
									ScreenMenuInfo infoSubChild = infoSub.m_vecChildren.get(j);
									if(infoSubChild != null)
									{
										MainMenuItem infoSubMenu = infoSubChild.m_infoMenu;
										if(infoSubMenu != null)
										{
											if(infoSubMenu.m_strScreenNo.equals(menuItem.m_strScreenNo)
													&& infoSubMenu.m_strScreenName.equals(menuItem.m_strScreenName))
											{
												ScreenMenuInfo infoSubSub = infoSub.getChild(j);
												if(infoSubSub == null) return null;
												if(infoSubSub.m_vecChildren == null) return null;
												if(infoSubSub.m_vecChildren.size() > 0)
												{
													return infoSubSub;
												}
												else
												{
													return null;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the URL mapped from weburl.dat, or "" when the screen is not a web menu or the map
	 * was never loaded.
	 */
	public String isWebMenu(String sScreenNo)
	{
		if(m_mapWebMenu != null && m_mapWebMenu.containsKey(sScreenNo))
			return m_mapWebMenu.get(sScreenNo);
		else return "";
	}
}
