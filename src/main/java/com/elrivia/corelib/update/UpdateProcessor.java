/*
 * Drives an app-data update as a singleton state machine: a version check, per-area CRC lists, a
 * diff against the lists already stored, a serial download queue, and a final step that promotes
 * files from temp/ into place. Requests go out through UpdateTranProc, which is given this
 * instance. The public proc* methods take the responses, and each one issues the next request, so
 * the run advances one response at a time. m_nProcessStep, the required flags, the pending-list
 * bits and m_vecDownList are shared across those calls. startUpdate or requestMaster begins a run,
 * and procFinishUpdate ends it by resetting the step to STEP_NONE.
 */
package com.elrivia.corelib.update;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elrivia.corelib.baseintrf.BaseActivity;
import com.elrivia.corelib.net.UpdateTranProc;
import com.elrivia.corelib.shared.ItemMaster.ItemMaster;
import com.elrivia.corelib.util.FileIOUtil;
import com.elrivia.corelib.util.TRACE;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import net.midou.file.__File;

public class UpdateProcessor
{
	/**
	 * Steps double as the CRC-list indices passed to UpdateTranProc and UpdateUtil.getCRCFileName,
	 * and as bit positions in m_nPendingLists.
	 */
	public static final int STEP_NONE			= -1;
	public static final int STEP_CHECK_VERSION	= 0;
	public static final int STEP_UPDATE_MAIN	= 1;
	public static final int STEP_UPDATE_MASTER	= 2;
	public static final int STEP_UPDATE_SCREEN	= 3;
	public static final int STEP_UPDATE_RESOURCE= 4;
	public static final int STEP_UPDATE_THEME	= 5;
	public static final int STEP_UPDATE_SOUND	= 6;
	public static final int STEP_UPDATE_HTML	= 7;
	public static final int STEP_FINISH			= 8;
	///////////////////////////////////
	public final String UPDATE_CRC_TEXT			= "버전파일 다운로드중..";
	public final String UPDATE_SCREEN_TEXT		= "화면파일 다운로드중..";
	public final String UPDATE_MASTER_TEXT		= "마스터파일 다운로드중..";
	///////////////////////////////////
	public static boolean m_isUpdateCompleted	= false;
	///////////////////////////////////
	private static UpdateProcessor ms_instance	= null;
	private BaseActivity m_actMain				= null;
	/**
	 * STEP_NONE means no run is active, which lets procStartUpdate start from the version check
	 * and lets initUpdateProcessor reinitialize. Any other value makes procStartUpdate resume
	 * instead.
	 */
	private int m_nProcessStep					= STEP_NONE;
	/**
	 * Queue size when downloading began, kept so procInheritDownload can report how many files are
	 * already done.
	 */
	private int m_nTotalDownCnt					= 0;
	/**
	 * Example: after requests for screen (3) and master (2) succeed, the value is 8 | 4 = 12. It
	 * drops to 0 only when both lists have arrived.
	 */
	private int m_nPendingLists					= 0;	// bit (1 << step) of each CRC list requested and not yet in
	private UpdateTranProc m_procUpdateTran		= null;
	private boolean m_isMasterUpdateRequired	= false;
	private boolean m_isMainUpdateRequired		= false;
	private boolean m_isScreenUpdateRequired	= false;
	private boolean m_isResourceUpdateRequired	= false;
	private boolean m_isThemeUpdateRequired		= false;
	private boolean m_isHtmlUpdateRequired		= false;
	private boolean m_isSoundUpdateRequired		= false;
	private boolean m_isFailed					= false;
	private boolean m_isOverDay					= false;
	/**
	 * Pending downloads in order. The head is the file currently requested, and it is removed only
	 * when its data reaches procFileDownload.
	 */
	private Vector<DownloadFileItem> m_vecDownList= null;
	
	/**
	 * One-shot listener: procFinishUpdate clears it before calling it, so it serves a single run.
	 */
	private OnUpdateListener m_oCompletListener;

	//////////////////////////////////////////////////////////////////////////
	public static UpdateProcessor getInstance(BaseActivity actMain)
	{
		if (ms_instance != null)
			return ms_instance;
		
		ms_instance = new UpdateProcessor(actMain);
		return ms_instance;
	}
	
	public static void releaseInstance()
	{
		if (ms_instance == null)
			return;
		
		ms_instance.releaseUpdateProcessor();
		ms_instance = null;
	}
	
