package com.elrivia.corelib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.InputStream;

/**
 * class ImageManager
 */
public class ImageManager {
	/**
	 * One instance per process. The first getInstance call fixes the Context and the storage
	 * flags, and later calls ignore their argument, so a storage state change after that call is
	 * not seen here.
	 */
	private Context			m_oCtx;
	private boolean			m_isSDReadable;
	private boolean			m_isSDWriteable;
	private String			m_strSDState;
	private FileIOUtil		m_oFileIO;
	private int				m_nType;
	private static ImageManager m_oImageMgr;
	
	public static final int MUG 	= 0;
	public static final int TX 		= 1;
	public static final int NONE 	= -1;
		
	/**
	 * 생성자
	 * 
	 * @param context application context
	 */
	private ImageManager(Context context) {
		m_isSDReadable = false;
		m_isSDWriteable = false;		
		m_nType	=  MUG;
		m_strSDState = Environment.getExternalStorageState();
		m_oCtx = context;
		m_oFileIO = FileIOUtil.getInstance(m_oCtx);
		// MEDIA_MOUNTED allows read and write and MEDIA_MOUNTED_READ_ONLY allows read only. Any
		// other state, such as removed or unmounted, leaves both flags false.
		if (m_strSDState.equals(Environment.MEDIA_MOUNTED)) {
			m_isSDWriteable = true;
			m_isSDReadable = true;
		} else if (m_strSDState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			m_isSDReadable = true;
			m_isSDWriteable = false;
		} else {
			m_isSDWriteable = false;
			m_isSDReadable = false;
		}
		m_oImageMgr = ImageManager.this;
	}
	
	/**
	 * @param context application context
	 * @return ImageMgr 반환함. 없으면 클래스 생성후 반환함
	 */
	public static ImageManager getInstance(Context context) {
		// Created on the first call, and that call's Context is kept for as long as the instance
		// lives.
		if (m_oImageMgr == null)
			m_oImageMgr = new ImageManager(context);
		return m_oImageMgr;
	}
	
	/**
	 * SDCard에 있는 파일을 읽어서 <code>Bitmap</code>을 반환한다.<br>
	 * SDCard에 특정 디렉토리를 만들어서 이미지를 다운로드 하여 화면에 표시할때 사용할 수 있다.<br> 
	 * 
	 * SDCard가 마운트 되어 있지 않거나 SDCard에 해당 파일이 존재하지 않으면 null을 반환한다.
	 * @param strFileName 읽을 파일명
	 * @return Bitmap
	 */
	public Bitmap readBitmapFromSD(String strFileName) {
		// The mount check happens only in the one-argument overloads. The (int, String) overloads
		// go straight to FileIOUtil and decide by stream and exception alone.
		if (!m_isSDReadable)
			return null;
		return readBitmapFromSD(MUG, strFileName);
	}
	
	/**
	 * asset에 있는 파일을 읽어들여 <code>Bitmap</code>으로 반환한다.<br>
	 * asset에 해당 파일이 존재하지 않으면 null을 반환한다.
	 * @param strImagePath 이미지파일이 있는 경로
	 * @return Bitmap
	 */
	public Bitmap readBitmapFromAsset(String strImagePath) {                             
		return readBitmapFromAsset(MUG, strImagePath);
	}
	
	/**
	 * application data 폴더에 있는 파일을 읽어서 Bitmap으로 반환한다.<br>
	 * application data 폴더의 해당 파일이 존재하지 않으면 null을 반환한다.<br>
	 * /data/data/[application package]/files/[directory]/filename
	 * @param strFileName 파일이름
	 * @return Bitmap
	 */
	public Bitmap readBitmapFromLocal(String strFileName) {
		return readBitmapFromLocal(MUG, strFileName);
	}
	
	/**
	 * raw resource에 있는 파일을 읽어서 <code>Bitmap</code>으로 반환한다.
	 * @param iImageId 리소스아이디 ( Rxxx.drawable.xxx ) 
	 * @return Bitmap
	 */
	public Bitmap readBitmapFromRaw(String iImageId) {
		return readBitmapFromRaw(MUG, iImageId);
	}
	
	/**
	 * SDCard로부터 파일을 읽어서 <code>Drawable</code>로 반환한다.
	 * @param strFileName 파일이름
	 * @return Drawable
	 */
	public Drawable readDrawableFromSD(String strFileName) {
		if (!m_isSDReadable)
			return null;
		return readDrawableFromSD(MUG, strFileName);
	}
	
	/**
	 * asset에 있는 파일을 읽어서 <code>Drawable</code>로 반환한다.
	 * @param strFileName 파일경로를 포함한 파일이름 값 ( asset/filename )
	 * @return Drawable
	 */
	public Drawable readDrawableFromAsset(String strFileName) {
		return readDrawableFromAsset(MUG, strFileName);
	} 
	
