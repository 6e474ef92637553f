package com.elrivia.corelib.net;

import com.mvigs.engine.baseintrf.ITranDataLink;
import com.mvigs.engine.net.data.MessageDataInfo;
import com.mvigs.engine.net.data.RequestTranData;
import com.mvigs.engine.net.data.RequestTranInfo;
import com.elrivia.corelib.baseintrf.BaseActivity;
import com.elrivia.corelib.net.session.NetSessionStandAlone;
import com.elrivia.corelib.net.util.DataBuilder;
import com.elrivia.corelib.shared.LinkData;
import com.elrivia.corelib.update.DownloadFileItem;
import com.elrivia.corelib.update.UpdateProcessor;
import com.elrivia.corelib.update.UpdateUtil;
import com.elrivia.corelib.util.ConfigUtil;
import com.elrivia.corelib.util.SystemUtil;
import com.elrivia.corelib.util.TRACE;

/**
 * 파일 업데이트 요청 처리
 */
public class UpdateTranProc implements ITranDataLink
{
	/** 액티비티 */
	private BaseActivity	m_actMain = null;
	/** 업데이트 처리 */
	private UpdateProcessor	m_procUpdate = null;

	/**
	 * -1 means no request is pending. A failed requestData call also leaves a negative value here.
	 */
	private int				m_nTranIdGetAppVersion = -1;			// 앱 버전 조회용
	private int				m_nTranIdGetMainCrcVersion = -1;		// 메인 디렉토리 CRC파일 버전 정보 요청
	private int				m_nTranIdGetMasterCrcVersion = -1;	// 마스터 디렉토리 CRC 파일 버전 정보 요청
	private int				m_nTranIdGetScreenCrcVersion = -1;	// 화면 디렉토리 CRC 파일 버전 정보 요청
		private int				m_nTranIdGetResourceCrcVersion = -1;	// 리소스 디렉토리 CRC 파일 버전 정보 요청
		private int				m_nTranIdGetThemeCrcVersion = -1;	// 테마 디렉토리 CRC 파일 버전 정보 요청
		private int				m_nTranIdGetHtmlCrcVersion = -1;		// html 디렉토리 CRC 파일 버전 정보 요청
		private int				m_nTranIdGetSoundCrcVersion = -1;	// 음성 디렉토리 CRC 파일 버전 정보 요청

	private int				m_nTranIdGetMasterCrc = -1;			// 마스터 CRC파일 다운로드
	private int				m_nTranIdGetMainCrc = -1;			// 메인 CRC파일 다운로드
	private int				m_nTranIdGetScreenCrc = -1;			// 화면 CRC파일 다운로드
	private int				m_nTranIdGetResourceCrc = -1;		// 리소스 CRC파일 다운로드
	private int				m_nTranIdGetThemeCrc = -1;			// 테마 CRC파일 다운로드
	private int				m_nTranIdGetSoundCrc = -1;			// 음성 CRC파일 다운로드
	private int				m_nTranIdGetHtmlCrc = -1;			// html CRC파일 다운로드

	private int				m_nTranIdDownloadFile = -1;			// 개별 파일 다운로드

	private static final String TR_GET_APP_VERSION		= "";
	private static final String TR_GET_CRC_VERSION		= "c0002";
	private static final String TR_GET_FILE_MASTER		= "c0003";
	private static final String TR_GET_FILE_NORMAL		= "c0003";

	private String			m_strMainVersion			= "";	// CRC 버전 정보
	private String			m_strMasterVersion			= "";	// 마스터 정보 버전


