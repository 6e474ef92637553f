/*
 * Brings local data files up to date from an update server. It first downloads a zipped CRC list
 * and compares its VERSION line with the list kept on storage. It then fetches, one at a time,
 * every listed file whose name, CRC and change time do not all match a kept entry. All control
 * runs through the HTTP client's download callback: startUpdate requests the list,
 * onHttpdownloading handles the list reply, and each file reply calls downloadMasterFile for the
 * next file until the queue is empty and downloadFileComplete runs. m_isFailed, m_currentFileInfo
 * and the two stored URLs are shared across these callbacks, and the outcome goes to
 * OnUpdateProcessListener or, with no listener, to m_isUpdateDone.
 */
package com.elrivia.corelib.update;

import android.app.Activity;
import android.util.Log;

import com.mvigs.engine.net.session.MVigsHttpClient;
import com.elrivia.corelib.dev.DevDefine;
import com.elrivia.corelib.util.ConfigUtil;
import com.elrivia.corelib.util.FileIOUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class UpdateProcess implements MVigsHttpClient.ISMHttpClientListner {
	
	/**
	 * onUpdateStart gets the summed original size of the queued files. onUpdateDownload gets each
	 * file's original size once the file is written. onUpdateCompleted gets whether any fetched
	 * server path contained /screen.
	 */
	public interface OnUpdateProcessListener {
		public void onUpdateStart(int nTotalSize);
		public void onUpdateDownload(int nFileSize);
		public void onUpdateCompleted(boolean isScreenUpdate);
	}
	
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
	
	/**
	 * The server sends the list with .zip appended. It is kept under version/ and, during an
	 * update, under version/new/.
	 */
	public final String CRC_FILENAME		= "master.crc";
	public final String CRC_ZIP_FILENAME	= "master.crc.zip";
	
	public final String BOND_MASTER_FILE	= "bond_code.mst";
	
	public final int FILEIO_BUFFERSIZE		= 8192;
	
	private static UpdateProcess ms_instance = null;
	private Activity m_actMain = null;
	/**
	 * Entries of the kept list, loaded by loadExistMasterCRCFile; isExistMasterFile uses them to
	 * skip unchanged files.
	 */
	private ArrayList<UpdateFileInfo> m_vecExistFiles = null;
	/**
	 * The whole VERSION line of the kept list, compared as a string with the new list's line; it
	 * is empty when no list could be opened.
	 */
	private String m_sExistMasterVersion = "";
	/**
	 * Queue of files still to fetch; downloadMasterFile always takes the front entry.
	 */
	private ArrayList<UpdateFileInfo> m_vecUpdateFiles = null;
	private UpdateFileInfo m_currentFileInfo = null;
	private String m_sMasterCRCDownloadUrl = "";
	private String m_sMasterFileDownloadUrl = "";
	private OnUpdateProcessListener m_oUpdateListener = null;
	private boolean m_isScreenUpdate = false;
	
	/**
	 * With no listener, finishing sets m_isUpdateDone only while m_isTimePassed is false.
	 */
	private boolean m_isTimePassed = false;
	private boolean m_isUpdateDone = false;
	private boolean m_isFailed = false;
	
	/**
	 * One line of a CRC list, split by comma index: 0 name, 1 server path, 2 original size, 3 CRC,
	 * 5 compression flag "1", 7 change time, 9 compressed size. Indexes 4, 6 and 8 are not read.
	 */
	public class UpdateFileInfo
	{
		public String sFileName = "";
		public String sSeverPath = "";
		public int nOrginalFileSize = 0;
		public String sCRCInfo = "";
		public boolean bCompress = false;
		public String sChangeTime = "";
		public int nCompressFileSize = 0;
		
		public UpdateFileInfo()
		{
			
		}
		
		public void setFileName(String sName) { sFileName = sName; }
		public void setServerPath(String sPath) { sSeverPath = sPath; }
		public void setOrgFileSize(int nSize) { nOrginalFileSize = nSize; }
		public void setCRCInfo(String sInfo) { sCRCInfo  = sInfo; }
		public void setCompress(boolean bSet) { bCompress = bSet; }
		public void setChangeTime(String sTime) { sChangeTime = sTime; }
		public void setComFileSize(int nSize) { nCompressFileSize = nSize; }
		
		public String getFileName() { return sFileName; }
		public String getServerPath() { return sSeverPath; }
		public int getOrgFileSize() { return nOrginalFileSize; }
		public String getCRCInfo() { return sCRCInfo; }
		public boolean getCompress() { return bCompress; }
		public String getChangeTime() { return sChangeTime; }
		public int getComFileSize() { return nCompressFileSize; }
	}
	
	/**
	 * Prepares the queue and the folders, then loads the kept list. The listener stays null, so
	 * outcomes go to the flags.
	 */
	public UpdateProcess(Activity actMain) {
		m_actMain = actMain;
		m_oUpdateListener = null;
		initUpdateProcess();
		loadExistMasterCRCFile();
	}
	
	/**
	 * Does not call initUpdateProcess, so m_vecUpdateFiles stays null until
	 * downloadUpdateMasterFile creates it.
	 */
	public UpdateProcess(Activity actMain, OnUpdateProcessListener oListener)
	{
		m_actMain = actMain;
		m_oUpdateListener = oListener;
		loadExistMasterCRCFile();
	}
	
	/**
	 * Creates the shared instance on the first call. Later calls return that instance and ignore
	 * the Activity they pass, and the shared instance is always built without a listener.
	 */
	public static UpdateProcess getInstance(Activity actMain) {
		
		if (ms_instance != null) {
			return ms_instance;
		}
		
		ms_instance = new UpdateProcess(actMain);
		
		return ms_instance;
	}
	
	public void initUpdateProcess() {
		initDownFileList();
		UpdateUtil.initFolder(m_actMain);
	}
	
	/**
	 * Reads the kept list from storage, or from the bundled asset when storage has none, and
	 * decodes it as EUC-KR. The VERSION line is kept whole. Each line with at least ten comma
	 * fields becomes an entry, and shorter lines are skipped.
	 */
	public void loadExistMasterCRCFile()
	{
		FileIOUtil utilIO = FileIOUtil.getInstance(m_actMain);
		if (utilIO == null)
		{
			return ;
		}
		
		InputStream isFile = utilIO.getInputStreamFromSD("version/"+CRC_FILENAME);
		
		if (isFile == null)
		{
			isFile = utilIO.getInputStreamFromAsset("version/"+CRC_FILENAME);
		}
		
		if (isFile == null)
		{
			m_sExistMasterVersion = "";
			return ;
		}
		
		if (m_vecExistFiles == null)
		{
			m_vecExistFiles = new ArrayList<UpdateFileInfo>();
		}
		// The list is cleared before reading, so a reload replaces the entries instead of
		// duplicating them.
		m_vecExistFiles.clear();
		
		try 
		{
			BufferedReader bufReader = new BufferedReader(new InputStreamReader(isFile, "euc-kr"), FILEIO_BUFFERSIZE);
			
			String strBuffer = "";
			
			while ((strBuffer = bufReader.readLine()) != null) 
			{	
				if (strBuffer.startsWith("VERSION")) {
					m_sExistMasterVersion = strBuffer;
				}
				else
				{
					String[] sInfos = strBuffer.split(",");
					if (sInfos.length < 10)
					{
						continue;
					}
					UpdateFileInfo fileInfo = new UpdateFileInfo();
					fileInfo.setFileName(sInfos[0]);
					
					// The regex matches one backslash, so a path such as dir\a.mst is stored as
					// dir/a.mst.
					String sServerPath = sInfos[1].replaceAll("\\\\", "/");
					fileInfo.setServerPath(sServerPath);
					// A size that is not a number throws NumberFormatException, which neither
					// catch handles, so it propagates to the caller.
					fileInfo.setOrgFileSize(Integer.parseInt(sInfos[2]));
					fileInfo.setCRCInfo(sInfos[3]);
					fileInfo.setCompress(sInfos[5].equals("1")?true:false);
					fileInfo.setChangeTime(sInfos[7]);
					fileInfo.setComFileSize(Integer.parseInt(sInfos[9]));
					
					m_vecExistFiles.add(fileInfo);
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public boolean isFailed() { return m_isFailed; }
	
	public void loadExistCRCFile()
	{
		
	}
	
	public void releaseUpdateProcess() {
		
		releaseDownFileList();
	}
	
	private void initDownFileList() {
		
		releaseDownFileList();
		
		m_vecUpdateFiles = new ArrayList<UpdateFileInfo>();
	}
	
	private void releaseDownFileList() {
		
		if (m_vecUpdateFiles != null) {
			m_vecUpdateFiles.clear();
			m_vecUpdateFiles = null;
		}
	}
	
	/**
	 * When UpdateUtil marks the folders for clearing, the list request waits for the clear to
	 * finish, the flag to reset and the folders to be recreated. Otherwise the request goes out at
	 * once.
	 */
	public void startUpdate() {
		
		if (UpdateUtil.m_isFolderClear) {
			UpdateUtil.clearFolder(m_actMain, new UpdateUtil.OnFolderClearListener() {
				@Override
				public void onFolderCleared() {
					UpdateUtil.m_isFolderClear = false;
					UpdateUtil.initFolder(m_actMain);
					processStartMasterUpdate();
				}
			});
		}
		else {
			processStartMasterUpdate();
		}
	}
	
	public void processStartUpdate() {
		
	}
	
	/**
	 * The base address is the test or real server according to the dev setting, and the
	 * UPDATE_HTTP_URL config value can replace it. The list name plus .zip is appended, and the
	 * full URL is stored so the callback can tell the list reply from file replies.
	 */
	public void processStartMasterUpdate() {
		m_sMasterCRCDownloadUrl = "";
		if (DevDefine.isDevSetting())
		{
			m_sMasterCRCDownloadUrl = "http://test.download.example/";
		}
		else
		{
			m_sMasterCRCDownloadUrl = "http://real.download.example/";
		}
		m_sMasterCRCDownloadUrl = ConfigUtil.getString(ConfigUtil.UPDATE_HTTP_URL, m_sMasterCRCDownloadUrl);
		m_sMasterCRCDownloadUrl += (CRC_FILENAME + ".zip");
		MVigsHttpClient.getInstance().requestURLDown(m_sMasterCRCDownloadUrl, "", this , false);
	}

	@Override
	public void onHttpPageResponse(int nType, String strURL, int nResposeLen,
			String strMsg, String strResponse, String strReqPageType) {

	}

	/**
	 * The list reply and every file reply arrive here. strURL is compared with the two stored URLs
	 * to choose the branch.
	 */
	@Override
	public void onHttpdownloading(int nType, String strURL,
			int nRecvDataLen, String strMsg, ByteArrayOutputStream recvData,
			String strReqPageType) {
		
		// 0: downloaded file data received
		if(nType == 0){
			if (strURL.equals(m_sMasterCRCDownloadUrl))
			{
				// The last path segment becomes the local name, so the reply is written to
				// version/new/master.crc.zip.
				int nFindPos = strURL.lastIndexOf("/");
				if (0 < nFindPos) {
					String sFileNameOnly = strURL.substring(nFindPos+1, strURL.length());
					String sLocalFullPath = String.format("%s/%s", "version/new", sFileNameOnly);
					FileIOUtil utilIO = FileIOUtil.getInstance(m_actMain.getApplicationContext());
					if (utilIO != null) {
						OutputStream osFile = utilIO.getOutputStreamFromSD(sLocalFullPath);
						if (osFile != null) {
							try {
								osFile.write(recvData.toByteArray());
								osFile.close();
		
								// Strips the .zip suffix before unzipping, so
								// version/new/master.crc is the file compareMasterCRCFileVersion
								// later opens.
								String sCRCFile = sLocalFullPath.replaceAll(".zip", "");
								if (UpdateUtil.unzipFile(m_actMain.getApplicationContext(), sCRCFile)) {
									// A different VERSION builds the queue. The same VERSION
									// finishes without downloading anything and without moving the
									// list.
									if (compareMasterCRCFileVersion())
									{
										downloadUpdateMasterFile();
									}
									else
									{
										if (m_oUpdateListener == null)
										{
											m_isUpdateDone = true;
										}
										else
										{
											m_oUpdateListener.onUpdateCompleted(m_isScreenUpdate);
										}
									}
								}
								else
								{
									// Not a zip (a page served in its place, for example): the update ends as failed.
									m_isFailed = true;
									downloadFileComplete();
								}
		
							} catch (IOException exIO) {
								exIO.printStackTrace();
							}
						}
					}
				}
			}
			else if(strURL.equals(m_sMasterFileDownloadUrl))
			{
				if (m_currentFileInfo != null)
				{
					// The local path is the server path with the two fixed segments in these
					// patterns removed, plus .zip when the file is compressed.
					String sLocalFullPath = m_currentFileInfo.getServerPath().replaceAll("smartfundapp/", "");
					sLocalFullPath = sLocalFullPath.replaceAll("common/", "");
					if (m_currentFileInfo.getCompress())
					{
						sLocalFullPath += ".zip";
					}
					
					// A rejected path is not written; the file is skipped and the next one is
					// requested.
					if (!isRelativeSubPath(sLocalFullPath))
					{
						Log.d("MasterFileDownload", String.format("skip %s", sLocalFullPath));
						downloadMasterFile();
						return;
					}
					
					FileIOUtil utilIO = FileIOUtil.getInstance(m_actMain.getApplicationContext());
					if (utilIO != null) {
						OutputStream osFile = utilIO.getOutputStreamFromSD(sLocalFullPath);
						if (osFile != null) {
							try {
								osFile.write(recvData.toByteArray());
								osFile.close();
								
								Log.d("MasterFileDownload", String.format("%s", sLocalFullPath));
								
								if (m_oUpdateListener != null)
								{
									m_oUpdateListener.onUpdateDownload(m_currentFileInfo.getOrgFileSize());
								}
								
								// A compressed download is unzipped first, so the CRC is checked
								// on the unpacked file and not on the .zip.
								if (m_currentFileInfo.getCompress())
								{
									String sDownFile = sLocalFullPath.replaceAll(".zip", "");
									UpdateUtil.unzipFile(m_actMain.getApplicationContext(), sDownFile);
									sLocalFullPath = sDownFile;
								}
								// A file whose CRC-32 is not the listed one is not kept, and the update fails.
								if (UpdateUtil.checkFileCRC(m_actMain.getApplicationContext(), sLocalFullPath, m_currentFileInfo.getCRCInfo()) == false)
								{
									utilIO.removeFileFromSD(sLocalFullPath);
									m_isFailed = true;
								}
								// The next file is requested even after a CRC mismatch, so one bad
								// file does not stop the rest.
								downloadMasterFile();
							} catch (IOException exIO) {
								exIO.printStackTrace();
							}
						}
					}
				}			
			}
		}
		// 1: download request finished without data (failed)
		else if(nType == 1) {
			// The list is not moved on this path. With a listener, completion is reported at once.
			m_isFailed = true;
			if (m_oUpdateListener == null)
			{
				if (m_isTimePassed == false)
				{
					m_isUpdateDone = true;
				}
			}
			else
			{
				m_oUpdateListener.onUpdateCompleted(m_isScreenUpdate);
			}
		}		
	}
	
	/**
	 * Opens the new list, or the bundled asset when the new list is missing, and returns true at
	 * the first VERSION line that differs from the kept one. An equal VERSION, no VERSION line or
	 * a read error returns false, which means nothing to update.
	 */
	public  boolean compareMasterCRCFileVersion()
	{
		FileIOUtil utilIO = FileIOUtil.getInstance(m_actMain);
		if (utilIO == null)
		{
			return false;
		}
		
		InputStream isFile = utilIO.getInputStreamFromSD("version/new/"+CRC_FILENAME);
		
		if (isFile == null)
		{
			isFile = utilIO.getInputStreamFromAsset("version/"+CRC_FILENAME);
		}
		
		if (isFile == null)
		{
			return false;
		}
		
		try 
		{
			BufferedReader bufReader = new BufferedReader(new InputStreamReader(isFile, "euc-kr"), FILEIO_BUFFERSIZE);
			
			String strBuffer = "";
			while ((strBuffer = bufReader.readLine()) != null) 
			{
				if (strBuffer.startsWith("VERSION"))
				{
					if (m_sExistMasterVersion.equals(strBuffer) == false)
					{
						return true;
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	public boolean compareCRCFileVersion()
	{
		return false;
	}
	
	public void downloadUpdateFiles() {
		
	}
	
	/**
	 * Rebuilds the queue from the new list, using the same line format as loadExistMasterCRCFile.
	 * Only entries that isExistMasterFile does not match are queued, and their original sizes are
	 * summed. For example, two new files of 100 and 250 give onUpdateStart 350 and start the first
	 * download.
	 */
	public void downloadUpdateMasterFile()
	{
		if (m_vecUpdateFiles == null)
		{
			m_vecUpdateFiles = new ArrayList<UpdateFileInfo>();
		}
		m_vecUpdateFiles.clear();
		
		FileIOUtil utilIO = FileIOUtil.getInstance(m_actMain);
		if (utilIO == null)
		{
			return ;
		}
		
		InputStream isFile = utilIO.getInputStreamFromSD("version/new/"+CRC_FILENAME);
		
		if (isFile == null)
		{
			isFile = utilIO.getInputStreamFromAsset("version/"+CRC_FILENAME);
		}
		
		if (isFile == null)
		{
			return ;
		}
		
		try 
		{
			BufferedReader bufReader = new BufferedReader(new InputStreamReader(isFile, "euc-kr"), FILEIO_BUFFERSIZE);
			
			String strBuffer = "";
			int nTotalSize = 0;
			
			while ((strBuffer = bufReader.readLine()) != null) 
			{
				if (strBuffer.startsWith("VERSION")) {
					
				}
				else
				{
					String[] sInfos = strBuffer.split(",");
					if (sInfos.length < 10)
					{
						continue;
					}
					UpdateFileInfo fileInfo = new UpdateFileInfo();
					fileInfo.setFileName(sInfos[0]);
					
					String sServerPath = sInfos[1].replaceAll("\\\\", "/");
					fileInfo.setServerPath(sServerPath);
					fileInfo.setOrgFileSize(Integer.parseInt(sInfos[2]));
					fileInfo.setCRCInfo(sInfos[3]);
					fileInfo.setCompress(sInfos[5].equals("1")?true:false);
					fileInfo.setChangeTime(sInfos[7]);
					fileInfo.setComFileSize(Integer.parseInt(sInfos[9]));
					
					if (isExistMasterFile(fileInfo) == false)
					{
						nTotalSize += fileInfo.getOrgFileSize();
						m_vecUpdateFiles.add(fileInfo);
					}
				}
			}
			
			// Both checks matter: if the only new entries have size 0, the total is 0 and the
			// update ends without fetching them.
			if (nTotalSize > 0 && m_vecUpdateFiles.size() > 0)
			{
				if (m_oUpdateListener != null)
				{
					m_oUpdateListener.onUpdateStart(nTotalSize);
				}
				downloadMasterFile();
			}
			else
			{
				downloadFileComplete();
			}
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public boolean isExistFile(UpdateFileInfo fileInfo) {

		return false;
	}
	
	/**
	 * A file counts as present only when one kept entry has the same name, CRC and change time. A
	 * name match with a different CRC or time keeps searching, and if nothing matches the method
	 * returns false. With no kept list, every file is fetched.
	 */
	public boolean isExistMasterFile(UpdateFileInfo fileInfo)
	{
		if (m_vecExistFiles == null)
		{
			return false;
		}
		
		for (int i = 0; i < m_vecExistFiles.size(); i++)
		{
			UpdateFileInfo existFile = m_vecExistFiles.get(i);
			if (existFile.getFileName().equals(fileInfo.getFileName()))
			{							
				if (existFile.getCRCInfo().equals(fileInfo.getCRCInfo()) == false)
				{
					
				}
				else
				{
					if (existFile.getChangeTime().equals(fileInfo.getChangeTime()) == false)
					{
							
					}
					else
					{
						return true;
					}
				}				
			}
		}
		
		return false;
	}
	
	/**
	 * Pops the front of the queue and requests it from the same base address as the list plus the
	 * entry's server path, adding .zip when compressed. The URL is stored so the callback can
	 * recognize the reply, and an empty queue ends the update.
	 */
	public void downloadMasterFile() {
		
		if (m_vecUpdateFiles.size() <= 0) {	
			downloadFileComplete();
			return ;
		}
		
		m_currentFileInfo = m_vecUpdateFiles.remove(0);
		
		if (m_currentFileInfo == null) {
			downloadFileComplete();
		}
		
		if (DevDefine.isDevSetting()) {
			m_sMasterFileDownloadUrl = "http://test.download.example/";
		} else {
			m_sMasterFileDownloadUrl = "http://real.download.example/";
		}
		m_sMasterFileDownloadUrl = ConfigUtil.getString(ConfigUtil.UPDATE_HTTP_URL, m_sMasterFileDownloadUrl);

		if (m_currentFileInfo.getServerPath().contains("/screen"))
		{
			m_isScreenUpdate = true;
		}
		
		m_sMasterFileDownloadUrl += (m_currentFileInfo.getServerPath());
		if (m_currentFileInfo.getCompress())
		{
			m_sMasterFileDownloadUrl += ".zip";			
		}
		MVigsHttpClient.getInstance().requestURLDown(m_sMasterFileDownloadUrl, "", this, false);
	}
	
	public void downloadFiles() {
		
	}
	
	/**
	 * Accepts only a non-empty relative path separated by slashes. A leading /, any backslash or
	 * colon, or a .. segment rejects it, so master/a.mst passes and ../a.mst fails.
	 */
	private boolean isRelativeSubPath(String sPath) {
		if (sPath == null || sPath.length() == 0 || sPath.startsWith("/") || sPath.indexOf('\\') >= 0 || sPath.indexOf(':') >= 0) {
			return false;
		}
		for (String sPart : sPath.split("/")) {
			if (sPart.equals("..")) {
				return false;
			}
		}
		return true;
	}
	
	public void downloadFileComplete() {
		
		// Only once every listed file is in does the new list become the one the next start compares with.
		FileIOUtil utilIO = FileIOUtil.getInstance(m_actMain);
		// After a failed run the old list stays in place, so the next start compares against it
		// and fetches the same files again.
		if (utilIO != null && m_isFailed == false)
		{
			utilIO.moveFileOnSD("version/new/"+CRC_FILENAME, "version/"+CRC_FILENAME);
		}
		
		if (m_oUpdateListener == null)
		{
			if (m_isTimePassed == false)
			{
				m_isUpdateDone = true;
			}
		}
		else
		{
			m_oUpdateListener.onUpdateCompleted(m_isScreenUpdate);
		}
	}
}