	/**
	 * application data 폴더에 있는 파일을 읽어서 <code>Drawable</code>으로 반환한다.
	 * @param strFileName	strImagePath를 포함한 파일명 ( img/image.png )
	 * @return Drawable
	 */
	public Drawable readDrawableFromLocal(String strFileName) {
		return readDrawableFromLocal(MUG, strFileName);
	}
	
	/**
	 * raw resource에 있는 파일을 읽어서 <code>Drawable</code>으로 반환한다.
	 * @param iImageId 리소스아이디 ( Rxxx.drawable.xxx ) 
	 * @return Drawable
	 */
	public Drawable readDrawableFromRaw(String iImageId) {
		return readDrawableFromRaw(MUG, iImageId);
	}
	
	/**
	 * SDCard에 있는 파일을 읽어서 Bitmap을 생성하여 반환한다.
	 * @param nType type을 지정한다.
	 * @param strFileName 파일이름
	 * @return Bitmap
	 */
	public Bitmap readBitmapFromSD(int nType, String strFileName) {
		InputStream inputStream = null;
		Bitmap oBmp;
		try {
			inputStream = m_oFileIO.getInputStreamFromSD(strFileName);
			// An empty stream (available() is 0) returns null without decoding. decodeStream also
			// returns null when the bytes are not a decodable image.
			if(inputStream != null && inputStream.available() > 0){
				oBmp = BitmapFactory.decodeStream(inputStream);
				return oBmp;
			}
			else
				return null;
		} catch (Exception e) {
			// Every failure becomes null, so a caller cannot tell a missing file from an
			// unreadable image.
			e.printStackTrace();
			return null;
		} finally {
			try { if (inputStream != null) inputStream.close(); } catch (Exception e) {}
		}
	}
	
	/**
	 * asset에 있는 파일을 읽어들여 <code>Bitmap</code>으로 반환한다.<br>
	 * asset에 해당 파일이 존재하지 않으면 null을 반환한다.
	 * @param strImagePath 이미지파일이 있는 경로
	 * @return Bitmap
	 */
	public Bitmap readBitmapFromAsset(int nType, String strImagePath) {
		InputStream inputStream = null;
		Bitmap oBmp;
		try{
			inputStream = m_oFileIO.getInputStreamFromAsset(strImagePath);
			if(inputStream != null && inputStream.available() > 0){
				oBmp = BitmapFactory.decodeStream(inputStream); 
				return oBmp;
			}
			else
				return null;
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try { if (inputStream != null) inputStream.close(); } catch (Exception e) {}
		}	
	}
	
	/**
	 * application data 폴더에 있는 파일을 읽어서 Bitmap을 생성하여 반환한다.<br>
	 * application data 폴더의 해당 파일이 존재하지 않으면 null을 반환한다.<br>
	 * /data/data/[application package]/files/[directory]/filename
	 * @param nType type을 지정한다.
	 * @param strFileName 파일이름
	 * @return Bitmap
	 */
	public Bitmap readBitmapFromLocal(int nType, String strFileName) {
		InputStream inputStream = null;
		Bitmap oBmp;
		try{
			inputStream = m_oFileIO.getInputStreamFromLocal(strFileName);
			if(inputStream != null && inputStream.available() > 0) {
				oBmp = BitmapFactory.decodeStream(inputStream);
				return oBmp;	
			}
			else
				return null;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		} finally {
			try { if (inputStream != null) inputStream.close(); } catch (Exception e) {}
		}		
	}
	
	/**
	 * raw resource에 있는 파일을 읽어서 <code>Bitmap</code>으로 반환한다.
	 * @param nType type을 지정한다.
	 * @param iImageId 리소스아이디 ( Rxxx.drawable.xxx ) 
	 * @return Bitmap
	 */
	public Bitmap readBitmapFromRaw(int nType, String iImageId) {
		InputStream inputStream = null;
		Bitmap oBmp;
		try{
			inputStream = m_oFileIO.getInputStreamFromRaw(iImageId);
			// There is no null test here. A null stream throws NullPointerException, which the
			// catch below turns into null like the other overloads.
			if(inputStream.available() > 0) {
				oBmp = BitmapFactory.decodeStream(inputStream);
				return oBmp;
			}
			else
				return null;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		} finally {
			try { if (inputStream != null) inputStream.close(); } catch (Exception e) {}
		}
	}
	
	/**
	 * SDCard로부터 파일을 읽어서 <code>Drawable</code>로 반환한다.
	 * @param nType type을 지정한다.
	 * @param strFileName 파일이름
	 * @return Drawable
	 */
	public Drawable readDrawableFromSD(int nType, String strFileName) {
		InputStream inputStream = null;
		Drawable oDrawable;
		try{
			inputStream = m_oFileIO.getInputStreamFromSD(strFileName);
			if(inputStream != null && inputStream.available() > 0){
				// The drawable is built from the stream without a Resources object.
				oDrawable = new BitmapDrawable(inputStream);
			}
			else
				return null;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		} finally {
			try { if (inputStream != null) inputStream.close(); } catch (Exception e) {}
		}
		return oDrawable;
	}
	