	/**
	 * 업데이트 처리 초기화
	 *
	 * @param actMain
	 *            액티비티
	 * @param procUpdate
	 *            업데이트 처리
	 */
	public void initTranProc(BaseActivity actMain, UpdateProcessor procUpdate)
	{
		// This must run before any reply arrives, because every result handler calls m_procUpdate.
		m_actMain = actMain;
		m_procUpdate = procUpdate;

		m_nTranIdGetAppVersion = -1;
		m_nTranIdGetMainCrcVersion = -1;
		m_nTranIdGetMasterCrcVersion = -1;
		m_nTranIdGetMasterCrc = -1;
		m_nTranIdGetMainCrc = -1;
		m_nTranIdGetScreenCrc = -1;
		m_nTranIdGetResourceCrc = -1;
		m_nTranIdGetThemeCrc = -1;
		m_nTranIdGetSoundCrc = -1;
		m_nTranIdGetHtmlCrc = -1;
	}

	/**
	 * 자원 해제
	 */
	public void releaseTranProc()
	{
	}

	// ----------------------------------------------------------------------------
	// 어플리케이션 버전 정보 조회

	/**
	 * 어플리케이션 버전 정보를 요청한다.
	 *
	 * @return 성공시에는 true
	 */
	public boolean requestAppVersionInfo()
	{
		// The fields add up to the buffer size: 10 + 10 + 20 + 1 (0x20, an ASCII space) + 20 + 6 =
		// 67 bytes.
		DataBuilder buildReqData = new DataBuilder(67);
		buildReqData.setStringNE("Android", 10);
		buildReqData.setStringNE(SystemUtil.ms_strOsVersion, 10);
		buildReqData.setStringNE(SystemUtil.ms_strDeviceModel, 20);
		buildReqData.setByte((byte)0x20);
		buildReqData.setStringNE("MTS", 20);
		buildReqData.setStringNE(SystemUtil.getAppVersion2(), 6);
		byte[] szReqData = buildReqData.getBuffer();

		RequestTranInfo infoReq = new RequestTranInfo();
		infoReq.setTranDataLink(this);
		infoReq.setApPos((byte)0x32);
		infoReq.setTrCode(TR_GET_APP_VERSION);
		infoReq.setReqData(szReqData);
		// A negative id from requestData means the request was not sent, and the method then
		// returns false.
		m_nTranIdGetAppVersion = NetSessionStandAlone.requestData(infoReq);
		return (m_nTranIdGetAppVersion >= 0) ? true : false;
	}

	/**
	 * 어플리케이션 버전 정보 결과 처리
	 *
	 * @param szRecvData
	 *            수신 데이터(null이면 오류 발생)
	 * @param nRecvLength
	 *            데이터 길이
	 * @param strError
	 *            오류 메시지
	 */
	private void processAppVersionInfo(byte[] szRecvData, int nRecvLength, String strError)
	{
		if (szRecvData == null || nRecvLength <= 0)
		{
			m_procUpdate.procCancelUpdate("App버전 정보 조회 오류 (" + strError + ")");
			return;
		}

		// The reply layout is 6-byte version, 1-byte upgrade type, 200-byte message and 200-byte
		// URL, 407 bytes in all.
		DataBuilder buildRspData = new DataBuilder(szRecvData, nRecvLength);
		String strAppVersion = buildRspData.getStringNE(6).trim();
		byte bUpgradeType = buildRspData.getByte();
		String strUpgradeMsg = buildRspData.getStringNE(200).trim();
		// The server separates message lines with '|'.
		strUpgradeMsg = strUpgradeMsg.replace("|", "\n");
		String strUpgradeUrl = buildRspData.getStringNE(200).trim();

		TRACE.d("업데이트", "버전 [" + strAppVersion + "] 강제업글여부[" + bUpgradeType + "] 업그레이드메시지[" + strUpgradeMsg + "] 업그레이드 웹주소[" + strUpgradeUrl + "]");
		// 서버 버전이 있으면 현재 버전과 비교한다
		if (strAppVersion.length() > 0)
		{
			// Versions are compared as integers. For example, current "010203" is 10203 and server
			// "010300" is 10300, so the server's upgrade type is kept. A non-numeric string from
			// either side throws NumberFormatException here.
			int nVersionCurrent = Integer.parseInt(SystemUtil.getAppVersion2());
			int nVersionNew = Integer.parseInt(strAppVersion);
			// The upgrade decision is overridden to '0' only when the installed build is the same
			// or newer. Otherwise the server byte passes through unchanged.
			if (nVersionCurrent >= nVersionNew)
				bUpgradeType = '0';		// 현재 버전이 높거나 같으면 강제 업데이트 안함
		}

		m_procUpdate.procCheckAppVersion(bUpgradeType, strUpgradeMsg, strUpgradeUrl);
	}