	public UpdateProcessor(BaseActivity actMain)
	{
		m_actMain = actMain;
		initUpdateProcessor();
	}
	
	/**
	 * Guarded by STEP_NONE, so a call during a run keeps the transport and queue. Otherwise it
	 * replaces both, dropping any queued files.
	 */
	public void initUpdateProcessor()
	{
		if (m_nProcessStep == STEP_NONE)
		{
			m_isMasterUpdateRequired	= false;
			m_isScreenUpdateRequired	= false;
			m_isMainUpdateRequired		= false;
			
			initUpdateTranProc();
			initDownFileList();
			UpdateUtil.initFolder(m_actMain);
		}
	}
	
	/**
	 * Leaves m_nProcessStep untouched; releaseInstance discards the instance right after.
	 */
	public void releaseUpdateProcessor()
	{
		releaseUpdateTranProc();
		releaseDownFileList();
	}
	
	/**
	 * The only place m_isFailed becomes true. procFinishUpdate then drops the fetched CRC lists
	 * and reports failure to the listener.
	 */
	public void setFailed(boolean isFail)
	{
		m_isFailed = isFail;
	}
	
	public void requestOverDay()
	{
		// The version check that follows stops after comparing versions; startUpdate clears this
		// flag again.
		m_isOverDay = true;
		m_procUpdateTran.requestCRCVersionInfo();
	}
	
	/**
	 * The listener is stored before the downloads start, so procFinishUpdate can hand it the
	 * result. An earlier listener not yet used is overwritten.
	 */
	public void requestMaster(OnUpdateListener listener) {
		m_oCompletListener = listener;
		procStartMaster();
	}

	public void startUpdate()
	{
		procStartUpdate();
	}
	
	public void stopUpdate()
	{
	}
	
	//////////////////////////////////////////////////////////////////////////
	private void initUpdateTranProc()
	{
		m_procUpdateTran = new UpdateTranProc();
		m_procUpdateTran.initTranProc(m_actMain, this);
	}
	
	private void releaseUpdateTranProc()
	{
		if (m_procUpdateTran == null)
			return;
		
		m_procUpdateTran.releaseTranProc();
		m_procUpdateTran = null;
	}
	
	///////////////////////////////////////////////////////////////////////////
	private void initDownFileList()
	{
		releaseDownFileList();
		m_vecDownList = new Vector<DownloadFileItem>();
	}
	
	private void releaseDownFileList()
	{
		if (m_vecDownList != null)
		{
			for (int i = 0; i < m_vecDownList.size(); i++)
				m_vecDownList.get(i).clearData();
			
			m_vecDownList.clear();
			m_vecDownList = null;
		}
	}
	
