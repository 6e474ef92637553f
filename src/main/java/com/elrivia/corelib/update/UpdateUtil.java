package com.elrivia.corelib.update;

import android.content.Context;
import android.os.AsyncTask;

import com.elrivia.corelib.util.FileIOUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 업데이트 관련 Util Class
 */
public class UpdateUtil {

	public static final String LOG_TAG					= "업데이트";
	
	public static final int MSG_UPD_START				= 10;
	public static final int MSG_UPD_DOWN_CRC			= 13;
	public static final int MSG_UPD_PROC_CRC			= 14;
	public static final int MSG_UPD_DOWN_FILE			= 15;
	public static final int MSG_UPD_PROC_FILE			= 16;
	public static final int MSG_UPD_CANCELLED			= 17;
	public static final int MSG_UPD_FINISHED			= 18;
	public static final int MSG_UPD_DOWNLOAD			= 20;
	
	public static final String TEMP_DOWNLOAD_FOLDER			= "temp/";						// 임시 다운로드 폴더명.
	public static final String MAIN_FILEPATH				= "/smart/fphone/";				// Main File 경로.
	public static final String MASTER_FILEPATH				= "/smart/master/";				// Master File 경로
	public static final String VER_MAIN_FILENAME			= "verMain.crc";				// 메인 패키지 버전 파일명.
	public static final String VER_MASTER_FILENAME			= "verMaster.crc";				// 마스터 파일 버전 파일명.
	public static final String MAIN_CRC_FILENAME			= "main.crc";					// 메인 패키지(화면설계) Version File.
	public static final String MASTER_CRC_FILENAME			= "master.crc";					// 마스터 Version File.
	public static final String SCREEN_CRC_FILENAME			= "screen.crc";					// 화면설계 Version File.
	public static final String RESOURCE_CRC_FILENAME		= "resource.crc";				// 리소스 Version File.
	public static final String THEME_CRC_FILENAME			= "theme.crc";					// 테마 Version File.
	public static final String SOUND_CRC_FILENAME			= "sound.crc";					// 알림음 Version File. 
	public static final String HTML_CRC_FILENAME			= "html.crc";					// HTML File 버전 파일.
	public static final String CRC_FILE_EXTENSION			= ".ver";						// ver File Extension.
	public static final String CRC_VERSION_KEY				= "VERSION=";					// 버전 정보 Key.
	public static final String ZIP_FILE_EXTENSION			= ".zip";						// Zip File Extension.
	public static final String MASTER_FILE_EXTENSION		= ".mst";						// Master File Extension.
	
	public static final int MAX_UNZIP_DATA					= 2048000;						// 한번에 Unzip 하는 Data 양  
	public static final String IGNORE_MEDIA_FILE			= ".nomedia";					// 미디어 Scanning 무시 File.

	public static boolean m_isFolderClear = false;											// 임시 폴더 삭제 중 
	
	/**
	 * 임시 폴더 삭제 Listener 
	 */
	public interface OnFolderClearListener {
		public void onFolderCleared();	
	}
	
	/**
	 * 파일 버전 정보 Class  
	 */
	public static class CRCFileInfo {
		/**
		 * Filled from the fourth field of a version list line, or from the first line of a main
		 * version file.
		 */
		public String m_strFileVersion = "";							// 파일 버전 
		public long m_nFileSize = 0;									// 파일 Size
		
		public void initData() {
			m_strFileVersion = "";
			m_nFileSize = 0;
		}
	}
	
