package com.elrivia.corelib.shared.ItemMaster;

import android.content.Context;
import android.os.AsyncTask;

import com.mvigs.engine.form.ScriptObject;
import com.elrivia.corelib.shared.LinkData;
import com.elrivia.corelib.util.FileIOUtil;
import com.elrivia.corelib.util.TRACE;
import com.elrivia.corelib.util.Util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.midou.lib.__String;

/**
 * 종목마스터 관련 처리를 위한 클래스
 *
 */

public class ItemMaster {

	public static ItemMaster	m_oItemMaster		= null;
	private static Context		m_oContext			= null;

	private static final String LOG_TAG = "ItemMaster";

	public static final char MK_KOSPI = 'P';	// KOSPI 구분기호
	public static final String STR_KOSPI = "P";
	public static final char MK_KOSDAQ = 'Q';	// KOSDAQ 구분기호
	public static final String STR_KOSDAQ = "Q";

	private static Map<String, ItemCode> m_mapKospi = null;
	public static ArrayList<ItemCode> m_arrKospiList = null;
	private static Map<String, ItemCode> m_mapKosdaq = null;
	public static ArrayList<ItemCode> m_arrKosdaqList = null;

	private static final String FILE_EXTENSION = ".mst";		// 종목마스터 처리 시 파일 확장자
	private static final String KOSPI = "kospi_code";			// KOSPI종목 마스터 처리 시 파일명
	private static final String KOSDAQ = "kosdaq_code";			// KOSDAQ종목 마스터 처리 시 파일명

	/**
	 * 16 is the KOSPI link type returned by getMarketTypeLinkData. 17 is KOSDAQ.
	 */
	public static int m_nType = LinkData.MARKET_TYPE_KOSPI;

	// CodeList.dat 파일
	public static Map<String, String> m_mapCodeList = null;

	// MarketList.dat 파일
	public static Map<String, String> m_mapMarketList = null;

	public static String m_strATMCodeInfo = "";
	// ItemMaster, MaserFile Loading Complete
	public static boolean ms_isItemMasterCompleted = false;

	public static LoadMaserFile m_taskLoadMaster = null;

	private OnLoadMasterListener m_listenerLoadMaster = null;
	
	/**
	 * The context is stored statically and shared by all static loaders. createItemMaster resets
	 * every collection; the code and market lists (which master files exist) are read at once.
	 */
	private ItemMaster(Context ctx) {
		m_oContext = ctx;
		m_listenerLoadMaster = null;

		createItemMaster();
		loadCodeList();
		loadMarketList();
	}

	/**
	 * ItemMaster 인스턴스 초기화
	 */
	public static void initInstance(Context ctx) {
		// Releasing first cancels a running loader and drops the old lists before fresh ones are
		// created.
		if(m_oItemMaster != null) {
			releaseItemMaser();
		}

		m_oItemMaster = new ItemMaster(ctx);
	}
	
	public static ItemMaster getInstance(Context ctx) {
		if(m_oItemMaster == null) {
			m_oItemMaster = new ItemMaster(ctx);
		}
		
		return m_oItemMaster;
	}

	/**
	 * 마스터 파일 로드를 위한 객체 생성
	 */
	public static void createItemMaster() {
		m_mapKospi = new HashMap<String, ItemCode>();
		m_arrKospiList = new ArrayList<ItemCode>();
		m_mapKosdaq = new HashMap<String, ItemCode>();
		m_arrKosdaqList = new ArrayList<ItemCode>();

		m_mapCodeList = new HashMap<String, String>();
		m_mapMarketList = new HashMap<String, String>();

		m_nType = LinkData.MARKET_TYPE_KOSPI; // 기본값 16
	}