	// ----------------------------------------------------------------------------
	// CRC 버전 정보 조회

	/**
	 * MAIN CRC 파일의 버전정보 요청
	 *
	 * @return 성공시에는 true
	 */
	public boolean requestCRCVersionInfo()
	{
		DataBuilder buildReqData = new DataBuilder(50);
		buildReqData.setStringNE("/smart/fphone/main.crc", 50);
		byte[] szReqData = buildReqData.getBuffer();

		RequestTranInfo infoReq = new RequestTranInfo();
		infoReq.setTranDataLink(this);
		infoReq.setTrCode(TR_GET_CRC_VERSION);
		infoReq.setReqData(szReqData);
		m_nTranIdGetMainCrcVersion = NetSessionStandAlone.requestData(infoReq);
		return (m_nTranIdGetMainCrcVersion >= 0) ? true : false;
	}

	/**
	 * MASTER CRC 파일의 버전정보 요청
	 *
	 * @return 성공시에는 true
	 */
	public boolean requestMasterCRCVersionInfo()
	{
		DataBuilder buildReqData = new DataBuilder(50);
		buildReqData.setStringNE("/smart/master/master.crc", 50);
		byte[] szReqData = buildReqData.getBuffer();

		RequestTranInfo infoReq = new RequestTranInfo();
		infoReq.setTranDataLink(this);
		infoReq.setTrCode(TR_GET_CRC_VERSION);
		infoReq.setReqData(szReqData);
		m_nTranIdGetMasterCrcVersion = NetSessionStandAlone.requestData(infoReq);
		return (m_nTranIdGetMasterCrcVersion >= 0) ? true : false;
	}

	/**
	 * crc 파일 버전 요청 결과 처리
	 *
	 * @param szRecvData
	 *            수신 데이터(null이면 오류)
	 * @param nRecvLength
	 *            수신 데이터 길이
	 * @param strError
	 *            오류 메시지
	 * @param isMainVersion
	 *            메인 버전 유무
	 */
	private void processCRCVersionInfo(byte[] szRecvData, int nRecvLength, String strError, boolean isMainVersion)
	{
		if (szRecvData != null && nRecvLength > 0)
		{
			DataBuilder buildRspData = new DataBuilder(szRecvData, nRecvLength);

			if (isMainVersion)	// main crc
			{
				m_strMainVersion = buildRspData.getStringNE(12).trim();
				// Main and master versions are fetched in sequence: the main reply triggers the
				// master request, and only the master reply goes on to the version check.
				requestMasterCRCVersionInfo();
			}
			else	// master crc
			{
				m_strMasterVersion = buildRspData.getStringNE(12).trim();

				// 마스터 정보 처리 ----------------------------------------------------------
				// LinkData에 MASTER버전 세팅
				LinkData.setData("MASTER_INFO", m_strMasterVersion);

				// ConfigData에 MAIN버전 정보 세팅
				ConfigUtil.setString("MASTER_INFO", m_strMainVersion);


				// The comparison needs both versions. An empty version from either reply ends the
				// chain here with no cancel and no further callback to the update processor.
				if (m_strMainVersion.equals("") || m_strMasterVersion.equals(""))
					return;
				m_procUpdate.procCheckMainCrcVersion(m_strMasterVersion, m_strMainVersion);
			}
		}
		else
			// 프로세스 취소
			m_procUpdate.procCancelUpdate("버전 정보 조회 오류 (" + strError + ")");
	}