	/**
	 * 폴더 초기화.
	 * @param context : Context 정보.
	 * @return : 폴더 생성 성공 여부.
	 */
	public static boolean initFolder(Context context) {
		FileIOUtil utilIO = FileIOUtil.getInstance(context);
		if(utilIO==null) 
			return false;
		
		utilIO.makeFolderOnSD("master/"); 
		utilIO.makeFolderOnSD("version/");
		utilIO.makeFolderOnSD("user/");
		utilIO.makeFolderOnSD("css/");
		utilIO.makeFolderOnSD("temp/");
		utilIO.makeFolderOnSD("temp/");
		 
		OutputStream osFile = null;
		try {
			// An Android .nomedia file makes the media scanner skip this folder, so downloaded
			// images and sounds do not appear in the gallery; one byte of content is enough.
			osFile = utilIO.getOutputStreamFromSD(IGNORE_MEDIA_FILE, false);
			if(osFile!=null) {
				osFile.write(' ');
				osFile.close();
				osFile = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		 
		// Success depends only on getting FileIOUtil; a failed .nomedia write is logged and
		// ignored.
		return true;
	}
	
	/**
	 * 임시 폴더 삭제.
	 * @param context : Context 정보.
	 * @param listener : 삭제 완료 Event Listener.
	 * @return : 폴더 삭제 시작 여부.
	 */
	public static boolean clearFolder(final Context context, final OnFolderClearListener listener) {
		// Deletion runs off the calling thread; AsyncTask must be started from the UI thread, and
		// onPostExecute calls the listener back on it.
		AsyncTask taskClear = new AsyncTask () {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Object... arg0) {
				
				FileIOUtil utilIO = FileIOUtil.getInstance(context);
				if(utilIO!=null) {
					utilIO.removeFolderOnSD("screen/");
					utilIO.removeFolderOnSD("resource/");
					utilIO.removeFolderOnSD("master/");
					utilIO.removeFolderOnSD("picker/");
					utilIO.removeFolderOnSD("html/");
					utilIO.removeFolderOnSD("theme/");
					utilIO.removeFolderOnSD("image/");
					utilIO.removeFolderOnSD("temp/");
					utilIO.removeFolderOnSD("sound/");
					utilIO.removeFolderOnSD("user/");
					
					utilIO.removeFolderOnSD("version/");
					utilIO.removeFolderOnSD("css/");
					utilIO.removeFolderOnSD("temp/");
				}
				
				return new Integer(0);
			}

			@Override
			protected void onPostExecute(Object result) {
				
				if(listener!=null) {
					listener.onFolderCleared();
				}
				
				super.onPostExecute(result);
			}
		};
		
		taskClear.execute();
		// True only means the task was started, not that the folders are gone; completion is
		// signalled through the listener.
		return true;
	}
	
	/**
	 * 각 메인 파일 버전 정보 불러오기.
	 * @param utilIO : File IO Class.
	 * @param strFilePath : 읽어올 MainVer File 경로.
	 * @param isAlterMode : Asset List File 읽기 여부. 읽어오지 못했던 Verion File이 있는 경우, Asset List를 대신해야 한다.
	 * @param infoFile : MainVer File 정보.
	 * @param verDate : 버전 정보.
	 * @return : Verinfo 읽기 성공 여부.
	 */
	public static boolean getMainCRCVersion(FileIOUtil utilIO, String strFilePath, boolean isAlterMode,
			CRCFileInfo infoFile, String verDate) {
		if(utilIO==null || infoFile==null)
			return false;
		
		// Cleared first, so any early return leaves an empty version and a size of zero.
		infoFile.initData();
		InputStream inputStream = utilIO.getInputStreamFromSD(strFilePath);
		// The SD card copy is preferred; the asset copy is read only in alter mode.
		if(inputStream==null && isAlterMode) {
			inputStream = utilIO.getInputStreamFromAsset(strFilePath);
		}
		
		// Neither the SD card nor, in alter mode, the asset copy could be opened: verDate is
		// written to the temp/ copy of this path so that a later pass has a local version file,
		// but the call still reports failure.
		if(inputStream==null) {
			FileOutputStream osFile = (FileOutputStream)utilIO.getOutputStreamFromSD(TEMP_DOWNLOAD_FOLDER + strFilePath);
			if(osFile==null)
				return false;
			
			try {
				osFile.write(verDate.getBytes(), 0, verDate.length());
				osFile.close();
				osFile = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return false;
		}
		 
		// Version files are read as EUC-KR text, and the first line holds the version string.
		try {
			BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream, "euc-kr"), 100);
			String strLine = null;
			strLine = bufReader.readLine(); 
			if(strLine!=null) {
				if(verDate.equals(strLine)==false) {		// 서버의 버전 정보가 로컬의 버전과 다른경우임. 

					FileOutputStream ostmpFile = (FileOutputStream)utilIO.getOutputStreamFromSD(TEMP_DOWNLOAD_FOLDER + strFilePath);
					if(ostmpFile==null)
						return false;
					
					try 
					{
						ostmpFile.write(verDate.getBytes(), 0, verDate.length());
						ostmpFile.close();
						ostmpFile = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				}
				infoFile.m_strFileVersion = strLine;	// 로컬의 파일 버전을 return 한다. 
			}
			
			bufReader.close();
			inputStream.close();
			
			bufReader = null;
			inputStream = null;
			
			return true;
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * File 버전 정보 불러오기.
	 * @param utilIO : File IO Class.
	 * @param strFileName : 읽어올 File 명.
	 * @param isAlterMode : Asset List File 읽기 여부. 읽어오지 못했던 Verion File이 있는 경우, Asset List를 대신해야 한다.
	 * @param infoFile : MainVer File 정보.
	 * @param verDate : 버전 정보.
	 * @return : Verinfo 읽기 성공 여부.
	 */
	public static boolean getFileCRCVersion(FileIOUtil utilIO, String strFileName, boolean isAlterMode,
			CRCFileInfo infoFile, String verDate) {
		if(utilIO==null || infoFile==null)
			return false;
		
		infoFile.initData();
		
		InputStream inputStream = null;
		// The list is always read from version/main.crc, whatever file name is asked for.
		inputStream = utilIO.getInputStreamFromSD("version/" + MAIN_CRC_FILENAME);
		if(inputStream==null && isAlterMode) {
			inputStream = utilIO.getInputStreamFromAsset("version/" + MAIN_CRC_FILENAME);
		}
		
		if(inputStream==null) {
			return false;
		}
		 
		try {
			BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream, "euc-kr"), 100);
			String strLine = null;

			// 첫번째 라인은 버전 정보임. 넘김.
			strLine = bufReader.readLine(); 

			String[] crcParams;
			// Lines after the version line are comma separated with exactly four fields; the first
			// field is compared with strFileName and the fourth is the version, so lines with any
			// other field count are skipped.
			while((strLine = bufReader.readLine())!=null) {
				crcParams = strLine.split(",");
				
				if(crcParams.length!=4)
					continue;
				
				if(strFileName.equals(crcParams[0])==true) {
					infoFile.m_strFileVersion = crcParams[3];
					return true;
				}
			}
			
			bufReader.close();
			inputStream.close();
			
			bufReader = null;
			inputStream = null;
			
			// No line names the file: its version is unknown.
			return false;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Unzip 하기.
	 * @param context : Context 정보.
	 * @param strFilePath : 압축파일 정보.
	 * @return : Unzip 성공 여부.
	 */
	public static boolean unzipFile(Context context, String strFilePath) 
	{
		FileIOUtil utilIO = FileIOUtil.getInstance(context);
		if(utilIO==null)
			return false;
		
		try{
			
			// 압축 해제 File Stream & 압축 해제된 File 정보 & Temp File 정보
			FileInputStream isFile = (FileInputStream)utilIO.getInputStreamFromSD(strFilePath + ZIP_FILE_EXTENSION);
			if(isFile==null)
				return false;

			FileOutputStream osFile = (FileOutputStream)utilIO.getOutputStreamFromSD(strFilePath);
			if(osFile==null) {
				if(isFile!=null) {
					isFile.close();
					isFile = null;
				}
				
				return false;
			}

			// Only the first entry of the archive is extracted, and it becomes the file at
			// strFilePath, e.g. "a/b.mst.zip" is unpacked into "a/b.mst".
			ZipInputStream zisFile = new ZipInputStream(isFile);		// Zip File Stream
			ZipEntry zipEntry = zisFile.getNextEntry();		// Zip File Entry
			if(zipEntry==null) {
				if(isFile!=null) {
					isFile.close();
					isFile = null;
				}
 
				if(osFile!=null) {
					osFile.close();
					osFile = null;
				}
				
				return false; 
			}
			
			int nRead = 0;		// Unzip 할 Length
			byte[] szBuffer = new byte[1024];
			while((nRead=zisFile.read(szBuffer)) > 0) {
				osFile.write(szBuffer, 0, nRead);
			}
			
			zisFile.closeEntry();
			
			if(isFile!=null) {
				isFile.close();
				isFile = null;
			}
			
			if(osFile!=null) {
				osFile.close();
				osFile = null;
			}
			
			// The archive is removed only after the whole entry has been written, so a failed
			// unzip leaves the .zip in place.
			utilIO.removeFileFromSD(strFilePath + ZIP_FILE_EXTENSION);		// 압축파일 삭제.
		}catch(IOException e) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * 파일 CRC 확인.
	 * @param context : Context 정보.
	 * @param strFilePath : 확인할 파일 경로.
	 * @param strCRC : 목록의 CRC (CRC-32, 16진수).
	 * @return : 파일의 CRC-32가 목록의 CRC와 같은지 여부. 파일이 없거나 CRC를 읽지 못하면 false.
	 */
	public static boolean checkFileCRC(Context context, String strFilePath, String strCRC) {
		
		FileIOUtil utilIO = FileIOUtil.getInstance(context);
		if(utilIO==null)
			return false;
		
		InputStream isFile = utilIO.getInputStreamFromSD(strFilePath);
		if(isFile==null)
			return false;
		
		try {
			CRC32 crcFile = new CRC32();
			int nRead = 0;
			byte[] szBuffer = new byte[1024];
			while((nRead=isFile.read(szBuffer)) > 0) {
				crcFile.update(szBuffer, 0, nRead);
			}
			isFile.close();
			
			return crcFile.getValue()==Long.parseLong(strCRC.trim(), 16);
		} catch(IOException e) {
			return false;
		} catch(NumberFormatException e) {
			return false;
		}
	}
	
	/**
	 * 파일 Move 하기.
	 * @param context : Context 정보.
	 * @param strSrcPath : 이동할 파일 경로.
	 * @param strDstPath : 이동 대상 파일 경로.
	 * @return : 파일 이동 성공 여부.
	 */
	public static boolean moveFile(Context context, String strSrcPath, String strDstPath) {
		
		FileIOUtil utilIO = FileIOUtil.getInstance(context);
		if(utilIO==null)
			return false;
		
		return utilIO.moveFileOnSD(strSrcPath, strDstPath); 
	}

	/**
	 * 파일 저장하기.
	 * @param context : Context 정보.
	 * @param strFilePath : 경로명.
	 * @param szData : 저장할 데이터.
	 * @param nLength : 저장할 데이터 길이.
	 * @return : 파일 저장 성공 여부.
	 */
	public static boolean saveFile(Context context, String strFilePath, byte[] szData, int nLength) {
		
		FileIOUtil utilIO = FileIOUtil.getInstance(context);
		if(utilIO==null)
			return false;
		
		FileOutputStream osFile = null;
		try {
			osFile = (FileOutputStream)utilIO.getOutputStreamFromSD(strFilePath);
			if(osFile==null)
				return false;
			
			// nLength must lie between 0 and szData.length; a larger value throws
			// IndexOutOfBoundsException, which the IOException catch below does not handle.
			osFile.write(szData, 0, nLength);
			osFile.close();;
			osFile = null;
		} catch (IOException e) {
			return false;
		}
		
		return true;
	}

	/**
	 * 폴더 Move 하기
	 * @param context : Context 정보.
	 * @param strSrcFolder : 이동할 폴더 경로.
	 * @param strDstFolder : 이동할 대상 폴더 경로.
	 * @return : 폴더 이동 성공 여부.
	 */
	public static boolean moveFolder(Context context, String strSrcFolder, String strDstFolder) {
		
		File fileSrcFolder = new File(strSrcFolder);
		File fileDstFolder = new File(strDstFolder);

		// get a File list 
		if (fileSrcFolder.exists() == true) {
			File[] result = fileSrcFolder.listFiles();
			for (int i = 0; i < result.length; i++) {
				moveFile(context, strSrcFolder + result[i].getName(), strDstFolder + result[i].getName());
			}
		} else {
			return false;
		}
		return true;
	}
	
	/**
	 * 마스터 파일 List 읽기.
	 * @param context : Context 정보.
	 * @param strFilePath : 읽어올 파일 경로.
	 * @param mapFiles : 마스터 파일 정보를 저장할 Map.
	 * @return : 파일 불러오기 성공 여부.
	 */
	public static boolean getMasterFileList(Context context, String strFilePath, HashMap<String, MasterFileItem> mapFiles) {
		
		FileIOUtil utilIO = FileIOUtil.getInstance(context);
		if(utilIO==null)
			return false;
		
		InputStream inputStream = utilIO.getInputStreamFromSD(strFilePath);
		if(inputStream==null) 
			return false;
		 
		try {
			BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream, "euc-kr"), 100);
			String strLine = null;

			MasterFileItem itemFile;
			while((strLine = bufReader.readLine())!=null) {
				
				itemFile = new MasterFileItem();
				if(itemFile.setData(strLine)==true) 
					mapFiles.put(itemFile.m_strFileName, itemFile);
				else {
					itemFile.clearData();
					itemFile = null;
				}
			}

			bufReader.close();
			inputStream.close();
			
			bufReader = null;
			inputStream = null;
		}
		catch(Exception ex) {
			ex.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * CRC File 정보 읽어오기.
	 * @param context : Context 정보.
	 * @param strFilePath : 불러올 버전정보 파일 경로.
	 * @param isAlterMode : Asset List File 읽기 여부. 읽어오지 못했던 Verion File이 있는 경우, Asset List를 대신해야 한다.
	 * @param mapCRCFile : 읽어온 버전 파일 정보를 저장할 Map.
	 * @return : 파일 읽기 성공 여부.
	 */
	public static boolean getCRCFileList(Context context, String strFilePath, boolean isAlterMode, HashMap<String, CRCFileItem> mapCRCFile) {
		
		FileIOUtil utilIO = FileIOUtil.getInstance(context);
		if(utilIO==null)
			return false;
		
		InputStream inputStream = utilIO.getInputStreamFromSD(strFilePath);
		if(inputStream==null && isAlterMode==true) {
			inputStream = utilIO.getInputStreamFromAsset(strFilePath);
		}
		
		if(inputStream==null) 
			return false;
		 
		try {
			BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream, "euc-kr"), 100);
			String strLine = null;

			while((strLine = bufReader.readLine())!=null) {
				// The "VERSION=" header line is not an entry and must not reach the map.
				if(strLine.startsWith(CRC_VERSION_KEY)==true) 	// 첫번째 버전 Line 넘기기.
					continue;
				
				CRCFileItem itemVer = new CRCFileItem();
				if(itemVer.setData(strLine)==true) {
					itemVer.m_strFilePath = strFilePath;
					// Entries are keyed by file name, so a later line with the same name replaces
					// an earlier one, and each entry records which list file it came from.
					mapCRCFile.put(itemVer.m_strFileName, itemVer);
				}
				else {
					itemVer.clearData();
					itemVer = null;
				}
			}
			
			bufReader.close();
			inputStream.close();
			
			bufReader = null;
			inputStream = null;
		}
		catch(IOException e) {
			return false;
		}
		
		return true;
	}

	/**
	 * 현재 폴더의 CRC File Reader 가져오기.
	 * @param context : Context 정보.
	 * @param strFileName : CRC File 명.
	 * @return : 항상 null.
	 */
	public static BufferedReader getCurrentCRCReader(Context context, String strFileName) {
		
		return null;
	}
	
	/**
	 * CRC File 명 가져오기
	 * @param nFileIndex : File Index
	 * @return : 파일 명
	 */
	public static String getCRCFileName(int nFileIndex) {

		// Valid indices run from 1 to 7, e.g. 3 gives "screen.crc"; any other index returns an
		// empty string.
		String strFileName = "";
		switch(nFileIndex) {
		case UpdateProcessor.STEP_UPDATE_MAIN:
			strFileName = MAIN_CRC_FILENAME;
			break;
		case UpdateProcessor.STEP_UPDATE_MASTER:
			strFileName = MASTER_CRC_FILENAME;
			break;
		case UpdateProcessor.STEP_UPDATE_SCREEN:
			strFileName = SCREEN_CRC_FILENAME;
			break;
		case UpdateProcessor.STEP_UPDATE_RESOURCE:
			strFileName = RESOURCE_CRC_FILENAME;
			break;
		case UpdateProcessor.STEP_UPDATE_THEME:
			strFileName = THEME_CRC_FILENAME;
			break;
		case UpdateProcessor.STEP_UPDATE_SOUND:
			strFileName = SOUND_CRC_FILENAME;
			break;
		case UpdateProcessor.STEP_UPDATE_HTML:
			strFileName = HTML_CRC_FILENAME;
			break;
		}

		return strFileName;
	}
}