	/**
	 * Resolves both paths canonically, so ".." segments are followed, then requires the target to
	 * lie strictly below the folder. Example: folder screen/ with name ../version/main.crc
	 * resolves outside and fails. An empty name resolves to the folder itself and also fails,
	 * because the path must continue past the separator. A null name or an IOException counts as
	 * outside.
	 */
	private static boolean isInsideFolder(String strFolder, String strFileName)
	{
		if (strFileName == null)
			return false;
		try
		{
			File fileBase = new File(strFolder == null || strFolder.length() == 0 ? "." : strFolder).getCanonicalFile();
			File fileTarget = new File(fileBase, strFileName).getCanonicalFile();
			return fileTarget.getPath().startsWith(fileBase.getPath() + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	/**
	 * The entry is tagged with the current step, which procFileDownload uses to clear that step's
	 * required flag on failure. For master entries, the size argument is stored as m_nFileCrc, and
	 * m_nFileSize is not assigned here.
	 */
	private void addDownloadFile(boolean isMaster, String strFolder, String strFileName, String strFileVersion, long nFileSize)
	{
		// Master entries are always checked against master/, matching the local path built below.
		// Rejected names are only logged.
		if (!isInsideFolder(isMaster ? "master/" : strFolder, strFileName))
		{
			TRACE.d("업데이트", "다운로드 제외 : " + strFileName);
			return;
		}
		DownloadFileItem itemDown = new DownloadFileItem();
		itemDown.m_isMasterFile = isMaster == true;
		itemDown.m_strFileName = strFileName;
		itemDown.m_nStep = m_nProcessStep;
		
		if (isMaster)
		{
			itemDown.m_nFileCrc = nFileSize;
			itemDown.m_strServerPath ="/smart/master/" + strFileName;
			itemDown.m_strLocalPath = "master/" + strFileName;
		}
		else
		{
			itemDown.m_nFileSize = nFileSize;
			// The version/ folder is left out of the server path: verMain.crc maps to
			// /smart/fphone/verMain.crc but to version/verMain.crc locally. screen/a.png keeps its
			// folder in both paths.
			if (strFolder.equals("version/") == false)
				itemDown.m_strServerPath = "/smart/fphone/" + strFolder + strFileName;
			else
				itemDown.m_strServerPath = "/smart/fphone/" + strFileName;
			itemDown.m_strLocalPath = strFolder + strFileName;
		}
		TRACE.d("업데이트", "다운로드 리스트 : " + itemDown.m_strServerPath + "  strFileVersion:" + strFileVersion);
		m_vecDownList.add(itemDown);
	}
	/**
	 * Only masters named in ItemMaster.m_mapCodeList are queued. The lookup key is the file name
	 * with every ".mst" removed, so item.mst checks the key item.
	 */
	private void addMasterDownloadItem(MasterFileItem itemFile) {
		String sFileName = itemFile.m_strFileName.replace(".mst", "");
		if (!ItemMaster.m_mapCodeList.containsKey(sFileName)) {
			return;
		}
		addDownloadFile(true, "master/", itemFile.m_strFileName, itemFile.m_strFileVersion, 0);
	}
	private void addCRCDownloadItem(CRCFileItem itemFile, String strFolder)
	{
		addDownloadFile(false, strFolder, itemFile.m_strFileName, itemFile.m_strFileVersion, itemFile.m_nFileSize);
	}

	/////////////////////////////////////////////////////////////////////////////
	private void procStartUpdate()
	{
		// A fresh start clears the flags so procCheckMainCrcVersion decides them anew. Otherwise
		// the run resumes either the queued downloads or the CRC list for the step stored in
		// m_nProcessStep.
		if (m_nProcessStep == STEP_NONE)	// 최초
		{
			m_nProcessStep = STEP_CHECK_VERSION;
			m_isMainUpdateRequired		= false;
			m_isScreenUpdateRequired	= false;
			m_isMasterUpdateRequired	= false;
			m_isFailed					= false;
			m_isOverDay					= false;
			// Without an activity, the step still leaves STEP_NONE but no request is sent, and a
			// later startUpdate takes the resume branch.
			if (m_actMain != null)
			{
				m_actMain.sendMessage(16, 0, 0);
				m_procUpdateTran.requestCRCVersionInfo();
			}
		}
		else
		{
			if (m_vecDownList != null && m_vecDownList.size() > 0)	// 계속다운로드 && 다운로드 파일리스트가 있는경우.
				procInheritDownload();
			else													// 계속다운로드 && 다운로드 파일리스트가 없는경우.
				reqCRCListFile(m_nProcessStep);
		}
	}
	
	/**
	 * Queues every master in ItemMaster.m_mapCodeList without comparing versions, each with its
	 * field string, and replaces whatever the queue held. m_nProcessStep is not changed here.
	 */
	private void procStartMaster()
	{
		m_isFailed 					= false;
		m_isScreenUpdateRequired	= false;
		m_isMainUpdateRequired		= false;
		m_isMasterUpdateRequired	= true;
		
		initDownFileList();
		Iterator iterator = ItemMaster.m_mapCodeList.keySet().iterator();
		while(iterator.hasNext()) 
		{
			String sKey = (String) iterator.next();
			DownloadFileItem itemDown = new DownloadFileItem();
			itemDown.m_isMasterFile = true;
			itemDown.m_nStep = STEP_UPDATE_MASTER;
			itemDown.m_strFileName = sKey + ".mst";
			itemDown.m_strField = ItemMaster.m_mapCodeList.get(sKey);
			
			itemDown.m_strServerPath = "/smart/master/" + itemDown.m_strFileName;
			itemDown.m_strLocalPath = "master/" + itemDown.m_strFileName;
			
			m_vecDownList.add(itemDown);
		}
		procStartDownload();
	}
	
	/**
	 * Type 50 shows a forced-update dialog: its buttons send message 17 with the URL or message 5,
	 * and cancelling also sends 5. Type 49 returns without any request and without resetting the
	 * step. Any other type goes on to the CRC version check.
	 */
	public void procCheckAppVersion(byte bUpgradeType, String strUpgradeMsg, String strUpgradeUrl)
	{
		// Copied to a final local so the anonymous listeners can capture it.
		final String sUrl = strUpgradeUrl;
		// 강제업데이트
		if (bUpgradeType == 50) {
			AlertDialog.Builder builderDlg = new AlertDialog.Builder(m_actMain);
			builderDlg.setTitle("[필수 업데이트 안내]");
			builderDlg.setMessage(strUpgradeMsg);
			builderDlg.setNeutralButton("업데이트하기", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					m_actMain.sendMessage(17,0,0,sUrl);
				}
			});
			builderDlg.setNegativeButton("종료하기", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					m_actMain.sendMessage(5,0,0);
				}
			});
			builderDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					m_actMain.sendMessage(5,0,0);
				}
			});
			builderDlg.create().show();
		} else if (bUpgradeType == 49) {
			return;
		} else {
			m_procUpdateTran.requestCRCVersionInfo();
		}
	}
	
	/**
	 * Each flag starts true and is cleared only when getMainCRCVersion returns true and the
	 * version it filled in equals the server's. A local list it cannot read therefore forces the
	 * update. The same infoFile is reused for both reads.
	 */
	public void procCheckMainCrcVersion(String strMasterVersion, String strMainVersion)
	{
		UpdateUtil.CRCFileInfo infoFile	= new UpdateUtil.CRCFileInfo();
		FileIOUtil utilIO		= FileIOUtil.getInstance(m_actMain);
		// If storage is not read-writable, both flags keep their earlier values. After
		// procStartUpdate has cleared them, the run goes straight to procFinishUpdate.
		if (utilIO != null && utilIO.isSDCardReadWritable())
		{
			// 메인파일 업데이트여부 체크.
			m_isMainUpdateRequired = true;
			if (UpdateUtil.getMainCRCVersion(utilIO, "version/verMain.crc", true, infoFile, strMainVersion))
			{
				if (infoFile.m_strFileVersion.equals(strMainVersion))
					m_isMainUpdateRequired = false;
			}
			
			// 마스터파일 업데이트여부 체크.
			m_isMasterUpdateRequired = true;
			if (UpdateUtil.getMainCRCVersion(utilIO, "version/verMaster.crc", true, infoFile, strMasterVersion))
			{
				if (infoFile.m_strFileVersion.equals(strMasterVersion))
					m_isMasterUpdateRequired = false;
			}
		}
		
		if (m_isOverDay)
		{
			if (m_isScreenUpdateRequired)
			{
				if (m_actMain != null)
				{
				}
			}
		}
		else
		{
			// Only one list is requested here. When main is required, the main list's handler in
			// procCRCListFile asks for master itself, so master is requested directly only when
			// main is current.
			if (m_isMainUpdateRequired)			// main파일 crc필요.
				reqCRCListFile(STEP_UPDATE_MAIN);
			else if (m_isMasterUpdateRequired)	// master파일 crc필요.
				reqCRCListFile(STEP_UPDATE_MASTER);
			else								// main.crc파일도 필요없다.
				procFinishUpdate();
		}
	}
	
	//////////////////////////////////////////////////////////////////
	public void procCheckCrcVersion(int nStep, String strVersion)
	{
		UpdateUtil.CRCFileInfo infoFile	= new UpdateUtil.CRCFileInfo();
		FileIOUtil utilIO		= FileIOUtil.getInstance(m_actMain);
		if (utilIO != null && utilIO.isSDCardReadWritable())
		{
			if (nStep == STEP_UPDATE_SCREEN)
			{
				// 파일 업데이트여부 체크.
				m_isScreenUpdateRequired = true;
				if (UpdateUtil.getFileCRCVersion(utilIO, "screen.crc", true, infoFile, strVersion))
				{
					if (infoFile.m_strFileVersion.equals(strVersion))
						m_isScreenUpdateRequired = false;
				}
				
				if (m_isScreenUpdateRequired)
					reqCRCListFile(STEP_UPDATE_SCREEN);	// screen파일 crc필요.
				
				m_nProcessStep = STEP_UPDATE_RESOURCE;
			}
			else if (nStep == STEP_UPDATE_RESOURCE)
			{
				m_isResourceUpdateRequired = true;
				if (UpdateUtil.getFileCRCVersion(utilIO, "resource.crc", true, infoFile, strVersion))
				{
					if (infoFile.m_strFileVersion.equals(strVersion))
						m_isResourceUpdateRequired = false;
				}
				
				if (m_isResourceUpdateRequired)
					reqCRCListFile(STEP_UPDATE_RESOURCE);		// resource파일 crc필요.
				
				m_nProcessStep = STEP_UPDATE_THEME;
			}
			else if (nStep == STEP_UPDATE_THEME)
			{
				// 파일 업데이트여부 체크.
				m_isThemeUpdateRequired = true;
				if (UpdateUtil.getFileCRCVersion(utilIO, "theme.crc", true, infoFile, strVersion))
				{
					if (infoFile.m_strFileVersion.equals(strVersion))
						m_isThemeUpdateRequired = false;
				}
				
				if (m_isThemeUpdateRequired)
					reqCRCListFile(STEP_UPDATE_THEME);	// theme파일 crc필요.
				
				m_nProcessStep = STEP_UPDATE_SOUND;
			}
			else if (nStep == STEP_UPDATE_SOUND)
			{
				// 파일 업데이트여부 체크.
				m_isSoundUpdateRequired = true;
				if (UpdateUtil.getFileCRCVersion(utilIO, "sound.crc", true, infoFile, strVersion))
				{
					if (infoFile.m_strFileVersion.equals(strVersion))
						m_isSoundUpdateRequired = false;
				}
				
				if (m_isSoundUpdateRequired)
					reqCRCListFile(STEP_UPDATE_SOUND);	// sound파일 crc필요.
				
				m_nProcessStep = STEP_UPDATE_HTML;
			}
			else if (nStep == STEP_UPDATE_HTML)
			{
				// 파일 업데이트여부 체크.
				m_isHtmlUpdateRequired = true;
				if (UpdateUtil.getFileCRCVersion(utilIO, "html.crc", true, infoFile, strVersion))
				{
					if (infoFile.m_strFileVersion.equals(strVersion))
						m_isHtmlUpdateRequired = false;
				}
				
				if (m_isHtmlUpdateRequired)
					reqCRCListFile(STEP_UPDATE_HTML);	// html파일 crc필요.
				
				m_nProcessStep = STEP_FINISH;
			}
		}
		if (m_isOverDay)
		{
			if (m_isScreenUpdateRequired)
			{
				if (m_actMain != null)
				{
				}
			}
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////
	public void reqCRCListFile(int nCRCIndex)
	{
		m_nProcessStep = nCRCIndex;
		if (m_procUpdateTran.requestCRCListFile(nCRCIndex))
			m_nPendingLists |= (1 << nCRCIndex);
	}
	
	/**
	 * An empty list name or null data clears the required flag for that step and then still takes
	 * the step-specific path below. Each list is diffed as it comes in; downloading starts once no
	 * requested list is still out, so one file at a time is in flight and the update does not
	 * finish while lists are pending.
	 */
	public void procCRCListFile(int nCRCIndex, byte[] szRecvData, int nDataLength)
	{
		m_nProcessStep = nCRCIndex;
		// Clearing the bit first makes a response count as arrived even when it failed, so a
		// failed list does not block downloading.
		m_nPendingLists &= ~(1 << nCRCIndex);
		
		String strFileName = UpdateUtil.getCRCFileName(nCRCIndex);
		if (strFileName.equals("") || szRecvData == null )
		{
			recvCRCListFail(nCRCIndex);
		}
		else
		{
			String strFilePath = "temp/version/" + strFileName;

			// Returns early because only the main list triggers the fan-out below.
			if ( nCRCIndex == STEP_UPDATE_MASTER )
			{
				UpdateUtil.saveFile(m_actMain, strFilePath, szRecvData, nDataLength);
				// Kept apart from version/master.crc, where UpdateProcess keeps the HTTP list in its own layout.
				makeMasterDiff( strFilePath, ("version/smart_" + strFileName) );
				if (m_nPendingLists == 0)
					procStartDownload();
				return;
			}
			else
			{
				UpdateUtil.saveFile(m_actMain, strFilePath, szRecvData, nDataLength);
				// Uses m_nProcessStep, just set to nCRCIndex, to pick the folder. For the main
				// list that folder is version/, so its entries are queued as files under version/.
				makeCRCDiff(m_nProcessStep, strFilePath, ("version/" + strFileName) );	
			}			
		}
		// The main list fans out requests for the other lists, and each of those requests
		// overwrites m_nProcessStep, so the step ends at the last one requested. Downloading waits
		// for them; with none requested (a failed main list, masters current) it starts here.
		if (nCRCIndex == STEP_UPDATE_MAIN)
		{
			if (m_isMainUpdateRequired)
			{
				reqCRCListFile(STEP_UPDATE_SCREEN);
				reqCRCListFile(STEP_UPDATE_RESOURCE);
				reqCRCListFile(STEP_UPDATE_THEME);
				reqCRCListFile(STEP_UPDATE_SOUND);
				reqCRCListFile(STEP_UPDATE_HTML);
			}
			if (m_isMasterUpdateRequired)
				reqCRCListFile(STEP_UPDATE_MASTER);	// master파일 CRC필요.
		}
		if (m_nPendingLists == 0)
			procStartDownload();
	}

	/**
	 * Clears only the matching required flag and leaves m_isFailed untouched. For the main list,
	 * this prevents the screen-through-html fan-out in procCRCListFile. Other steps, including
	 * STEP_CHECK_VERSION, fall to the default and change nothing.
	 */
	public void recvCRCListFail(int nCRCIndex)
	{
		switch(nCRCIndex)
		{
		case STEP_UPDATE_MAIN:		m_isMainUpdateRequired	 = false;break;
		case STEP_UPDATE_MASTER:	m_isMasterUpdateRequired = false;break;
		case STEP_UPDATE_SCREEN:	m_isScreenUpdateRequired = false;break;
		case STEP_UPDATE_RESOURCE:	m_isResourceUpdateRequired = false;break;
		case STEP_UPDATE_THEME:		m_isThemeUpdateRequired = false;break;
		case STEP_UPDATE_SOUND:		m_isSoundUpdateRequired = false;break;
		case STEP_UPDATE_HTML:		m_isHtmlUpdateRequired = false;break;
		default: break;
		};
	}
	
	///////////////////////////////////////////////////////////////////////////////
	
	public void procStartDownload()
	{
		if (m_vecDownList != null && m_vecDownList.size() > 0)
		{
			long	nTotalFileSize	= 0;
			
			for (int i = 0; i < m_vecDownList.size(); i++)
			{
				DownloadFileItem itemFile = m_vecDownList.get(i);
				nTotalFileSize += itemFile.m_nFileSize;
			}
			
			m_nTotalDownCnt = m_vecDownList.size();
			m_actMain.sendMessage(16, 1, (int)nTotalFileSize, Integer.valueOf(m_nTotalDownCnt));
			reqFileDownload();
			
			return;
		}
		else
		{
			procFinishUpdate();
		}
	}
	
	/**
	 * Reports files already done as the original count minus those remaining: 10 at start with 4
	 * left gives 6. It then re-requests the head entry, which stayed queued.
	 */
	public void procInheritDownload()
	{
		m_actMain.sendMessage(16, 4, m_nTotalDownCnt - m_vecDownList.size());
		reqFileDownload();
	}
	
	/**
	 * Reads the head without removing it. procFileDownload removes it and calls back here, so one
	 * file is in flight at a time until the queue empties and procFinishUpdate runs.
	 */
	public void reqFileDownload()
	{
		if (m_vecDownList.size() <= 0)
		{
			procFinishUpdate();
			return;
		}
		
		DownloadFileItem itemFile = m_vecDownList.get(0);
		if (itemFile.m_isMasterFile)
		{
			m_actMain.sendMessage(90, 0, 0, UPDATE_MASTER_TEXT);
			m_procUpdateTran.requestMasterFile(itemFile);
		}
		else
		{
			m_actMain.sendMessage(90, 0, 0, UPDATE_SCREEN_TEXT);
			m_procUpdateTran.requestUpdateFile(itemFile);
		}
	}
	
	/**
	 * Takes the response as belonging to the head entry sent by reqFileDownload. Data is saved
	 * under temp/ plus the local path (screen/a.png becomes temp/screen/a.png) and is promoted
	 * only by procFinishUpdate. A null or empty payload clears the entry step's required flag
	 * without setting m_isFailed, and the run moves on to the next file.
	 */
	public void procFileDownload(byte[] szData, int nDataLength)
	{
		DownloadFileItem itemFile = m_vecDownList.remove(0);
		if (itemFile == null)
		{
			procFinishUpdate();
			return;
		}
		
		// Read before the entry is cleared below, so the progress message reports the size in both
		// branches.
		int nProcFileSize = (int)itemFile.m_nFileSize;
		
		if (szData == null || nDataLength <= 0)
		{
			TRACE.d("업데이트", "파일[" + itemFile.m_strFileName + "]-" + itemFile.m_nStep);
			recvCRCListFail(itemFile.m_nStep);
		}
		else
		{
			String strFilePath = "temp/" + itemFile.m_strLocalPath;

			UpdateUtil.saveFile(m_actMain, strFilePath, szData, nDataLength);

			itemFile.clearData();
			itemFile = null;
		}
		
		m_actMain.sendMessage(16, 2, nProcFileSize);
		reqFileDownload();
	}
	
	///////////////////////////////////////////////////////////////////////////////
	
	public void procCancelUpdate(String strError)
	{
		// Reports the step that was active, with the error, in message 13. It leaves the step at
		// STEP_FINISH rather than STEP_NONE, so temp/ is not cleaned and a later startUpdate takes
		// the resume branch instead of a fresh version check.
		int nStep 	= m_nProcessStep;
		m_nProcessStep = STEP_FINISH;
		
		m_actMain.sendMessage(13, nStep, 0, strError);
		TRACE.e(1, "업데이트", "*** 버전처리 오류 " + strError);
	}
	
	/**
	 * For screen and resource, the CRC list is moved first and the folder is copied only if that
	 * move succeeded. For theme, html, sound and master it is the other way round: the CRC list
	 * moves only after the folder copy succeeded. The main, verMain and verMaster lists are moved
	 * unless a list or file failed: then no list is moved, so the next check fetches what is
	 * missing. The temp folder is then deleted, so anything not moved by this point is lost.
	 */
	public void procFinishUpdate()
	{
		if (m_isFailed)
			FileIOUtil.getInstance(m_actMain).removeFolderOnSD("temp/version/");
		// 임시폴더에 모든 CRC파일 파일을 다 내리면 이동한다.
		if( UpdateUtil.moveFile(m_actMain, "temp/version/screen.crc", "version/screen.crc" ) )
		{
			__File.copyDirectoryInPackage("temp/screen/", "screen/" );
		}

		if( UpdateUtil.moveFile(m_actMain, "temp/version/resource.crc", "version/resource.crc") )
		{
			__File.copyDirectoryInPackage("temp/resource/", "resource/" );
		}
		if( __File.copyDirectoryInPackage("temp/theme/", "theme/" ) )
		{
			UpdateUtil.moveFile(m_actMain, "temp/version/theme.crc", "version/theme.crc");
		}
		if( __File.copyDirectoryInPackage("temp/html/", "html/" ) )
		{
			UpdateUtil.moveFile(m_actMain, "temp/version/html.crc", "version/html.crc");
		}
		if( __File.copyDirectoryInPackage("temp/sound/", "sound/" ) )
		{
			UpdateUtil.moveFile(m_actMain, "temp/version/sound.crc", "version/sound.crc");
		}
		// The master list takes the version/smart_ prefix that makeMasterDiff reads the old list
		// from.
		if( __File.copyDirectoryInPackage("temp/master/", "master/") )
			UpdateUtil.moveFile(m_actMain, "temp/version/master.crc", "version/smart_master.crc");
		UpdateUtil.moveFile(m_actMain, "temp/version/main.crc", "version/main.crc");
		UpdateUtil.moveFile(m_actMain, "temp/version/verMain.crc", "version/verMain.crc");
		UpdateUtil.moveFile(m_actMain, "temp/version/verMaster.crc", "version/verMaster.crc");
		
		if (m_oCompletListener != null) {
			// The listener set by requestMaster takes precedence, for that request only. Otherwise
			// the activity gets message 13 with STEP_FINISH.
			OnUpdateListener oListener = m_oCompletListener;
			m_oCompletListener = null;
			oListener.onUpdateCompleted(!m_isFailed);
		} else {
			m_actMain.sendMessage(13, STEP_FINISH, 0);
		}
		
		// Runs after the result is reported, so every file or list not moved above is discarded.
		FileIOUtil.getInstance(m_actMain).removeFolderOnSD("temp/");
		
		// Resetting to STEP_NONE lets the next startUpdate start a fresh version check and lets
		// initUpdateProcessor reinitialize.
		m_nProcessStep			= STEP_NONE;
		m_isUpdateCompleted		= true;
	}
	
	///////////////////////////////////////////////////////////////////////////////
	protected void makeMasterDiff(String strNewMasterPath, String strOldMasterPath)
	{
		HashMap<String, MasterFileItem> mapOldList = new HashMap<String, MasterFileItem>();
		HashMap<String, MasterFileItem> mapNewList = new HashMap<String, MasterFileItem>();
		
		UpdateUtil.getMasterFileList(m_actMain, strOldMasterPath, mapOldList);
		UpdateUtil.getMasterFileList(m_actMain, strNewMasterPath, mapNewList);
		
		MasterFileItem infoNew = null;
		MasterFileItem infoOld = null;
		
		Set<String> setNewKey = mapNewList.keySet();
		Iterator<String> iter = setNewKey.iterator();
		
		while (iter.hasNext())
		{
			String strKey = iter.next();
			infoNew = mapNewList.get(strKey);
			
			if (mapOldList.containsKey(strKey))
			{
				infoOld = mapOldList.get(strKey);
				if (!infoOld.m_strFileVersion.equals(infoNew.m_strFileVersion))
				{
					addMasterDownloadItem(infoNew);
				}
			}
			else
			{
				addMasterDownloadItem(infoNew);
			}
		}
		
		mapOldList.clear();
		mapNewList.clear();
	}
	
	/**
	 * Applies the same rule as makeMasterDiff to a CRC list, with the step choosing the
	 * destination folder. STEP_CHECK_VERSION maps to the root folder, and an unknown step returns
	 * before anything is queued.
	 */
	protected void makeCRCDiff(int nStep, String strNewCRCPath, String strOldCRCPath)
	{
		HashMap<String, CRCFileItem> mapOldList = new HashMap<String, CRCFileItem>();
		HashMap<String, CRCFileItem> mapNewList = new HashMap<String, CRCFileItem>();
		
		String strSubFolder = null;
		UpdateUtil.getCRCFileList(m_actMain, strOldCRCPath, true, mapOldList);
		UpdateUtil.getCRCFileList(m_actMain, strNewCRCPath, false, mapNewList);
		CRCFileItem infoNewVer = null;
		CRCFileItem infoOldVer = null;
		
		Set<String> setNewKey = mapNewList.keySet();
		Iterator<String> iter = setNewKey.iterator();
		switch (nStep)
		{
		case STEP_CHECK_VERSION:	strSubFolder = "";break;
		case STEP_UPDATE_MAIN:		strSubFolder = "version/";break;
		case STEP_UPDATE_MASTER:	strSubFolder = "master/";break;
		case STEP_UPDATE_SCREEN:	strSubFolder = "screen/";break;
		case STEP_UPDATE_RESOURCE:	strSubFolder = "resource/";break;
		case STEP_UPDATE_THEME:		strSubFolder = "theme/";break;
		case STEP_UPDATE_SOUND:		strSubFolder = "sound/";break;
		case STEP_UPDATE_HTML:		strSubFolder = "html/";break;
		default: return;
		};
		
		while (iter.hasNext())
		{
			String strKey = iter.next();
			infoNewVer = mapNewList.get(strKey);
			
			if (mapOldList.containsKey(strKey))
			{
				infoOldVer = mapOldList.get(strKey);
				if (!infoOldVer.m_strFileVersion.equals(infoNewVer.m_strFileVersion))
				{
					addCRCDownloadItem(infoNewVer, strSubFolder);
				}
			}
			else
			{
				addCRCDownloadItem(infoNewVer, strSubFolder);
			}
		}
		
		mapOldList.clear();
		mapNewList.clear();
	}
	
	/**
	 * Receives true unless setFailed marked the run failed. List and download failures alone do
	 * not make it false.
	 */
	public interface OnUpdateListener
	{
		public void onUpdateCompleted(boolean isSuccess);
	}
}