	/**
	 * 화면, 리소스, 음성 등의 crc파일 요청 결과
	 *
	 * @param nStep
	 *            현재 진행 단계
	 * @param szRecvData
	 *            수신 데이터(null이면 오류)
	 * @param nRecvLength
	 *            수신 데이터 길이
	 * @param strError
	 *            오류 메시지
	 */
	private void processCRCVersionInfoEtc(int nStep, byte[] szRecvData, int nRecvLength, String strError)
	{
		if (szRecvData != null && nRecvLength > 0)
		{
			DataBuilder buildRspData = new DataBuilder(szRecvData, nRecvLength);
			String strVersion = buildRspData.getStringNE(12).trim();

			m_procUpdate.procCheckCrcVersion(nStep, strVersion);
		}
		else
			// 프로세스 취소
			m_procUpdate.procCancelUpdate("버전 정보 조회 오류 (" + strError + ")");
	}


	// ----------------------------------------------------------------------------
	// 실제 파일 리스트를 조회
	/**
	 * CRC 파일 버전 정보 요청 (메인, 화면, html등의 crc 조회)
	 *
	 * @return 성공시에는 true
	 */
	public boolean requestCRCListInfo(int nFileIndex)
	{
		String strFileName = UpdateUtil.getCRCFileName(nFileIndex);
		if (strFileName.equals(""))
			return false;

		DataBuilder buildReqData = new DataBuilder(50);
		String strFilePath = "/smart/fphone/" + strFileName;
		// Index 2 is the only file taken from the master directory; all others come from the main
		// phone directory.
		if (nFileIndex == 2)
			strFilePath = "/smart/master/" + strFileName;
		buildReqData.setStringNE(strFilePath, 50);
		byte[] szReqData = buildReqData.getBuffer();

		RequestTranInfo infoReq = new RequestTranInfo();
		infoReq.setTranDataLink(this);
		infoReq.setTrCode(TR_GET_CRC_VERSION);
		infoReq.setReqData(szReqData);
		int nReqId = NetSessionStandAlone.requestData(infoReq);
		if (nReqId < 0)
			return false;

		TRACE.d("업데이트", "[버전] CRC 파일 요청(" + nFileIndex + ") " + strFilePath);
		// Only the ids of the indexes listed below are stored. Any other index returns false even
		// though the request was already sent.
		switch (nFileIndex)
		{
			case 1:		// 메인 crc 파일
				m_nTranIdGetMainCrcVersion = nReqId;
				break;
			case 3:		// 화면 crc 파일
				m_nTranIdGetScreenCrcVersion = nReqId;
				break;
			case 4:		// 리소스 crc 파일
				m_nTranIdGetResourceCrcVersion = nReqId;
				break;
			case 5:		// 테마 crc 파일
				m_nTranIdGetThemeCrcVersion = nReqId;
				break;
			case 6:		// 음성 crc 파일
				m_nTranIdGetSoundCrcVersion = nReqId;
				break;
			case 7:		// html crc 파일
				m_nTranIdGetHtmlCrcVersion = nReqId;
				break;
			default:
				return false;
		}
		return true;
	}