	/**
	 * asset에 있는 파일을 읽어서 <code>Drawable</code>로 반환한다.
	 * @param nType type을 지정한다.
	 * @param strImagePath 파일경로를 포함한 파일이름 값 ( asset/filename )
	 * @return Drawable
	 */
	public Drawable readDrawableFromAsset(int nType, String strImagePath) {
		InputStream inputStream = null;
		Drawable oDrawable;
		try{
			inputStream = m_oFileIO.getInputStreamFromAsset(strImagePath);
			if(inputStream != null && inputStream.available() > 0){
				oDrawable = new BitmapDrawable(inputStream);
			}
			else
				return null;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		} finally {
			try { if (inputStream != null) inputStream.close(); } catch (Exception e) {}
		}
		return oDrawable;
	}

	/**
	 * application data 폴더에 있는 파일을 읽어서 <code>Drawable</code>으로 반환한다.
	 * @param nType type을 지정한다.
	 * @param strFileName	strImagePath를 포함한 파일명 ( img/image.png )
	 * @return Drawable
	 */
	public Drawable readDrawableFromLocal(int nType, String strFileName) {
		InputStream inputStream = null;
		Drawable oDrawable;
		try{
			inputStream = m_oFileIO.getInputStreamFromLocal(strFileName);
			if(inputStream != null && inputStream.available() > 0){
				oDrawable = new BitmapDrawable(inputStream);
			}
			else
				return null;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		} finally {
			try { if (inputStream != null) inputStream.close(); } catch (Exception e) {}
		}
		return oDrawable;
	}

	/**
	 * raw resource에 있는 파일을 읽어서 <code>Drawable</code>으로 반환한다.
	 * @param nType type을 지정한다.
	 * @param iImageId 리소스아이디 ( Rxxx.drawable.xxx ) 
	 * @return Drawable
	 */
	public Drawable readDrawableFromRaw(int nType, String iImageId) {
		InputStream inputStream = null;
		Drawable oDrawable;		
		try{
			inputStream = m_oFileIO.getInputStreamFromRaw(iImageId);
			// A null or empty stream returns null before any drawable is built.
			if(inputStream == null || inputStream.available() <= 0)
				return null;
			oDrawable = new BitmapDrawable(inputStream);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		} finally {
			try { if (inputStream != null) inputStream.close(); } catch (Exception e) {}
		}
		return oDrawable;
	}
	
	/**
	 * 지정된 경로에 있는 Drawable 파일들을 읽어서 스테이트 Drawable을 만들어서 반환한다.
	 * @param strFileName 이미지 파일 경로	( xxx_on.png, xxx_off.png / strFileName이 xxx.png 인경우 )
	 * @return CtlStateDrawable
	 */
	public CtlStateDrawable getStateDrawableFromSD(String strFileName) {
		// The name must end in a four-character extension, which is cut off and replaced by
		// "_on.png" and "_off.png". For example "btn.png" gives "btn_on.png" and "btn_off.png",
		// and "btn.jpg" gives the same names. A name shorter than four characters throws
		// StringIndexOutOfBoundsException.
		int nLen = strFileName.length();
		String resName = strFileName.substring(0, (nLen - 4));
		String resOn = resName + "_on.png";
		String resOff = resName + "_off.png";
		
		CtlStateDrawable stateDrawable = new CtlStateDrawable();
		
		// A missing file gives null for that state. The state drawable is still built and
		// returned, so this method never returns null.
		Drawable on = readDrawableFromSD(resOn);
		Drawable off = readDrawableFromSD(resOff);
		stateDrawable.setDrawable(on, off, null);
		
		return stateDrawable;
	}

	/**
	 * 지정된 asset경로에 있는 Drawable 파일들을 읽어서 스테이트 Drawable을 만들어서 반환한다.
	 * @param strFileName 이미지 파일 경로	( xxx_on.png, xxx_off.png / strFileName이 xxx.png 인경우 )
	 * @return CtlStateDrawable
	 */
	public CtlStateDrawable getStateDrawableFromAsset(String strFileName) {
		// Same naming rule as the SD variant, read from assets with no mount check.
		int nLen = strFileName.length();
		String resName = strFileName.substring(0, (nLen - 4));
		String resOn = resName + "_on.png";
		String resOff = resName + "_off.png";
		
		CtlStateDrawable stateDrawable = new CtlStateDrawable();
		
		Drawable on = readDrawableFromAsset(resOn);
		Drawable off = readDrawableFromAsset(resOff);
		stateDrawable.setDrawable(on, off, null);
		
		return stateDrawable;
	}
}