	/**
	 * 할당된 모든 자원 해제
	 */
	public static void releaseItemMaser() {
		// Only a running loader is cancelled. The reference is dropped afterwards in either case.
		if(m_taskLoadMaster != null  && m_taskLoadMaster.getStatus() == AsyncTask.Status.RUNNING) {
			m_taskLoadMaster.cancel(true);
		}

		if(m_mapKospi != null) {
			m_mapKospi.clear();
		}
		m_mapKospi = null;
		if(m_arrKospiList != null) {
			m_arrKospiList.clear();
		}
		m_arrKospiList = null;

		if(m_mapKosdaq != null) {
			m_mapKosdaq.clear();
		}
		m_mapKosdaq = null;
		if(m_arrKosdaqList != null) {
			m_arrKosdaqList.clear();
		}
		m_arrKosdaqList = null;

		ms_isItemMasterCompleted = false;

		m_taskLoadMaster = null;

		m_oItemMaster = null;
	}

	public static void createFunctionMap(ScriptObject script) {
	}
	
	public void initLoad(OnLoadMasterListener listener) { 
		m_listenerLoadMaster = listener;	
		// The flag is reset before the task starts, so ms_isItemMasterCompleted stays false until
		// onPostExecute.
		ms_isItemMasterCompleted = false;
		m_taskLoadMaster = new LoadMaserFile();
		
		// The argument is ignored by doInBackground.
		m_taskLoadMaster.execute("");
	}
	
	public static AsyncTask.Status getStatus() {
		// With no loader created yet, PENDING is reported.
		if(m_taskLoadMaster == null) {
			return AsyncTask.Status.PENDING;
		}
		
		return m_taskLoadMaster.getStatus();
	}
	
	public interface OnLoadMasterListener {
		// 로드가 완료되었을 때 호출되는 메소드
		public void onLoadMasterCompleted(String result);	
	}	

	/**
	 * 종목마스터 파일 읽기를 위한 AsyncTask
	 */
	public class LoadMaserFile extends AsyncTask<String, Integer, Long>	{
		public boolean isComplete = false;
		
		@Override
		protected void onPreExecute() {
			TRACE.d("Master Load PreExecute", "Start Loading...");
			super.onPreExecute();
		}

		@Override
		protected Long doInBackground(String ... strData) { // doInBacground(...)가 실제 백그라운드 일을 하는 부분
			// AsyncTask 객체를 생성한 스레드와 다른 스레드에서 호출
			// 백그라운드 처리가 완료되었다고 해서 최종 화면을 구성, 변경하는 작업은 불가능

			long old = System.currentTimeMillis();
			initLoadMasterFile();
			long now = System.currentTimeMillis();

			// Elapsed load time in milliseconds, passed to onPostExecute.
			return now - old;
		}
		@Override
		protected void onProgressUpdate(Integer ... values) {
			// 화면 변경 X
		}	
		@Override
		protected void onPostExecute(Long time) {
			// 처리 완료 후 화면 변경
			String strMsg = "ItemMaster Loading 완료 : ";

			// Runs on the UI thread after both master files have been read.
			ms_isItemMasterCompleted = true;
			if(m_listenerLoadMaster != null) {
				m_listenerLoadMaster.onLoadMasterCompleted(strMsg + time + " msec");
			}
		}
		
		protected void onCancelled () {
			super.onCancelled();
			// A cancelled load reports "failed" to the listener instead of a timing message.
			if(m_listenerLoadMaster != null) {
				m_listenerLoadMaster.onLoadMasterCompleted("failed");
			}
		}
	}

	public static void loadCommonFile() {
	}	
	/**
	 * 종목마스터 파일 읽기를 위한 정적 메소드
	 */
	public static void initLoadMasterFile() {

		// KOSPI loads before KOSDAQ. Both run on the background thread.
		loadMemoryFromMasterFile(KOSPI);
		loadMemoryFromMasterFile(KOSDAQ);
	}