	/**
	 * CRC 파일 다운로드
	 *
	 * @return 성공시에는 true
	 */
	public boolean requestCRCListFile(int nFileIndex)
	{
		String strFileName = UpdateUtil.getCRCFileName(nFileIndex);
		if (strFileName.equals(""))
			return false;

		DataBuilder buildReqData = new DataBuilder(100);
		String strFilePath = "/smart/fphone/" + strFileName;
		if (nFileIndex == 2)
			strFilePath = "/smart/master/" + strFileName;
		// File download requests use a 100-byte path field, while version requests use 50 bytes.
		buildReqData.setStringNE(strFilePath, 100);
		byte[] szReqData = buildReqData.getBuffer();

		RequestTranInfo infoReq = new RequestTranInfo();
		infoReq.setTranDataLink(this);
		infoReq.setTrCode(TR_GET_FILE_MASTER);
		infoReq.setReqData(szReqData);
		int nReqId = NetSessionStandAlone.requestData(infoReq);
		if (nReqId < 0)
			return false;

		TRACE.d("업데이트", "[파일] CRC 파일 요청(" + nFileIndex + ") " + strFilePath);
		// Each index has its own id field, so downloads of different CRC files can be pending at
		// the same time. A repeated request for the same index replaces the stored id.
		switch (nFileIndex)
		{
			case 1:		// 메인 crc 파일
				m_nTranIdGetMainCrc = nReqId;
				break;
			case 2:		// 마스터 crc 파일
				m_nTranIdGetMasterCrc = nReqId;
				break;
			case 3:		// 화면 crc 파일
				m_nTranIdGetScreenCrc = nReqId;
				break;
			case 4:		// 리소스 crc 파일
				m_nTranIdGetResourceCrc = nReqId;
				break;
			case 5:		// 테마 crc 파일
				m_nTranIdGetThemeCrc = nReqId;
				break;
			case 6:		// 음성 crc 파일
				m_nTranIdGetSoundCrc = nReqId;
				break;
			case 7:		// html crc 파일
				m_nTranIdGetHtmlCrc = nReqId;
				break;
			default:
				return false;
		}
		return true;
	}

	/**
	 * CRC 리스트 파일 다운로드 결과 처리
	 *
	 * @param nFileIndex
	 *            파일 인덱스
	 * @param szRecvData
	 *            수신 데이터(null이면 오류)
	 * @param nRecvLength
	 *            수신 데이터 길이
	 * @param strError
	 *            오류 메시지
	 */
	private void processCRCListFile(int nFileIndex, byte[] szRecvData, int nRecvLength, String strError)
	{
		// 오류 체크
		if (szRecvData == null || nRecvLength <= 0 || szRecvData[0] == '0')
		{
			TRACE.d("업데이트", "파일[" + UpdateUtil.getCRCFileName(nFileIndex) + "]" + strError);

			// 처리가 끝났으면 프로세스 호출
			m_procUpdate.setFailed(true);
			m_procUpdate.procCRCListFile(nFileIndex, null, 0);
			return;
		}

		TRACE.d("업데이트", "CRC 파일 다운로드 응답  수신됨:" + nFileIndex);
		// The full array length is passed on, not nRecvLength.
		m_procUpdate.procCRCListFile(nFileIndex, szRecvData, szRecvData.length);
	}


	// ----------------------------------------------------------------------------
	// 개별 파일 다운로드
	/**
	 * 마스터 파일 다운로드
	 *
	 * @param itemFile
	 *            다운로드할 파일 아이템
	 * @return 성공시에는 true
	 */
	public boolean requestMasterFile(DownloadFileItem itemFile)
	{
		// Only the first 100 of the 160 bytes are filled with the path.
		DataBuilder buildReqData = new DataBuilder(160);
		buildReqData.setStringNE(itemFile.m_strServerPath, 100);
		byte[] szReqData = buildReqData.getBuffer();

		RequestTranInfo infoReq = new RequestTranInfo();
		infoReq.setTranDataLink(this);
		// Master and normal file downloads share the same TR code. The requests differ only in
		// buffer size.
		infoReq.setTrCode(TR_GET_FILE_MASTER);
		infoReq.setReqData(szReqData);
		// Master and normal downloads share one id field, so only the most recent download request
		// gets its reply handled.
		m_nTranIdDownloadFile = NetSessionStandAlone.requestData(infoReq);

		TRACE.d("업데이트", "마스터 파일 다운로드 요청 : " + itemFile.m_strServerPath + "  field:" + itemFile.m_strField);

		if (m_nTranIdDownloadFile < 0)
			return false;
		return true;
	}

