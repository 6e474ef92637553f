/*
 * Resolves app file paths and wraps file, asset, raw-resource, SD-card, serialization and zip I/O
 * behind one process-wide instance. Calling initialize or getInstance(Context) builds that
 * instance, and the constructor records environment paths, a package-specific SD prefix, a local
 * data root, and whether external storage could be read or written at that moment. Most SD methods
 * prefix a relative path with PKG_DEFAULT_UPDATE_SDPATH, or use the literal "unmounted" when
 * storage is not readable, and then pass it through getFile, which re-roots it under the external
 * files directory above API 28. Failures are mostly caught and turned into null, false or "",
 * while the serialization and byte-reading methods let IOException propagate.
 */
package com.elrivia.corelib.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileIOUtil {
	/**
	 * Shared instance, assigned inside the constructor itself, so getInstance() returns null until
	 * initialize or getInstance(Context) has run.
	 */
	static FileIOUtil				m_oFileIOUtil;
	
	private Context					m_oCtx;
	
	/**
	 * The field initializers compute these paths and the constructor assigns them again; each ends
	 * with "/" so a relative name can be appended directly.
	 */
	public String ENV_EXTSTATE		= Environment.getExternalStorageState();
	public String ENV_SDPATH		= Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	public String ENV_ROOTDIR		= Environment.getRootDirectory().getAbsolutePath() + "/";
	public String ENV_DATADIR		= Environment.getDataDirectory().getAbsolutePath() + "/";
	public String ENV_CACHEDIR		= Environment.getDownloadCacheDirectory().getAbsolutePath() + "/";

	public final String PKG_NAME;
	/**
	 * SD prefix: an absolute "<sd>/Android/data/<package>/" at API 28 and below, empty above,
	 * where getFile supplies the root instead.
	 */
	private String PKG_DEFAULT_UPDATE_SDPATH;

	/**
	 * Local data root without a trailing slash; SD paths above API 28 resolve under the same
	 * directory when getExternalFilesDir is available.
	 */
	private final String PKG_DATAFILEDIR;

	/**
	 * Taken from the storage state at construction and never refreshed, so a later mount change is
	 * only seen after initialize runs again.
	 */
	private boolean					m_isSDReadable		= false;
	private boolean					m_isSDWriteable		= false;
	
	public static final String FOLDER_SCREEN		= "screen/";
	public static final String FOLDER_QUERY			= FOLDER_SCREEN + "qry/";
	public static final String FOLDER_SYSTEM		= "resource/";

	public static final String FOLDER_PICKER		= "picker/";
	public static final String FOLDER_MASTER		= "master/";
	public static final String FOLDER_HTML			= "html/";
	public static final String FOLDER_THEME			= "theme/";
	public static final String FOLDER_SOUND			= "sound/";
	public static final String FOLDER_USERS			= "user/";
	public static final String FOLDER_TEMP			= "temp/";
	public static final String FOLDER_IMAGE			= "image/";
	
	public static final String FOLDER_VERSION		= "version/";
	public static final String FOLDER_CSS			= "css/";

	/**
	 * GetImageFilePath searches a name for these tags and strips their length from the front, so
	 * they are expected as prefixes.
	 */
	public static final String FOLDER_THEME_TG		= "theme@";
	public static final String FOLDER_IMAGE_TG		= "image@";
	public static final String FOLDER_TEMPIMAGE_TG	= "tempimg@";
	public static final String FOLDER_PKG_TG		= "pkg@";
	/**
	 * Any name containing ".9" makes GetImageFilePath return "".
	 */
	public static final String IMG_NINEPATCH		= ".9";
	
	/**
	 * Image types for SaveImageFile; any other value writes nothing to the opened stream.
	 */
	public static final int IMGTYPE_PNG				= 0;
	public static final int IMGTYPE_JPG				= 1;
	
	private FileIOUtil(Context ctx) {
		m_oFileIOUtil = this;
		m_oCtx = ctx;

		ENV_EXTSTATE = Environment.getExternalStorageState();
		ENV_SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		ENV_ROOTDIR = Environment.getRootDirectory().getAbsolutePath() + "/";
		ENV_DATADIR = Environment.getDataDirectory().getAbsolutePath() + "/";
		ENV_CACHEDIR = Environment.getDownloadCacheDirectory().getAbsolutePath() + "/";
		
		PKG_NAME = m_oCtx.getPackageName();

		// At or below API 28, SD paths are absolute under "Android/data/<package>/" and local
		// files use the internal files directory; above 28 the SD prefix is empty and paths are
		// resolved by getFile, under the same external files directory as PKG_DATAFILEDIR.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
			PKG_DEFAULT_UPDATE_SDPATH = ENV_SDPATH + "Android/data/" + PKG_NAME + "/";
			PKG_DATAFILEDIR = m_oCtx.getFilesDir().getAbsolutePath();
		} else {
			PKG_DEFAULT_UPDATE_SDPATH = "";
			File fileExt = m_oCtx.getExternalFilesDir(null);
			// getExternalFilesDir can return null when shared storage is unavailable, so the
			// directory path is built by hand instead.
			PKG_DATAFILEDIR = (fileExt != null) ? fileExt.getAbsolutePath() : ENV_SDPATH + "Android/data/" + PKG_NAME + "/files";
		}

		// MEDIA_CHECKING counts as readable and writable, the same as MEDIA_MOUNTED.
		if (ENV_EXTSTATE.equals(Environment.MEDIA_MOUNTED)
				|| ENV_EXTSTATE.equals(Environment.MEDIA_CHECKING)) {
			// We can read and write the media
			m_isSDWriteable = true;
			m_isSDReadable = true;
		} else if (ENV_EXTSTATE.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			// We can only read the media
			m_isSDReadable = true;
			m_isSDWriteable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
			m_isSDWriteable = false;
			m_isSDReadable = false;
		}
	}
	
	/**
	 * Always replaces the current instance, whereas getInstance(Context) keeps the first one and
	 * ignores later contexts.
	 */
	public static void initialize(Context ctx) {
		m_oFileIOUtil = null;
		m_oFileIOUtil = new FileIOUtil(ctx);
	}
	
	public boolean getSDReadable() {
		return m_isSDReadable;
	}

	public boolean getSDWritable() {
		return m_isSDWriteable;
	}

	public static FileIOUtil getInstance(Context ctx) {
		if (m_oFileIOUtil == null) {
			m_oFileIOUtil = new FileIOUtil(ctx);
		}

		return m_oFileIOUtil;
	}

	public static FileIOUtil getInstance() {
		return m_oFileIOUtil;
	}

	// Above API 28 paths are resolved relative to the app's external files directory
	public File getFile(String sPath) {
		File fRet = null;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
			// File(parent, child) joins the two even when sPath is absolute, so "image/a.png"
			// becomes "<external files dir>/image/a.png".
			fRet = new File(m_oCtx.getExternalFilesDir(null), sPath);
		} else {
			// At API 28 and below the path is used as given, which is why SD methods first make it
			// absolute with the SD prefix.
			fRet = new File(sPath);
		}
		return fRet;
	}

	public String getAppFilePath() {
		String sRet = PKG_DEFAULT_UPDATE_SDPATH;
		// Above API 28 the result is the external files directory plus "/"; below it is the SD
		// prefix, which has no "files" segment.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
			sRet = PKG_DATAFILEDIR + "/";
		}
		return sRet;
	}

	public void createFile(String dirName, String fileName) {
		getFile(dirName);
		
		File file = getFile(fileName);
		
		try {
			// An existing file is left untouched and only a short toast is shown; otherwise
			// opening a FileOutputStream creates an empty file.
			if (file.exists()) {
				String strMsg = "This file exists in SDCard";
				Toast.makeText(m_oCtx, strMsg, Toast.LENGTH_SHORT).show();
			}
			else {
				new FileOutputStream(file);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public FileInputStream getFileInputStream(String dirName, String fileName) {
		// The two parts are concatenated directly, so dirName must carry its own trailing
		// separator.
		File file = getFile(dirName + fileName);
		
		FileInputStream fis = null;
		try { 
			// A missing file gives null; the caller owns any returned stream and must close it.
			if ( ! file.exists()) {
				return	null;
			}

			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) { 
			e.printStackTrace();
		}
		
		return	fis;
	}
	
	public ArrayList<String> getFileNameListFromFolder(String sDirName) {
		ArrayList<String> arrNameList = new ArrayList<String>();

		File[] arrFileList = getFile(sDirName).listFiles();
		// listFiles returns null when the path is not a readable directory; that case yields null,
		// while an empty folder yields an empty list.
		if (arrFileList == null) {
			return null;
		}
		
		for (File file : arrFileList) {
			String sFileName = file.getName();
			if ( ! sFileName.equals("")) {
				arrNameList.add(sFileName);
			}
		}
		
		return	arrNameList;
	}

	public void close() {
	}
	
	public InputStream getInputStreamFromRaw(String path) {
		if (m_oCtx == null)
			return null;
		
		int id = -1;
		try {
			Resources res = m_oCtx.getResources();
			// getIdentifier returns 0 when no raw resource has that name, so openRawResource
			// throws and the catch turns it into null.
			id = res.getIdentifier(path, "raw", PKG_NAME);
			return res.openRawResource(id);
			
		}
		catch (Exception e) {
			return null;
		}
	}

	public InputStream getInputStreamFromAsset(String path) {
		if (m_oCtx == null) {
			return	null;
		}

		try {
			AssetManager asMgr = m_oCtx.getAssets();
			return asMgr.open(path);
		}
		catch (Exception e) {
			return null;
		}
	}
	
	public InputStream getInputStreamFromLocal(String path) {
		if (m_oCtx == null)
			return null;

		// At API 28 and below the relative path is made absolute under the internal files
		// directory; above, it stays relative and getFile places it under the external files
		// directory.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
			path = PKG_DATAFILEDIR + "/" + path;
		}

		try {
			File file = getFile(path);
			return new FileInputStream(file);
		}
		catch (Exception e) {
			return null;
		}
	}
	
	public InputStream getInputStreamFromSD(String path) {
		String fullPath;
        if (this.m_isSDReadable)
        {
            // When storage is not readable the path becomes the literal "unmounted", which still
            // goes through getFile like any other name.
            fullPath = this.PKG_DEFAULT_UPDATE_SDPATH + path;
        }
        else
        {
            fullPath = "unmounted";
        }


		try {
			File file = getFile(fullPath);
			return new FileInputStream(file);
		}
		catch (Exception e) {
			return null;
		}
	}

	public OutputStream getOutputStreamFromSD(String strPath) {
		String strFullPath;
        if (this.m_isSDReadable)
        {
            strFullPath = this.PKG_DEFAULT_UPDATE_SDPATH + strPath;
        }
        else
        {
            strFullPath = "unmounted";
        }

		try {
			File file = getFile(strFullPath);
			// Parent folders are created first so opening the stream does not fail on a missing
			// directory; an existing file is truncated.
			String strFolder = file.getParent();
			if (strFolder != null) {
				_makeFolderSD(strFolder);
			}

			return new FileOutputStream(file);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public OutputStream getOutputStreamFromSD(String strPath, boolean isAppend) {
		String strFullPath;
        if (this.m_isSDReadable)
        {
            strFullPath = this.PKG_DEFAULT_UPDATE_SDPATH + strPath;
        }
        else
        {
            strFullPath = "unmounted";
        }
		try {
			File file = getFile(strFullPath);
			String strFolder = file.getParent();
			if (strFolder != null) {
				_makeFolderSD(strFolder);
			}

			// isAppend true keeps existing contents and writes after them; unlike the one-argument
			// form, failures are not printed.
			return new FileOutputStream(file, isAppend);
		} catch (Exception ex) {
			return null;
		}
	}

	public String read(String fileName) {
		String strFullPath;
        if (this.m_isSDReadable)
        {
            strFullPath = this.PKG_DEFAULT_UPDATE_SDPATH + fileName;
        }
        else
        {
            strFullPath = "unmounted";
        }
		File file = getFile(strFullPath);
		
		// A missing file and a read failure both return "", the same as an empty file.
		if (!file.exists())
			return "";

		// Read text from file
		StringBuilder text = new StringBuilder();

		try {
			FileReader fr = new FileReader(file);
			int data;
			// FileReader decodes with the platform default charset; the loop stops at end of
			// stream (-1) or at the first NUL character, because the test is > 0.
			while ((data = fr.read()) > 0) {
				text.append((char)data);
			}
			return text.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	public String read(String fileName, String charsetName) {
		String strFullPath;
        if (this.m_isSDReadable)
        {
            strFullPath = this.PKG_DEFAULT_UPDATE_SDPATH + fileName;
        }
        else
        {
            strFullPath = "unmounted";
        }
		File file = getFile(strFullPath);
		
		if (!file.exists())
			return "";

		// Read text from file
		StringBuilder text = new StringBuilder();

		try {
			// An unsupported charsetName raises UnsupportedEncodingException, an IOException, so
			// the method returns "".
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), charsetName));
			int data;
			while ((data = br.read()) > 0) {
				text.append((char)data);
			}
			return text.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Creates the parent folders but not the file, so the returned File may not exist, unlike
	 * getFileOnSD, which returns null for a missing file.
	 */
	public File getFileFromSD(String strPath) {
		String strFullPath;
        if (this.m_isSDReadable)
        {
            strFullPath = this.PKG_DEFAULT_UPDATE_SDPATH + strPath;
        }
        else
        {
            strFullPath = "unmounted";
        }
		try {
			File file = getFile(strFullPath);
			String strFolder = file.getParent();
			if (strFolder != null) {
				_makeFolderSD(strFolder);
			}
			return file;
		} catch (Exception ex) {

			TRACE.e(1, "FileIOUtil", ex.getMessage());
			return null;
		}
	}

	private boolean _makeFolderSD(String strFolder) {
		try {
			String sChkFolder = strFolder;
			// Above API 28 callers often pass File.getParent() of a getFile result, for example
			// "<ext>/image"; stripping PKG_DATAFILEDIR leaves "/image", which getFile re-roots to
			// "<ext>/image" instead of nesting the directory twice.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && sChkFolder.contains(PKG_DATAFILEDIR)) {
				sChkFolder = sChkFolder.replace(PKG_DATAFILEDIR, "");
			}

			File file = getFile(sChkFolder);

			// Returns false when the directory already exists or a file occupies the path, and
			// true once mkdirs has been called.
			if (file.isDirectory()) {
				return false;
			}

			if (file.exists()) {
				return false;
			}

			file.mkdirs();

			return true;
		} catch (SecurityException exSec) {
			return false;
		}
	}

	public boolean removeFileFromSD(String strPath) {
		if (!this.m_isSDWriteable)
			return false;

        String strFullPath = this.PKG_DEFAULT_UPDATE_SDPATH + strPath;
		try {
			File file = getFile(strFullPath);
			// The result of delete is not checked, so an absent file still gives true; false comes
			// only from unwritable storage or an exception.
			if (file != null)
				file.delete();
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	public boolean makeFolderOnSD(String strPath) {
		if (!this.m_isSDWriteable)
			return false;

		String strFolderPath = "";
		// Avoids adding the prefix twice to a path already under it; above API 28 the prefix is
		// "", contains("") is always true, and the path goes to _makeFolderSD unchanged.
		if (strPath.contains(this.PKG_DEFAULT_UPDATE_SDPATH)) {
			strFolderPath = strPath;
		} else {
			strFolderPath = this.PKG_DEFAULT_UPDATE_SDPATH + strPath;
		}
		return _makeFolderSD(strFolderPath);
	}

	public boolean moveFileOnSD(String strSrcPath, String strDstPath) {
		if (!this.m_isSDReadable)
			return false;

		if (!this.m_isSDWriteable)
			return false;

        String strSrcFullPath = this.PKG_DEFAULT_UPDATE_SDPATH + strSrcPath;
        String strDstFullPath = this.PKG_DEFAULT_UPDATE_SDPATH + strDstPath;

		try {
			File fileSrc = getFile(strSrcFullPath);
			if (!fileSrc.exists())
				return false;

			File fileDst = getFile(strDstFullPath);
			// An existing destination is deleted first so renameTo can take its name; otherwise
			// the destination's parent folders are created.
			if (fileDst.exists()) {
				fileDst.delete();
			} else {
				String strDstFolder = fileDst.getParent();
				if (strDstFolder != null) {
					_makeFolderSD(strDstFolder);
				}
			}

			return fileSrc.renameTo(fileDst);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	public boolean removeFolderOnSD(String strPath) {
		if (!this.m_isSDWriteable)
			return false;

        String strFolderPath = this.PKG_DEFAULT_UPDATE_SDPATH + strPath;

		try {
			File file = getFile(strFolderPath);

			return _deleteFolder(file);
		} catch (Exception e) {
			return false;
		}
	}

	private boolean _deleteFolder(File file) {
		File [] childFiles = file.listFiles();

		// Files are deleted and subfolders recursed before the folder itself; the result depends
		// only on whether the top folder is gone, not on each child deletion.
		for(int i=0; i<childFiles.length; i++) {
			if(childFiles[i].isFile())
				childFiles[i].delete();
			else if(childFiles[i].isDirectory())
				_deleteFolder(childFiles[i]);
		}

		file.delete();
		return ! file.exists();
	}

	public String getFilePathOnSD(String path) {
		if (!this.m_isSDReadable)
			return null;

		String fullPath = this.PKG_DEFAULT_UPDATE_SDPATH + path;
		try {
			File file = getFile(fullPath);

			// Returns the absolute path only when the file exists, otherwise null.
			if (!file.exists())
				return null;
			else
				return file.getAbsolutePath();
		} catch (Exception e) {
			return null;
		}
	}

	public File getFileOnSD(String strPath) {
		if (!this.m_isSDReadable)
			return null;

		String strFullPath = this.PKG_DEFAULT_UPDATE_SDPATH + strPath;
		try {
			File file = getFile(strFullPath);
			if (!file.exists())
				return null;
			else
				return file;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public boolean isSDCardReadWritable() {
		return this.m_isSDReadable && this.m_isSDWriteable;
	}

	/**
	 * Searches the folder and its subfolders; the path of the first file named sFileName, or ""
	 * when nothing matches or on error.
	 */
	public String getFileFullDirectory(String sPath, String sFileName) {
		File file = getFileFromSD(sPath);

		try {
			// The filter accepts every entry, so listFiles order decides which match is found
			// first; each subfolder is searched as soon as it is met, before the remaining
			// siblings.
			File[] childs = file.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return true;
				}
			});

			for (int i = 0; i < childs.length; i++) {
				if (childs[i].isDirectory()) {
					// The recursion rebuilds a relative path, which goes through getFileFromSD
					// again and so keeps the same SD prefix rules.
					String sFound = getFileFullDirectory(sPath + "/" + childs[i].getName(), sFileName);
					if (!sFound.equals(""))
						return sFound;
				} else {
					if (sFileName.equals(childs[i].getName())) {
						return childs[i].getPath();
					}
				}
			}

			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public AssetFileDescriptor getFileDescriptorFromAsset(String strPath) {
		if (m_oCtx == null) {
			return	null;
		}

		try {
			AssetManager asMgr = m_oCtx.getAssets();
			// openFd throws for an asset stored compressed in the package; that and any other
			// failure give null.
			return asMgr.openFd(strPath);
		}
		catch (Exception e) {
			return null;
		}
	}

	public String getDefaultUPDateSDPath(String path) {
		String fullPath;
        if (this.m_isSDReadable)
        {
            // Same prefix rule as the other SD methods, returned as a string without touching the
            // disk.
            fullPath = this.PKG_DEFAULT_UPDATE_SDPATH + path;
        }
        else
        {
            fullPath = "unmounted";
        }
		return fullPath;
	}
	
	public String SaveImageFile(Bitmap bmCapture, String sFileName, int nImgType)
	{
		// The stream path is the image folder path from ResourceManager plus sFileName; "" is
		// returned when the stream cannot be opened.
		OutputStream osFile = getOutputStreamFromSD(ResourceManager.getPathImage() + sFileName);
		if (osFile == null)
			return "";

        String strFullPath = "";
		try {
            if (this.m_isSDReadable)
            {
                // The returned path is built separately from the stream, so it is returned even if
                // compress throws; above API 28 it is relative, since the prefix is empty.
                strFullPath = this.PKG_DEFAULT_UPDATE_SDPATH + ResourceManager.getPathImage() + sFileName;
            }
            else
            {
                strFullPath = "unmounted";
            }
			switch(nImgType)
			{
				case IMGTYPE_PNG :
					bmCapture.compress(Bitmap.CompressFormat.PNG, 100, osFile);
					break;
					
				case IMGTYPE_JPG :
					bmCapture.compress(Bitmap.CompressFormat.JPEG, 100, osFile);
					break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return	strFullPath;		
	}

	public void SaveSerializedObj(String path, Object obj) throws IOException
	{
		// Goes straight through getFile with no SD prefix, creating the parent folder before
		// writing one object by Java serialization; a non-Serializable obj makes writeObject
		// throw.
		File file = getFile(path);
        String dir = file.getParent();
        File fileDir = new File(dir);

        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

		FileOutputStream f = new FileOutputStream(file);
		ObjectOutputStream s = new ObjectOutputStream(f);
		s.writeObject(obj);

		s.flush();
		s.close();
		f.close();
	}

	public Object ReadSerializedObj(String path) throws IOException, ClassNotFoundException
	{
		File file = getFile(path);
		Object ret = null;

		// A missing file gives null; an unknown class in the stream raises ClassNotFoundException
		// to the caller.
		if(file.exists())
		{
			FileInputStream in = new FileInputStream(file);

	    	ObjectInputStream s = new ObjectInputStream(in);
	    	
			ret = s.readObject();
			
			s.close();		
			in.close();
		}
			
		return ret;
	}

	public byte[] GetBytesFromFile(String strFilePath) throws IOException {
		File file = getFile(strFilePath);
		
		InputStream is = new FileInputStream(file);
        // Get the size of the file
        long length = file.length();

        // Create the byte array to hold the data
        byte[] bytes = new byte[(int)length];

        // Read in the bytes
        int offset = 0;
        int numRead = 0;
        // read may return fewer bytes than asked, so the loop keeps filling from offset until the
        // array is full or the stream reports -1.
        while (offset < bytes.length
               && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
            offset += numRead;
        }

        // Ensure all the bytes have been read in
        if (offset < bytes.length) {
            throw new IOException("Could not completely read file "+file.getName());
        }

        // Close the input stream and return bytes
        is.close();
        return bytes;
	}

	public String GetUserPath(String strAdd) {
		String strRet = "";
		if (this.m_isSDReadable)
		{
			// A name containing "user/" anywhere is used as is under the prefix; otherwise "user/"
			// is inserted, so "a.txt" becomes prefix + "user/a.txt".
			int nUser = strAdd.indexOf(FOLDER_USERS);
			if (nUser != -1)
			{
				strRet = this.PKG_DEFAULT_UPDATE_SDPATH + strAdd;
			}
			else
				strRet = this.PKG_DEFAULT_UPDATE_SDPATH + FOLDER_USERS + strAdd;
		}
		else
		{
			strRet = "unmounted";
		}

		return strRet;
	}
	
	public boolean ZipFolder(String sFolderPath, String sZipFile) {
		try {
			File sourceFile = getFileOnSD(sFolderPath);
			if (sourceFile == null)
				return false;

			OutputStream fos = getOutputStreamFromSD(sZipFile);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			ZipOutputStream zos = new	ZipOutputStream(bos);
			zos.setLevel(ZipOutputStream.DEFLATED);

			// The source path is the base that is cut from every entry name; with source
			// ".../logs", the file ".../logs/2/a.txt" becomes entry "2/a.txt".
			ZipEntry(sourceFile, sourceFile.getPath(), zos);

			zos.finish();
			zos.close();
			bos.close();
			fos.close();

			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private boolean	ZipEntry(File sourceFile, String sourcePath, ZipOutputStream zos) throws IOException {
		if (sourceFile.isDirectory()) {
			// Directories add no entry of their own; only files inside them are written, so empty
			// folders do not appear in the archive.
			File[] fileArray = sourceFile.listFiles();
			for (int i = 0; i < fileArray.length; i++) {
				ZipEntry(fileArray[i], sourcePath, zos);
			}
			return false;
		}
		try {
			BufferedInputStream bis = null;
			String sFilePath = sourceFile.getPath();
			// The extra 1 drops the separator after the base path.
			String zipEntryName = sFilePath.substring(sourcePath.length()+1, sFilePath.length());
			bis = new BufferedInputStream(new FileInputStream(sourceFile));
			ZipEntry zentry = new ZipEntry(zipEntryName);
			zentry.setTime(sourceFile.lastModified());
			zos.putNextEntry(zentry);

			byte[]	buffer = new byte[2048];
			int		cnt = 0;

			// Copies the file into the current entry in 2048-byte chunks until read returns -1.
			while ((cnt = bis.read(buffer, 0, 2048)) != -1) {
				zos.write(buffer, 0, cnt);
			}

			zos.closeEntry();

			if (bis	!= null)
				bis.close();

			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	public	boolean	UnZip(String sZipFile, String sFolderPath)	{
		try {
			InputStream in = getInputStreamFromSD(sZipFile);
			if (in == null)
				return false;
			ZipInputStream zis = new ZipInputStream(in);
			ZipEntry ze	= null;
			// Canonical form with a trailing separator, so a sibling folder whose name starts with
			// the same text does not pass the prefix test below.
			String sBaseDir = getFile(PKG_DEFAULT_UPDATE_SDPATH + sFolderPath).getCanonicalPath() + File.separator;

			while((ze =	zis.getNextEntry())	!= null) {
				String sFileNameToUnZip = ze.getName();
				// File collapses the doubled separator, so "dir//a.txt" resolves to "dir/a.txt".
				File targetFile = getFile(PKG_DEFAULT_UPDATE_SDPATH + sFolderPath	+ "//" + sFileNameToUnZip );

				// Skip entries that would be extracted outside the target folder
				if (!targetFile.getCanonicalPath().startsWith(sBaseDir)) {
					continue;
				}

				if(ze.isDirectory()) {
					// Passes an absolute path: at API 28 and below it already contains the prefix
					// and is used as is; above, _makeFolderSD strips PKG_DATAFILEDIR from it.
					makeFolderOnSD(targetFile.getAbsolutePath());
				} else {
					makeFolderOnSD(targetFile.getParent());
					UnZipEntry(zis, targetFile);
				}
			}

			zis.close();
			in.close();

			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private	void	UnZipEntry(ZipInputStream zis, File targetFile) throws IOException {
		FileOutputStream fos = null;
		try	{
			fos	= new FileOutputStream(targetFile);
			byte[]	buffer = new byte[2048];
			int len	= 0;
			// ZipInputStream.read returns -1 at the end of the current entry, not the archive, so
			// only this entry is copied and zis stays open for the next one.
			while(( len	= zis.read(buffer)) != -1 )	{
				fos.write(buffer, 0, len);
			}
		} finally {
			if (fos	!= null)
				fos.close();
		}
	}

	public String GetImageFilePath(String sFileName) {
		String sRet = "";
		if (this.m_isSDReadable)
		{
			// Returns "" when storage is unreadable or the name contains ".9"; otherwise tags are
			// checked in order image@, tempimg@, pkg@, then theme@.
			int nNinePatch = sFileName.indexOf(IMG_NINEPATCH);
			if(nNinePatch == -1)
			{
				int nImagePath = sFileName.indexOf(FOLDER_IMAGE_TG);
				int nImagePathDN = sFileName.indexOf(FOLDER_TEMPIMAGE_TG);
				int nPkgPath = sFileName.indexOf(FOLDER_PKG_TG);
				String sOnlyFilePath = "";
				if(nImagePath != -1)
				{
					sOnlyFilePath = sFileName.substring(FOLDER_IMAGE_TG.length(), sFileName.length());
					sRet = PKG_DEFAULT_UPDATE_SDPATH + FOLDER_IMAGE + sOnlyFilePath;
				}
				else if(nImagePathDN != -1)
				{
					sOnlyFilePath = sFileName.substring(FOLDER_TEMPIMAGE_TG.length(), sFileName.length());
					sRet = PKG_DEFAULT_UPDATE_SDPATH + FOLDER_USERS + "dnimage/" + sOnlyFilePath;
				}
				else if(nPkgPath != -1)
				{
					sOnlyFilePath = sFileName.substring(FOLDER_PKG_TG.length(), sFileName.length());
					sRet = PKG_DEFAULT_UPDATE_SDPATH + sOnlyFilePath;
				}
				else
				{
					int nImageTheme = sFileName.indexOf(FileIOUtil.FOLDER_THEME_TG);
					if(nImageTheme != -1) {
						sOnlyFilePath = sFileName.substring(FOLDER_THEME_TG.length(), sFileName.length());
						sRet = PKG_DEFAULT_UPDATE_SDPATH + FOLDER_THEME + sOnlyFilePath;
					}
					else {
						sRet = PKG_DEFAULT_UPDATE_SDPATH + FOLDER_IMAGE + sFileName;
					}
				}
			}
		}

		return sRet;
	}

	public String GetTempPath(String sFileName) {
		String strRet = "";
		if (this.m_isSDReadable)
		{
			// Same rule as GetUserPath with "temp/": a name already containing "user/" stays under
			// the prefix, so "b.dat" becomes prefix + "temp/b.dat".
			int nUser = sFileName.indexOf(FOLDER_USERS);
			if (nUser != -1) {
				strRet = PKG_DEFAULT_UPDATE_SDPATH + sFileName;
			} else {
				strRet = PKG_DEFAULT_UPDATE_SDPATH + FOLDER_TEMP + sFileName;
			}
		}
		else
		{
			strRet = "unmounted";
		}

		return strRet;
	}
}