    /**
     * 마스터파일 읽기
     * @param stocktype
     */
	public static void loadMemoryFromMasterFile(String stocktype) {

		String pathUrl = stocktype + FILE_EXTENSION;

		try {
			FileIOUtil utilIO = FileIOUtil.getInstance(m_oContext);
			InputStream is = utilIO.getInputStreamFromSD("master/" + pathUrl);

			// The SD copy takes priority and the asset copy is the fallback. If neither exists,
			// the previously loaded lists are left untouched.
			if(is == null) {
				TRACE.e("SD_Master is Null", "FileName:" + pathUrl);
				// Asset에서 읽기
				is = utilIO.getInputStreamFromAsset("master/" + pathUrl);
				if(is == null) {
					TRACE.e("Asset_Master is Null", "FileName:" + pathUrl);
					return;
				}
			}

			InputStreamReader isr = new InputStreamReader(is, "euc-kr");
			BufferedReader br = new BufferedReader(isr);

			// Collections are cleared just before parsing, so a reload replaces entries rather
			// than appending to them.
			if(stocktype.equals(KOSPI)) {
				if(m_arrKospiList == null) {
					m_arrKospiList = new ArrayList<ItemCode>();
				}
				m_arrKospiList.clear();

				if(m_mapKospi == null) {
					m_mapKospi = new HashMap<String, ItemCode>();
				}
				m_mapKospi.clear();

				setItemInfo_Kospi(br, MK_KOSPI, m_mapKospi, m_arrKospiList);
			} else if(stocktype.equals(KOSDAQ)) {
				if(m_arrKosdaqList == null) {
					m_arrKosdaqList = new ArrayList<ItemCode>();
				}
				m_arrKosdaqList.clear();

				if(m_mapKosdaq == null) {
					m_mapKosdaq = new HashMap<String, ItemCode>();
				}
				m_mapKosdaq.clear();

				setItemInfo_Kosdaq(br, MK_KOSDAQ, m_mapKosdaq, m_arrKosdaqList);
			}

			br.close();
			isr.close();
			isr = null;
			br = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * KOSPI 종목마스터 파일 읽기
     * @param br
     * @param cMarketType
     * @param mapCode
     * @param arrCode
     */
	private static void setItemInfo_Kospi(BufferedReader br, char cMarketType, Map<String, ItemCode> mapCode, ArrayList<ItemCode> arrCode) {
		String thisLine;
		try {
			while ((thisLine = br.readLine()) != null) {
				ItemCode item = new ItemCode();
				// Lines shorter than 2 characters are skipped as blank or padding.
				if(thisLine.length() < 2) continue;

				byte[] byteLine = __String.tobytes(thisLine); 

				item.m_cMarketType = cMarketType;
				// Fields are cut at fixed byte positions 0, 9 and 21 of the line's
				// __String.tobytes form, not at character positions.
				item.m_sCode = __String.toString_trim(byteLine, 0, 9);
				item.m_sFullCode = __String.toString_trim(byteLine, 9, 12);
				item.m_sKorName = __String.toString_trim(byteLine, 21, 40);

				arrCode.add(item);
				// For a duplicate code the map keeps the last line, while the list keeps every
				// line.
				mapCode.put(item.m_sCode, item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * KOSDAQ 종목마스터 파일 읽기
     * @param br
     * @param cMarketType
     * @param mapCode
     * @param arrCode
     */
	private static void setItemInfo_Kosdaq(BufferedReader br, char cMarketType, Map<String, ItemCode> mapCode, ArrayList<ItemCode> arrCode) {
		String thisLine;
		try {
			while ((thisLine = br.readLine()) != null) {
				ItemCode item = new ItemCode();
				if(thisLine.length() < 2) continue;
				byte[] byteLine = __String.tobytes(thisLine);

				item.m_cMarketType = cMarketType;
				item.m_sCode = __String.toString_trim(byteLine, 0, 9);
				item.m_sFullCode = __String.toString_trim(byteLine, 9, 12);
				item.m_sKorName = __String.toString_trim(byteLine, 21, 40);

				arrCode.add(item);
				mapCode.put(item.m_sCode, item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * KOSPI 종목코드 리스트 가져오기
     * @return		ArrayList<ItemCode>
     */
	public static ArrayList<ItemCode> getKospiCodeList() {
		return m_arrKospiList;
	}

    /**
     * KOSDAQ 종목코드 리스트 가져오기
     * @return		ArrayList<ItemCode>
     */
	public static ArrayList<ItemCode> getKosdaqCodeList() {
		return m_arrKosdaqList;
	}

	/**
	 * 시장별 종목명칭 가져오기
	 * @param itemcode		종목코드
	 * @param market_type	시장타입
	 * @return	종목명칭
	 */
	public static String getItemName(String itemcode, String market_type) {

		IStructItemCode item = getCodeItem(itemcode, market_type);

		if(item == null) return "";

		return item.getName();
	}

	/**
	 * 전체거래소 대상 종목명칭 가져오기
	 * @param itemcode	종목코드
	 * @return	종목명칭
	 */
	public static String getItemName(String itemcode) {

		IStructItemCode item = getCodeItem(itemcode);

		if(item == null) return "";

		return item.getName();
	}

	/**
	 * 시장별 종목정보 가져오기
	 * @param itemcode		종목코드
	 * @param market_type	시장타입
	 * @return	종목정보
	 */
	public static IStructItemCode getCodeItem(String itemcode, String market_type) {

		// market_type is not consulted. The lookup always falls through to the all-market search
		// below.
		IStructItemCode item = null;

		// ItemCode 검색
		if(null == item) {
			item = getCodeItem(itemcode);
		}

		return item;
	}

	/**
	 * 전체거래소 대상 종목정보 가져오기
	 * @param itemcode	종목코드
	 * @return 종목정보
	 */
	public static IStructItemCode getCodeItem(String itemcode) {
		if(itemcode == null) return null;
		
		IStructItemCode item = null;		
		try {
			// The KOSPI map is checked first, so a code present in both masters resolves to the
			// KOSPI entry. After releaseItemMaser the maps are null. The resulting exception is
			// caught here and the lookup returns null.
			if(m_mapKospi.containsKey(itemcode)) {
				item = m_mapKospi.get(itemcode);
			} else if(m_mapKosdaq.containsKey(itemcode)) {
				item = m_mapKosdaq.get(itemcode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * 시장타입별 종목정보 가져오기
	 * @param itemcode		종목코드
	 * @param nitemcodeType	시장타입
	 * @return 종목정보
	 */
	public static IStructItemCode getCodeItem(String itemcode, int nitemcodeType) {
		if(itemcode == null) return null;

		IStructItemCode item = null;

		try {
			// The type must match the map holding the code: 16 selects KOSPI and 17 selects
			// KOSDAQ, as in getMarketTypeLinkData. Any other value returns null.
			if(m_mapKospi.containsKey(itemcode) && nitemcodeType == LinkData.MARKET_TYPE_KOSPI) {
				item = m_mapKospi.get(itemcode);
			} else if(m_mapKosdaq.containsKey(itemcode) && nitemcodeType == LinkData.MARKET_TYPE_KOSDAQ) {
				item = m_mapKosdaq.get(itemcode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}	


	/**
	 * 시장구분가 가져오기-한글
	 * @param itemcode	종목코드
	 * @return 한글 시장구분
	 */
	public static String getMarketTypeText(String itemcode) {

		IStructItemCode item = getCodeItem(itemcode);

		if(item == null) return "";

		return item.getMarketTypeText();
	}

	/**
	 * 시장구분 가져오기-영문
	 * @param type	시장구분타입
	 * @return 영문 시장구분
	 */
	public static String getMarketTextFromType(char type) {
		String str = "";

		// Any other character yields an empty string.
		if(type == MK_KOSPI) { str = "KOSPI";}
		else if(type == MK_KOSDAQ) {str = "KOSDAQ";}
		return str;
	}	

	/**
	 * 영문 시장명칭에서 시장타입 가져오기
	 * @param sMarketText	영문 시장구분
	 * @return	시장구분 타입 문자열
	 */
	public static String getMarketFromMarketText(String sMarketText) {

		// Unknown text yields a single space, " ".
		char cMarket = ' ';

		if(sMarketText.equals("KOSPI")) { cMarket = MK_KOSPI;}
		else if(sMarketText.equals("KOSDAQ")) {cMarket = MK_KOSDAQ;}

		return String.valueOf(cMarket);
	}
	/**
	 * 전체거래소 대상 시장타입 가져오기
	 * @param itemcode 종목코드
	 * @return 시장구분 타입 문자열
	 */
	public static String getMarketType(String itemcode) {

		IStructItemCode item = getCodeItem(itemcode);

		if(item == null) return "";

		return String.valueOf(item.getMarketType());
	}


	/**
	 * 시장별 시장구분 가져오기
	 * @param itemcode		종목코드
	 * @param nMarketType	시장구분타입
	 * @return	시장구분 타입 문자열
	 */
	public static String getMarketType(String itemcode, int nMarketType) {

		IStructItemCode item = getCodeItem(itemcode, nMarketType);

		if(item == null) return "";

		return String.valueOf(item.getMarketType());
	}

	/**
	 * 시장구분 API 연결 데이터 타입 반환, API 데이터 타입
	 * @param item	종목정보
	 * @return	API 데이터 타입
	 */
	public static int getMarketTypeLinkData(IStructItemCode item) {

		if(item == null) return 0;

		return getMarketTypeLinkData(item.getMarketType());
	}

	/**
	 * 시장구분 API 연결 데이터 타입 반환, API 데이터 타입
	 * @param cType	시장구분
	 * @return	API 데이터 타입
	 */
	public static int getMarketTypeLinkData(char cType) {
		int nMarketType = 0;

		switch (cType) {
			case MK_KOSPI:	// KOSPI
				nMarketType = LinkData.MARKET_TYPE_KOSPI;
				break;
			case MK_KOSDAQ:	// KOSDAQ
				nMarketType = LinkData.MARKET_TYPE_KOSDAQ;
				break;
			// Unknown market characters map to 16, the same as KOSPI.
			default:
				nMarketType = LinkData.MARKET_TYPE_KOSPI;
		}
		return nMarketType;
	}

	/**
	 * 종목코드 -> 종목명칭 리스트 반환
	 * @param arrCode	종목코드 리스트
	 * @return	명칭 리스트
	 */
	public static ArrayList<String> convertC2N(ArrayList<String> arrCode) {
		ArrayList<String> nameList = new ArrayList<String>(); 

		// Codes not found contribute "" entries, which sort to the front. The result is sorted by
		// name, so it no longer lines up with arrCode.
		for(int i = 0 ; i < arrCode.size(); i++) {
			nameList.add(getItemName(arrCode.get(i)));			
		}

		Collections.sort(nameList, String.CASE_INSENSITIVE_ORDER);

		return nameList;
	}	


	//------------------------------------------------------- Resource 파일관련 처리 -------------------------------------------------------
	/**
	 * 코드리스트 파일 읽기
	 */
    public static void loadCodeList() {
    	FileIOUtil utilIO = FileIOUtil.getInstance(m_oContext);
    	InputStream is = utilIO.getInputStreamFromAsset("resource/CodeList.dat");
    	
		if(is == null) {
			TRACE.e(1, "CodeList is Null", "Null");
			return;
		}
    	
    	try {
    		InputStreamReader isr = new InputStreamReader(is, "euc-kr");
    		BufferedReader br = new BufferedReader(isr);
    		String thisLine = "";
    		String sFileName = "";
    		String sField = "";
    		
    		while ((thisLine = br.readLine()) != null)
    		{
            	// Checked before charAt(0) so an empty line cannot throw. Lines starting with '#'
            	// are comments.
            	if (thisLine.trim().length() <= 0) continue;
    			if(thisLine.charAt(0) == '#') continue;

				// Splits at the first '=' only, so "a=b=c" stores key "a" with value "b=c".
				int nFind = thisLine.indexOf('=', 0);

				if(nFind < 0) continue;

				sFileName = thisLine.substring(0, nFind);
				sField = thisLine.substring(nFind+1);

				// A later line with the same key overwrites the earlier one.
				m_mapCodeList.put(sFileName, sField);
    		}         
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    /**
     * MarketList.dat 파일 읽기
     */
    public static void loadMarketList() {
    	FileIOUtil utilIO = FileIOUtil.getInstance(m_oContext);
    	InputStream is = utilIO.getInputStreamFromAsset("resource/MarketList.dat");

		if(is == null) {
			TRACE.e(1, "MarketList", "MarketList.dat is null");
			return;
		}

    	try {
    		InputStreamReader isr = new InputStreamReader(is, "euc-kr");
    		BufferedReader br = new BufferedReader(isr);
    		String thisLine = "";
    		String sFileGubun = "";
    		String sField = "";
			String[] lineInfo;

    		while ((thisLine = br.readLine()) != null)
    		{
            	if (thisLine.trim().length() <= 0) continue;
    			if(thisLine.charAt(0) == '#') continue;

				// The value is the text between the first and second '=', so "a=b=c" stores "b".
				// This differs from loadCodeList.
				lineInfo = thisLine.split("=");
				if(lineInfo.length < 2) continue;
				sField = lineInfo[0];
				sFileGubun = lineInfo[1];

        		m_mapMarketList.put(sField, sFileGubun);
        	}         
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 시장구분에 따른 6자리 종목코드 반환(실제로는 6자리 종목코드 존재하지 않아 전체 종목코드 반환)
	 * @param sCode		종목코드
	 * @param cMarket	시장구분
	 * @return 실제로는 6자리 종목코드 존재하지 않아 전체 종목코드 반환
	 */
    public static String getShortCode(String sCode, char cMarket) {

    	// cMarket is not used. The code is returned unchanged.
    	return sCode;
    }

	/**
	 * 시장구분에 따른 전체 종목코드 반환(전달된 종목코드 그대로 반환)
	 * @param sCode		종목코드
	 * @param cMarket	시장구분
	 * @return 전달된 종목코드
	 */
    public static String getFullCode(String sCode, char cMarket) {

		// cMarket is not used. The code is returned unchanged.
		return sCode;
	}

	/**
	 * 종목코드에 따른 일자 맵 플래그 키값 반환
	 * @param itemcode	종목코드
	 * @return 일자 맵 플래그 키값
	 */
	public static String getItemLinkType(String itemcode) {

		IStructItemCode itemInfo = getCodeItem(itemcode);
		if(itemInfo == null) return "";

		return getItemLinkType(itemInfo.getMarketType());
	}

	/**
	 * 시장구분에 따른 일자 맵 플래그 키값 반환
	 * @param chType	시장구분
	 * @return 일자 맵 플래그 키값
	 */	
	public static String getItemLinkType(char chType) {

		String sLinkKey = "";
		switch (chType) {
		case MK_KOSPI: // KOSPI code
			sLinkKey = "&ITEM_KOSPI";
			break;
		case MK_KOSDAQ: // KOSDAQ code
			sLinkKey = "&ITEM_KOSDAQ";
			break;
		default :
			// An unknown type shows an alert and returns an empty key.
			Util.showAlert(Util.getMainActivity(), "ItemMaster", "getItemLinkType case error!!");
			break;
		}
		return sLinkKey;
	}
}