	/**
	 * 업데이트 파일 다운로드
	 *
	 * @param itemFile
	 *            다운로드할 파일 아이템
	 * @return 성공시에는 true
	 */
	public boolean requestUpdateFile(DownloadFileItem itemFile)
	{
		DataBuilder buildReqData = new DataBuilder(100);
		buildReqData.setStringNE(itemFile.m_strServerPath, 100);
		byte[] szReqData = buildReqData.getBuffer();

		RequestTranInfo infoReq = new RequestTranInfo();
		infoReq.setTranDataLink(this);
		infoReq.setTrCode(TR_GET_FILE_NORMAL);
		infoReq.setReqData(szReqData);
		m_nTranIdDownloadFile = NetSessionStandAlone.requestData(infoReq);

		TRACE.d("업데이트", "일반 파일 다운로드 요청 : " + itemFile.m_strServerPath);

		if (m_nTranIdDownloadFile < 0)
			return false;
		return true;
	}

	/**
	 * 업데이트 파일 다운로드 결과 처리
	 *
	 * @param szRecvData
	 *            수신 데이터(null이면 오류)
	 * @param nRecvLength
	 *            데이터 길이
	 * @param strError
	 *            오류 메시지
	 */
	private void processUpdateFile(byte[] szRecvData, int nRecvLength, String strError)
	{
		// 오류 체크
		if (szRecvData == null || nRecvLength <= 0 || szRecvData[0] == '0')
		{
			// 처리가 끝났으면 프로세스 호출
			m_procUpdate.setFailed(true);
			m_procUpdate.procFileDownload(null, 0);
			return;
		}

		try
		{
			// Only NumberFormatException from the processor is caught. The failed flag is not set
			// in that case.
			m_procUpdate.procFileDownload(szRecvData, nRecvLength);
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * A CRC list or file request that ended without data (timeout, system error or warning) is
	 * handled as a failed reply and its id is cleared, so a reply that follows is ignored.
	 */
	private void processFailedRequest(int nRqID, String strError)
	{
		int nFileIndex = 0;
		if (nRqID < 0)
			return;
		if (nRqID == m_nTranIdGetMainCrc)		{ m_nTranIdGetMainCrc = -1;		nFileIndex = 1; }
		else if (nRqID == m_nTranIdGetMasterCrc)	{ m_nTranIdGetMasterCrc = -1;	nFileIndex = 2; }
		else if (nRqID == m_nTranIdGetScreenCrc)	{ m_nTranIdGetScreenCrc = -1;	nFileIndex = 3; }
		else if (nRqID == m_nTranIdGetResourceCrc)	{ m_nTranIdGetResourceCrc = -1;	nFileIndex = 4; }
		else if (nRqID == m_nTranIdGetThemeCrc)		{ m_nTranIdGetThemeCrc = -1;	nFileIndex = 5; }
		else if (nRqID == m_nTranIdGetSoundCrc)		{ m_nTranIdGetSoundCrc = -1;	nFileIndex = 6; }
		else if (nRqID == m_nTranIdGetHtmlCrc)		{ m_nTranIdGetHtmlCrc = -1;		nFileIndex = 7; }
		else if (nRqID == m_nTranIdDownloadFile)
		{
			m_nTranIdDownloadFile = -1;
			processUpdateFile(null, 0, strError);
		}
		if (nFileIndex > 0)
			processCRCListFile(nFileIndex, null, 0, strError);
	}

	// ----------------------------------------------------------------------------
	// ITranDataLink 인터페이스 멤버
	@Override
	public void onMessageData(MessageDataInfo infoData)
	{
		// 사용하지 않음
	}

	@Override
	public void onReleaseData(int nRqID)
	{
		// 초기화
		if (nRqID == m_nTranIdGetAppVersion)
			m_nTranIdGetAppVersion = -1;
		else if (nRqID == m_nTranIdGetMainCrcVersion)
			m_nTranIdGetMainCrcVersion = -1;
		else if (nRqID == m_nTranIdGetMasterCrcVersion)
			m_nTranIdGetMasterCrcVersion = -1;
		else if (nRqID == m_nTranIdGetMasterCrc)
			m_nTranIdGetMasterCrc = -1;
		else if (nRqID == m_nTranIdGetScreenCrc)
			m_nTranIdGetScreenCrc = -1;
		else if (nRqID == m_nTranIdGetMainCrc)
			m_nTranIdGetMainCrc = -1;
	}

	@Override
	public void onRequestData(RequestTranData infoData)
	{
		// 수신 데이터는 nRqID로 어떤 요청에 대한 응답인지 구분해서 처리한다.
		// 요청한 적이 없는 응답은 처리하지 않는다.
		int nRqID = infoData.getRqID();

		// The first field that matches wins, and each id is set back to -1 before processing, so a
		// repeated reply with the same id is dropped. Replies matching no pending id are still
		// cleared below.
		if (nRqID == m_nTranIdGetAppVersion)
		{
			m_nTranIdGetAppVersion = -1;
			processAppVersionInfo(infoData.getData(), infoData.getDataLength(), "");
		}
		else if (nRqID == m_nTranIdGetMainCrcVersion)
		{
			// 메인 crc 파일 정보 조회 결과
			m_nTranIdGetMainCrcVersion = -1;
			processCRCVersionInfo(infoData.getData(), infoData.getDataLength(), "", true);
		}
		else if (nRqID == m_nTranIdGetMasterCrcVersion)
		{
			// 마스터 crc 파일 정보 조회 결과
			m_nTranIdGetMasterCrcVersion = -1;
			processCRCVersionInfo(infoData.getData(), infoData.getDataLength(), "", false);
		}


		/* ----------------------------------------------------------------------------- */
		// 스크린, 리소스, 테마, 음성 등의 crc 파일 버전 조회
		else if (nRqID == m_nTranIdGetScreenCrcVersion)
		{
			m_nTranIdGetScreenCrcVersion = -1;
			processCRCVersionInfoEtc(3, infoData.getData(), infoData.getDataLength(), "");
		}
		else if (nRqID == m_nTranIdGetResourceCrcVersion)
		{
			m_nTranIdGetResourceCrcVersion = -1;
			processCRCVersionInfoEtc(4, infoData.getData(), infoData.getDataLength(), "");
		}
		else if (nRqID == m_nTranIdGetThemeCrcVersion)
		{
			m_nTranIdGetThemeCrcVersion = -1;
			processCRCVersionInfoEtc(5, infoData.getData(), infoData.getDataLength(), "");
		}
		else if (nRqID == m_nTranIdGetHtmlCrcVersion)
		{
			m_nTranIdGetHtmlCrcVersion = -1;
			processCRCVersionInfoEtc(7, infoData.getData(), infoData.getDataLength(), "");
		}
		else if( nRqID == m_nTranIdGetSoundCrcVersion)
		{
			m_nTranIdGetSoundCrcVersion = -1;
			processCRCVersionInfoEtc(6, infoData.getData(), infoData.getDataLength(), "");
		}

		else if (nRqID == m_nTranIdGetScreenCrc)
		{
			// CRC 리스트 파일 다운로드 결과 파일
			m_nTranIdGetScreenCrc = -1;
			processCRCListFile(3, infoData.getData(), infoData.getDataLength(), "");
		}
		else if (nRqID == m_nTranIdGetResourceCrc)
		{
			// CRC 리스트 파일 다운로드 결과 파일
			m_nTranIdGetResourceCrc = -1;
			processCRCListFile(4, infoData.getData(), infoData.getDataLength(), "");
		}
		else if (nRqID == m_nTranIdGetHtmlCrc)
		{
			// CRC 리스트 파일 다운로드 결과 파일
			m_nTranIdGetHtmlCrc = -1;
			processCRCListFile(7, infoData.getData(), infoData.getDataLength(), "");
		}
		else if (nRqID == m_nTranIdGetThemeCrc)
		{
			// CRC 리스트 파일 다운로드 결과 파일
			m_nTranIdGetThemeCrc = -1;
			processCRCListFile(5, infoData.getData(), infoData.getDataLength(), "");
		}
		else if (nRqID == m_nTranIdGetSoundCrc)
		{
			m_nTranIdGetSoundCrc = -1;
			processCRCListFile(6, infoData.getData(), infoData.getDataLength(), "");
		}
		else if (nRqID == m_nTranIdGetMainCrc)
		{
			// CRC 리스트 파일 다운로드 결과 파일
			m_nTranIdGetMainCrc = -1;
			processCRCListFile(1, infoData.getData(), infoData.getDataLength(), "");
		}
		else if (nRqID == m_nTranIdGetMasterCrc)
		{
			// CRC 리스트 파일 다운로드 결과 파일
			m_nTranIdGetMasterCrc = -1;
			processCRCListFile(2, infoData.getData(), infoData.getDataLength(), "");
		}
		else if (nRqID == m_nTranIdDownloadFile)
		{
			// 개별파일 다운로드 결과 파일
			m_nTranIdDownloadFile = -1;
			processUpdateFile(infoData.getData(), infoData.getDataLength(), "");
		}

		// Received data is cleared after every reply, including replies that match no pending
		// request.
		infoData.clearData();
	}

	@Override
	public void onRequestTimeout(int nRqID)
	{
		// 서버 타임아웃 발생
		String strError = "타임아웃";

		// A CRC list or file download that times out fails like an empty reply, so the queue moves on.
		if (nRqID == m_nTranIdGetAppVersion)
			processAppVersionInfo(null, 0, strError);
		else if (nRqID == m_nTranIdGetMainCrcVersion)
			processCRCVersionInfo(null, 0, strError, true);
		else if (nRqID == m_nTranIdGetMasterCrcVersion)
			processCRCVersionInfo(null, 0, strError, false);
		else
			processFailedRequest(nRqID, strError);
	}

	@Override
	public void onSystemError(MessageDataInfo infoData)
	{
		// 시스템 오류
		int nRqID = infoData.getRqID();
		String strError = "시스템 오류 : " + infoData.getMessage();

		if (nRqID == m_nTranIdGetAppVersion)
			processAppVersionInfo(null, 0, strError);
		else if (nRqID == m_nTranIdGetMainCrcVersion)
			processCRCVersionInfo(null, 0, strError, true);
		else if (nRqID == m_nTranIdGetMasterCrcVersion)
			processCRCVersionInfo(null, 0, strError, false);
		else
			processFailedRequest(nRqID, strError);

		// The request is released after the error is handled, whichever request it belonged to.
		NetSessionStandAlone.releaseRequest(nRqID);
	}

	@Override
	public void onSystemWarning(MessageDataInfo infoData)
	{
		// 시스템 워닝 발생
		int nRqID = infoData.getRqID();
		String strError = "시스템 오류 : " + infoData.getMessage();

		// A warning is handled like a system error: version lookups cancel the update.
		if (nRqID == m_nTranIdGetAppVersion)
			processAppVersionInfo(null, 0, strError);
		else if (nRqID == m_nTranIdGetMainCrcVersion)
			processCRCVersionInfo(null, 0, strError, true);
		else if (nRqID == m_nTranIdGetMasterCrcVersion)
			processCRCVersionInfo(null, 0, strError, false);
		else
			processFailedRequest(nRqID, strError);

		NetSessionStandAlone.releaseRequest(nRqID);
	}
}
