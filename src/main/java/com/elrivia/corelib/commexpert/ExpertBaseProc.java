/*
 * Builds request payloads for a query and spreads responses back into per-block buffers. A query
 * name is resolved through a mapping file to a layout file, which is loaded into m_oTranInfo.
 * SetBlockInfo then makes one MVBlockDataProc per layout block and files each into the input or
 * output list. RequestData or RequestNextData fills the input blocks from m_BlockInputList and
 * encodes them as tabbed, string-FID, struct-FID or fixed-struct bytes in m_oInfoReq. The process*
 * methods later parse the reply into the output blocks and record the continuation flag and key
 * that a following RequestNextData sends back. m_oInfoReq must be set before any request is
 * prepared, since it is used without null checks.
 */
package com.elrivia.corelib.commexpert;

import android.content.Context;

import com.mvigs.engine.data.BlockInfo;
import com.mvigs.engine.data.FieldInfo;
import com.mvigs.engine.data.IOLayout;
import com.mvigs.engine.data.MVBlockDataProc;
import com.mvigs.engine.data.TranInfo;
import com.mvigs.engine.net.data.ReqExchangeItem;
import com.mvigs.engine.net.data.RequestRealData;
import com.mvigs.engine.net.data.RequestTranData;
import com.mvigs.engine.net.data.RequestTranInfo;
import com.mvigs.engine.util.MVFileIO;
import com.mvigs.engine.util.MVUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Callers stage input rows in m_BlockInputList, call RequestData, and read results through the
 * output block list and GetValidCount once a process* method has parsed a reply.
 */
public class ExpertBaseProc {
    
    /**
     * Passed to every TranInfo this class creates; it is only read here.
     */
    protected IOLayout m_ioLayout = null;
    protected TranInfo m_oTranInfo = null;
    protected List<MVBlockDataProc> m_blockDPList = null;           // 블럭정보 리스트 (입+출력 전체)
    protected List<MVBlockDataProc> m_InblockDPList = null;         // 입력 전용 블락정보 리스트
    protected List<MVBlockDataProc> m_OutblockDPList = null;        // 출력 전용 블락정보 리스트
    protected Map<String, MVBlockDataProc> m_blockDPMap = null;     // 블럭 전용 맵
    protected RequestTranInfo m_oInfoReq = null;
    /**
     * Static, so all instances share one Context and each constructor replaces the previous one.
     */
    protected static Context m_oContext = null;
    
    /**
     * Continuation key and flag taken from the last response and copied into the next-page
     * request.
     */
    public String m_strContKey = "";
    public byte m_ucContFlag = 0;
    /**
     * Set by the response parsers and checked first by RequestNextData, which refuses to build a
     * request while it is false.
     */
    public boolean m_isMoreNextData = false;
    /**
     * Tells the FID encoders whether to write the stored continuation flag and key or a zero flag
     * and empty key.
     */
    public boolean m_isNextRequest = false;

    public static final boolean USE_OCCURS_SIZE = true;        // 패킷 전송시 OCCURS 크기 포함 여부 (ex:0003) OK
    public static final int     OCCURS_PK_SIZE = 4;            // 패킷 전송시 OCCURS PK 길이
    public static final boolean USE_PROCESS_MSG = true;        // 응답 수신시 메세지 처리 기능 사용여부 OK
    public static final boolean USE_PROCESS_RELEASE = true;    // 실시간 해제 사용여부 OK
    public static final boolean USE_NEXTFLAG_IN_HEADER = true; // 헤더설정시 NEXT플래그값 입력 여부 (ex:인증번호 입력시 1/ NEXT요청시 2) OK

    /**
     * Response parsing stores 2 for continuation flag 1, 1 for flag 2 and 0 otherwise; the value 1
     * lets a response whose request id matches m_nRqId keep m_isMoreNextData set.
     */
    byte m_szContYn = '0';
    /**
     * Copied into the request header by setTranInfo.
     */
    private int m_NoAck = 1;
    protected String m_strTrCode = "";
    /**
     * Compared with the request id of each response when deciding whether more data follows.
     */
    protected int m_nRqId = -1;
    /**
     * Names the layout loaded by RequestReal, kept apart from m_strTrCode, which names the layout
     * loaded for ordinary requests.
     */
    protected String m_strBc_Code = "";
    protected String m_strRealCode = "";
    protected boolean m_bShowTRLog = false;
    
    /**
     * Key i holds the rows for the i-th entry of m_InblockDPList. SetInblockData reads keys 0 to
     * size-1, so the keys must be contiguous from 0.
     */
    protected Map<Integer, ExpertQryInputData> m_BlockInputList = new HashMap<Integer, ExpertQryInputData>();	

    /**
     * Starts with empty block lists and a TranInfo with no query loaded. The request header is not
     * filled until a request loads a layout.
     */
    public ExpertBaseProc(Context oContext )
    {
        m_oContext = oContext;
        m_oTranInfo = new TranInfo(m_ioLayout);
        m_blockDPList = new ArrayList<MVBlockDataProc>();
        m_InblockDPList = new ArrayList<MVBlockDataProc>();
        m_OutblockDPList = new ArrayList<MVBlockDataProc>();
        m_blockDPMap = new HashMap<String, MVBlockDataProc>();
    }
    
    /**
     * Releases every block processor and drops all lists. Afterwards RequestData and
     * RequestNextData return -1 because m_oTranInfo is null.
     */
    public void ClearInstance()
    {
        if (m_oTranInfo != null)
        {
            m_oTranInfo = null;
        }
        if (m_blockDPList != null)
        {
        	// The input and output lists hold the same objects as m_blockDPList, so closing them
        	// here covers every block once.
        	for( int i=0; i<m_blockDPList.size(); i++ )
        	{
        		m_blockDPList.get(i).close();
        	}
            m_blockDPList.clear();
            m_blockDPList = null;
        }
        if (m_InblockDPList != null)
        {
            m_InblockDPList.clear();
            m_InblockDPList = null;
        }
        if (m_OutblockDPList != null)
        {
            m_OutblockDPList.clear();
            m_OutblockDPList = null;
        }
        if (m_BlockInputList != null)
        {
            m_BlockInputList.clear();
            m_BlockInputList = null;
        }
        if (m_blockDPMap != null)
        {
            m_blockDPMap.clear();
            m_blockDPMap = null;
        }
    }

    /**
     * Returns the live list, not a copy; it is null after ClearInstance.
     */
    public List<MVBlockDataProc> getMVBlockDataProcList()
    {
        return m_blockDPList;
    }

    public List<MVBlockDataProc> getInMVBlockDataProcList()
    {
        return m_InblockDPList;
    }

    public List<MVBlockDataProc> getOutMVBlockDataProcList()
    {
        return m_OutblockDPList;
    }

    /*******************************************************************************
     * 함  수  명 : getTranInfo()
     * 함수 설 명 :
     * @param
     * @return TranInfo 객체변수
     ******************************************************************************/
    public TranInfo getTranInfo()
    {
        return m_oTranInfo;
    }
    
    /** 
     * 요청처리를 수행한다.
     *
     *  @param strTrCode - Transaction Code      
     *  @return 요청성공 시 1, 실패 시 -1
     */
    public int RequestData(String strTrCode)
    {
        if (m_oContext == null)
        {
            return -1;
        }
        // Cleared so the FID encoders write a zero flag and empty key instead of the stored
        // continuation state.
        m_isNextRequest = false;
        if ( m_oTranInfo == null )
        {
            return -1;
        }
        // A new query is loaded only when the code differs. A new TranInfo is built first so the
        // old block layout is discarded before SetBlockInfo rebuilds the lists; the real-time
        // code no longer names the layout then.
        if( !m_strTrCode.equals( strTrCode ) )
        {
        	m_oTranInfo.close();
        	m_oTranInfo = null;
        	m_oTranInfo = new TranInfo( m_ioLayout );
        	m_strBc_Code = "";
        	
        	// The fresh TranInfo stays in place even on failure. Clearing m_strTrCode makes the
        	// next call with the same code try the load again.
        	if( !readQryFromFile( strTrCode ) )
        	{
        	    m_strTrCode = "";
        	    return -1;
        	}

        	m_strTrCode = strTrCode;
        	
            SetBlockInfo();
            setTranInfo(m_oTranInfo);
        }

        // Fails when more input sets are staged than the layout has input blocks.
        if (!SetInblockData())
        {
            return -1;
        }
        
        // Input is encoded before the output blocks are cleared, so results of the previous reply
        // are dropped only once the new request bytes exist.
        byte[] reqData = getInputData();
        clearOutputData();
        
        // 코드 또는 유효 데이터 수 변경시 여기에서 변경하면 됨
        m_oInfoReq.setReqData(reqData);
        // A first request always sends flag 0 with an empty key, whatever the previous reply
        // stored.
        m_oInfoReq.setContFlag((byte) 0);
        m_oInfoReq.setContKey("");
        m_oInfoReq.setEncrypt(true);
        
        return 1;
    }
    
    /**
     * Builds the next-page request for the current query. It returns 1 when prepared, -1 when no
     * more data is flagged, the layout fails to load or there is nothing to send, and -2 if any
     * exception is thrown.
     */
    public int RequestNextData(String strTrCode)
    {
        if (!m_isMoreNextData)
        {
            return -1;
        }
        
        byte[] reqData;
        
        try
        {
        	// Must be set before getInputData so the FID encoders copy the stored flag and key.
        	m_isNextRequest = true;
        	if ( m_oTranInfo == null )
        	{
        		return -1;
        	}
        	// Unlike RequestData, the existing TranInfo is reused, so a different code is read
        	// into the same object.
        	if( !m_strTrCode.equals( strTrCode ) )
        	{
        		if( !readQryFromFile( strTrCode ) )
        		{
        			return -1;
        		}
        		
        		m_strTrCode = strTrCode;
        		
        		SetBlockInfo();
        		setTranInfo(m_oTranInfo);
        	}
        	
        	String strDataMode = m_oTranInfo.m_strDataMode;
        	// Tabbed and FID modes re-encode from the staged input rows. Struct mode skips this
        	// and resends whatever the input blocks already hold from the previous request.
        	if( strDataMode.equals(".Tab") || strDataMode.equals(".SFID") || strDataMode.equals(".TFID") )
        	{
			      if (!SetInblockData())
			      {
			    	  return -1;
			      }
        	}
			        
            if( USE_NEXTFLAG_IN_HEADER )
            {
                // Replaces the flag stored from the reply with 2, so the header and the FID
                // encoders both carry the next-page marker.
                setContFlg((byte) 2);   // NEXT 요청
            }
			
            reqData = getInputData();
            clearOutputData();
            
            // Sends when the layout has no input blocks or encoding produced bytes. For example,
            // tab mode with one input block holding zero valid records gets null from
            // getTabbedInputData and falls through to -1.
            if( m_InblockDPList.size() == 0 || ( reqData != null && reqData.length > 0 ) )
            {
	            // 코드 또는 유효 데이터 수 변경시 여기에서 변경하면 됨
	            m_oInfoReq.setReqData(reqData);
	            m_oInfoReq.setContFlag(m_ucContFlag);
	            m_oInfoReq.setContKey(m_strContKey);
	            m_oInfoReq.setEncrypt(true);
	            
	            switch( m_oInfoReq.getDataHeaderType() )
	            {
		            // GU 헤더 따로 컨트롤
		            case 66 :
		            	m_oInfoReq.setFuncCode("7".getBytes());
		            	break;
	            }
	            
	            // 클라이언트에서 추가로 설정해야할 헤더값 입력
	            if( m_oTranInfo.m_DicTranInfoItems.size() > 0 )
	            {
	            	Iterator<String> iterator = m_oTranInfo.m_DicTranInfoItems.keySet().iterator();
	            	while( iterator.hasNext() )
	            	{
		            	String sKey = iterator.next();
		            	ReqExchangeItem rqeitem = (ReqExchangeItem) m_oTranInfo.m_DicTranInfoItems.get(sKey);
		            	m_oInfoReq.setReqExchangeItem(sKey, rqeitem);
	            	}
	            }
	            
	            return 1;
            }
        }
        catch( Exception e )
        {
        	e.printStackTrace();
        	return -2;
        }

        reqData = null;
        return -1;
    }
    


    /**
     * 입력 블록 데이터를 초기화 한다.
     *
     */
    public void ClearInblockData()
    {
        if (m_oInfoReq != null)
        {
            m_oInfoReq.setCertify(0);
        }
        m_BlockInputList.clear();
        
        clearInputData();
    }


    public void SetShowTrLog(boolean bShowTRLog)
    {
        m_bShowTRLog = bShowTRLog;
    }

    /**
     * 구조체 형태의 수신 데이터를 블록별로 나누어 설정하고 연속조회 여부를 갱신한다.
     */
    protected void processStructData(RequestTranData infoData, byte[] data)
    {
        int nRemainSize = infoData.getDataLength();
        int nPacketSize = 0;
        int nOffset = 0;
        int nBlockCount = m_blockDPList.size();
        m_ucContFlag = infoData.getContFlag();
        m_strContKey = infoData.getContKey();

        for (int i = 0; i < nBlockCount; i++)
        {
            MVBlockDataProc blockproc = m_blockDPList.get(i);
            // Type bit 1 marks an input block echoed back in the reply, and bit 4 marks a
            // repeating (OCCURS) block.
            if ((blockproc.getBlockInfo().m_nBlockType & 1) != 0)
            {
                // 입력 블록
                if ((blockproc.getBlockInfo().m_nBlockType & 4) == 0 && blockproc.getBlockInfo().m_nRepeatCount <= 0)
                {
                    int nInblockSize = blockproc.getBlockInfo().getRecordMemSize();
                    blockproc.setData(data, nOffset, nInblockSize);
                    nOffset += nInblockSize;
                    nRemainSize -= nInblockSize;
                }
                else
                {
                    String strOccurCnt = "";
                    try
                    {
                        // The prefix read is cut to the remaining bytes, and text that is not
                        // digits counts as 0. Example: prefix length 4, prefix "0003", record size
                        // 20: the offset moves 4, then 60 bytes go to the block.
                        strOccurCnt = new String(data, nOffset, Math.min(m_oTranInfo.m_nOccursLen, Math.max(nRemainSize, 0)), "EUC-KR");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }
                    int nOccurCnt = MVUtil.isDigit(strOccurCnt) ? (int) Double.parseDouble(strOccurCnt) : 0;
                    // With no prefix length configured, the block's fixed repeat count from the
                    // layout is used.
                    if (nOccurCnt == 0 && m_oTranInfo.m_nOccursLen == 0)
                    {
                        nOccurCnt = blockproc.getBlockInfo().m_nRepeatCount;
                    }
                    nOffset += m_oTranInfo.m_nOccursLen;
                    nRemainSize -= m_oTranInfo.m_nOccursLen;
                    // Multiplying in long keeps a large count from overflowing before the result
                    // is capped to the remaining bytes.
                    long lPacketSize = (long) blockproc.calcPacketSize() * Math.max(nOccurCnt, 0);
                    nPacketSize = (int) Math.max(0, Math.min(lPacketSize, nRemainSize));
                    blockproc.setData(data, nOffset, nPacketSize);
                    nOffset += nPacketSize;
                    nRemainSize -= nPacketSize;
                }
            }
            else
            {
                // 출력 블록
                if ((blockproc.getBlockInfo().m_nBlockType & 4) != 0)
                {
                    // A repeating output block with neither a prefix length nor a repeat count is
                    // read as a single record.
                    if (m_oTranInfo.m_nOccursLen <= 0 && blockproc.getBlockInfo().m_nRepeatCount <= 0)
                    {
                        nPacketSize = blockproc.calcPacketSize();
                        blockproc.setData(data, nOffset, Math.min(nRemainSize, nPacketSize));
                    }
                    else
                    {
                        String strOccurCnt = "";
                        try
                        {
                            if (m_oTranInfo.m_nOccursLen <= nRemainSize)
                            {
                                strOccurCnt = new String(data, nOffset, m_oTranInfo.m_nOccursLen, "EUC-KR");
                            }
                            else
                            {
                                strOccurCnt = new String(data, nOffset, Math.max(nRemainSize, 0), "EUC-KR");
                            }
                        }
                        catch (UnsupportedEncodingException e)
                        {
                            e.printStackTrace();
                        }
                        int nOccurCnt = MVUtil.isDigit(strOccurCnt) ? (int) Double.parseDouble(strOccurCnt) : 0;
                        if (nOccurCnt == 0 && m_oTranInfo.m_nOccursLen == 0)
                        {
                            nOccurCnt = blockproc.getBlockInfo().m_nRepeatCount;
                        }
                        if (nOccurCnt < 0)
                        {
                            nOccurCnt = 0;
                        }
                        long lPacketSize = (long) blockproc.calcPacketSize() * nOccurCnt;
                        // Capped first to the whole data length and below to the bytes left after
                        // the prefix.
                        nPacketSize = (int) Math.min(lPacketSize, infoData.getDataLength());
                        nOffset += m_oTranInfo.m_nOccursLen;
                        nRemainSize -= m_oTranInfo.m_nOccursLen;
                        // Ends parsing for all later blocks when less than one record remains
                        // after the prefix.
                        if (nRemainSize < 0 || nRemainSize < blockproc.calcPacketSize())
                        {
                            break;
                        }
                        // A missing or non-numeric count with nothing computed lets the block take
                        // every remaining byte.
                        if (nPacketSize == 0 && nOccurCnt == 0)
                        {
                            nPacketSize = nRemainSize;
                        }
                        if (nPacketSize > nRemainSize)
                        {
                            nPacketSize = nRemainSize;
                        }
                        int nRecordSize = blockproc.calcPacketSize();
                        // Lowers the count to the records that really fit. Example: count 10,
                        // record size 20, 150 bytes left: the packet is 150 and the count becomes
                        // 7.
                        if (nRecordSize > 0 && nOccurCnt > nPacketSize / nRecordSize)
                        {
                            nOccurCnt = nPacketSize / nRecordSize;
                        }
                        if (m_oInfoReq.IsDataReverse())
                        {
                            blockproc.setDataReverse(data, nOffset, nPacketSize);
                        }
                        else
                        {
                            blockproc.setData(data, nOffset, nPacketSize);
                        }
                        // A zero count leaves the block's valid count untouched.
                        if (nOccurCnt > 0)
                        {
                            blockproc.setValidCount(nOccurCnt);
                        }
                    }
                }
                else
                {
                    nPacketSize = blockproc.calcPacketSize();
                    blockproc.setData(data, nOffset, Math.min(nRemainSize, nPacketSize));
                }
                // Fixed blocks advance by a full record even when fewer bytes were passed, so a
                // short reply drives the remainder negative and stops the loop.
                nOffset += nPacketSize;
                nRemainSize -= nPacketSize;
                if (nRemainSize < 0)
                {
                    break;
                }
                // Every output block that is reached rewrites m_szContYn from the same reply flag.
                switch (infoData.getContFlag())
                {
                    case 1:
                        m_szContYn = Byte.parseByte("2");
                        break;
                    case 2:
                        m_szContYn = Byte.parseByte("1");
                        break;
                    default:
                        m_szContYn = Byte.parseByte("0");
                        break;
                }
            }
        }

        // m_szContYn is 1 only after a flag of 2, so the request-id branch can only match when no
        // output block was reached in this call and an earlier reply left the value at 1.
        if (infoData.getContFlag() == 2)
        {
            m_isMoreNextData = true;
            m_ucContFlag = infoData.getContFlag();
            m_strContKey = infoData.getContKey();
        }
        else if (m_nRqId == infoData.getRqID() && m_szContYn == Byte.parseByte("1"))
        {
            m_isMoreNextData = true;
            m_ucContFlag = infoData.getContFlag();
            m_strContKey = infoData.getContKey();
        }
        else
        {
            m_isMoreNextData = false;
        }
    }

    /**
     * The parser receives the whole buffer, not the reported data length. It fills the blocks and
     * yields the continuation flag and key from the payload itself.
     */
    protected void processStringFID(RequestTranData infoData, byte[] data)
    {
        ExpertDataParserFID parserFID = new ExpertDataParserFID(this, data, data.length);
        parserFID.convSFID2Data();
        m_ucContFlag = parserFID.getContFlag();
        m_strContKey = parserFID.getContKey();
        checkNextFlag();
    }

    /**
     * Same flow as processStringFID, using the struct-FID decoder.
     */
    protected void processStructFID(RequestTranData infoData, byte[] data)
    {
        ExpertDataParserFID parserFID = new ExpertDataParserFID(this, data, data.length);
        parserFID.convTFID2Data();
        m_ucContFlag = parserFID.getContFlag();
        m_strContKey = parserFID.getContKey();
        checkNextFlag();
    }

    /**
     * 블록명으로 수신된 데이터를 해당 블록에 설정한다.
     */
    protected void processBlockData(RequestTranData infoData, byte[] data)
    {
        int nRemainSize = infoData.getDataLength();
        if (m_blockDPMap == null)
        {
            return;
        }
        MVBlockDataProc blockproc = m_blockDPMap.get(infoData.getBlockName());
        if (blockproc == null)
        {
            return;
        }
        blockproc.setData(data, 0, nRemainSize);
        blockproc.setReceived(true);

        // m_szContYn is updated only after this decision, so the request-id branch sees the value
        // left by the previous reply.
        if (infoData.getContFlag() != 0)
        {
            m_isMoreNextData = true;
            m_ucContFlag = infoData.getContFlag();
            m_strContKey = infoData.getContKey();
        }
        else if (m_nRqId == infoData.getRqID() && m_szContYn == Byte.parseByte("1"))
        {
            m_isMoreNextData = true;
            m_ucContFlag = infoData.getContFlag();
            m_strContKey = infoData.getContKey();
        }
        else
        {
            m_isMoreNextData = false;
        }

        switch (infoData.getContFlag())
        {
            case 1:
                m_szContYn = Byte.parseByte("2");
                break;
            case 2:
                m_szContYn = Byte.parseByte("1");
                break;
            default:
                m_szContYn = Byte.parseByte("0");
                break;
        }
    }

    /**
     * Tests bit 2 of the flag: 2 or 3 mean more data, and 0 or 1 mean none.
     */
    protected void checkNextFlag()
    {
        if ((m_ucContFlag & 2) != 0)
        {
            m_isMoreNextData = true;
        }
        else
        {
            m_isMoreNextData = false;
        }
    }

    /**
     * A negative index passes the size check and makes the list lookup throw
     * IndexOutOfBoundsException.
     */
    public int GetValidCount(int nBlockIndex)
    {
        int nCount = 0;
        MVBlockDataProc blockproc = null;
        // The index counts output blocks only; an out-of-range index gives 0.
        if (m_OutblockDPList.size() <= nBlockIndex) return nCount;
        blockproc = m_OutblockDPList.get(nBlockIndex);
        if (blockproc != null)
        {
            nCount = blockproc.getValidCount();
        }
        return nCount;
    }
    
    /**
     * 인증 유형을 설정한다.
     *
     * @param nType - 인증 유형           
     */
    public void SetCertType( int nType )
    {
        m_oInfoReq.setCertify(nType);
    }

    protected void setContFlg(byte ucFlg)
    {
        m_ucContFlag = ucFlg;
    }
    
    /**
     * Rebuilds the three lists from the loaded layout, making one processor per BlockInfo. Each
     * processor is then classified by name, checking the input-block list first. A name found in
     * neither list stays only in m_blockDPList.
     */
    protected void SetBlockInfo()
    {

        m_blockDPList.clear();
        m_InblockDPList.clear();
        m_OutblockDPList.clear();

        int count = m_oTranInfo.getBlockInfoList().size();

        int i=0;
        for (i=0; i < count ;i++)
        {
            MVBlockDataProc blockproc = new MVBlockDataProc();
            blockproc.setBlockInfo(m_oTranInfo.getBlockInfoList().get(i));
            m_blockDPList.add(blockproc);
            // Processors are registered by block name for processBlockData; a repeated name keeps
            // the later processor.
            m_blockDPMap.put(blockproc.getBlockName(), blockproc);
        }

        boolean bCheck = false;
        for (i = 0; i < m_blockDPList.size(); i++)
        {
            MVBlockDataProc blockproc = m_blockDPList.get(i);
            if (m_oTranInfo.getInBlockList() != null)
            {
                for (int j = 0; j < m_oTranInfo.getInBlockList().size(); j++)
                {
                    BlockInfo blockinfo = m_oTranInfo.getInBlockList().get(j);
                    if (blockproc.getBlockName().equals(blockinfo.m_szBlockName))
                    {
                        // Input processors keep layout order, which fixes which m_BlockInputList
                        // key feeds which block.
                        m_InblockDPList.add(blockproc);
                        bCheck = true;
                        break;
                    }
                }
            }

            if (!bCheck)
            {
                for (int j = 0; j < m_oTranInfo.getOutBlockList().size(); j++)
                {
                    BlockInfo blockinfo = m_oTranInfo.getOutBlockList().get(j);
                    if (blockproc.getBlockName().equals(blockinfo.m_szBlockName))
                    {
                        m_OutblockDPList.add(blockproc);
                        break;
                    }
                }
            }
            bCheck = false;
        }
    }
    
    /*******************************************************************************
     * 함  수  명 : getInputData()
     * 함수 설 명 : 전송 전문 데이터를 전송 형태(struct or fid or tab)에 맞게 변환한다.
     *              getStructInputData, getStringFIDInputData, getStructFIDInputData, getTabbedInputData 호출
     *
     * @param NONE
     * @return byte[]
     *
     ******************************************************************************/
    protected byte[] getInputData()
    {
        String strDataMode = m_oTranInfo.m_strDataMode;

        if( strDataMode.equals( ".Tab" ) )
        {
            return getTabbedInputData();
        }

        if( strDataMode.equals( ".SFID" ) )
        {
            return getStringFIDInputData();
        }
        
        if( strDataMode.equals( ".TFID" ) )
        {
            return getStructFIDInputData();
        }
        
        // 최종 반환값 처리부분
        return getStructInputData( );           // Struct
    }
	
    /**
     * On a next-page request the stored flag and key go into the FID header; otherwise a zero flag
     * and empty key do.
     */
    protected byte[] getStringFIDInputData()
    {
        ExpertDataParserFID parserFID = new ExpertDataParserFID(this);
        
        if( USE_NEXTFLAG_IN_HEADER )
        {
            if ( m_isNextRequest )
            {
            	parserFID.setContFlag(m_ucContFlag);
            	parserFID.setContKey(m_strContKey);
            }
            else
            {
               	parserFID.setContFlag((byte) 0);
               	parserFID.setContKey("");
            }
        }
        parserFID.convData2SFID();
        
        // The buffer is taken before clearData resets the parser.
        byte[] szReqData = parserFID.getBuffer();
        parserFID.clearData();
        
        return szReqData;
    }

    protected byte[] getStructFIDInputData()
    {
        ExpertDataParserFID parserFID = new ExpertDataParserFID(this);
        
        if( USE_NEXTFLAG_IN_HEADER )
        {
            if ( m_isNextRequest )
            {
            	parserFID.setContFlag(m_ucContFlag);
            	parserFID.setContKey(m_strContKey);
            }
            else
            {
               	parserFID.setContFlag((byte) 0);
               	parserFID.setContKey("");
            }
        }
        parserFID.convData2SFID();
        
        byte[] szReqData = parserFID.getBuffer();
        parserFID.clearData();
        
        return szReqData;
    }

    /**
     * Joins the valid records of all input blocks into tab-separated text. Each field has its
     * trailing spaces trimmed, and numeric fields lose their leading zeros. It returns null when
     * no block has a valid record.
     */
    protected byte[] getTabbedInputData()
    {
        int nTotalTempDataSize = 0;
        int nRecCount = 0;
        
        MVBlockDataProc oBlockProc;
        for(int i=0; i<m_InblockDPList.size(); i++)
        {
        	oBlockProc = m_InblockDPList.get(i);
        	nRecCount = oBlockProc.getValidCount();
            
        	// Upper bound per record: its memory size plus one tab per field plus 1. Example: 3
        	// fields, 20 bytes per record, 2 valid records gives 2 * (20 + 3 + 1) = 48 bytes.
        	nTotalTempDataSize += nRecCount*( oBlockProc.getBlockInfo().getRecordMemSize() + oBlockProc.getBlockInfo().getFieldCount() + 1 );
        	// block내 필드 사이에는 tab데이터가 존재한다.
        }
        
        if( nTotalTempDataSize == 0 )
        {
            return null;
        }
        
        byte[] sendTmpData = new byte[nTotalTempDataSize];
        // Prefilled with spaces; only the first Offset bytes are returned.
        MVUtil.memset(sendTmpData, 0x20, nTotalTempDataSize);
        
        int Offset = 0;
        
        for(int i=0; i<m_InblockDPList.size(); i++)
        {
        	oBlockProc = m_InblockDPList.get(i);
        	int nDataCount = oBlockProc.getValidCount();
        	
	        for(int k=0; k<nDataCount; k++)
	        {
	        	// field별로 순서대로 복사
	            for(int j=0; j<oBlockProc.getBlockInfo().getFieldCount(); j++)
	            {
	            	FieldInfo fieldInfo = oBlockProc.getBlockInfo().getFieldInfo(j);
	            	
	            	byte[] blockData = oBlockProc.getData();
	            	// Each record occupies getRecordMemSize bytes, so field j of record k starts
	            	// at k times that size plus the field's own offset.
	            	int startPos = oBlockProc.getBlockInfo().getRecordMemSize() * k + fieldInfo.nDataPos;
	                // 입력정보가 없는 경우(비어있는 경우)
	            	int startOrgPos = startPos;
	                int lastPos = startPos + fieldInfo.nLength - 1;
	                // Trims trailing spaces. An all-space field ends with lastPos one before
	                // startPos and sends zero bytes.
	                for( int n=lastPos; n>=startPos; n-- )
	                {
	                	if( blockData[n] != ' ' ) break;
	                	lastPos--;
	                }
	                
	                // For non-character fields, a leading sign is kept apart and leading zeros are
	                // skipped, always keeping the last digit. One zero is put back when the skip
	                // stopped at a decimal point. For example, "00012" gives "12", "000.5" gives
	                // "0.5", "0005" gives "5" and "-5" gives "-5".
	                if( fieldInfo.nDataType != 0 ) // 숫자타입인 경우
	                {
	                    byte sign = 0; 
	                    if( blockData[startPos] == '+' || blockData[startPos] == '-' )
	                    {
	                    	sign = blockData[startPos];
	                    	startPos++;
	                    }

	                    if( blockData[startPos] == '0' )
	                    {
	                        for( int n=startPos; n<lastPos; n++ )
	                        {
	                            if( blockData[n] != '0' ) break;             // 앞쪽의 0은 건너뜀
	                            startPos++;
	                        }
	                    }
	                    
		                if( startPos > startOrgPos + (sign != 0 ? 1 : 0) && /* 0을 건너뛰어 시작위치 이동한 경우 */
			                		   blockData[startPos] == '.'   /* 현재 시작위치 데이터가 . */
			                )
	                    {
	                    	startPos--;
	                    }
	                    int fieldLen = lastPos - startPos + 1;
	                    if( sign != 0 )
	                    {
	                    	sendTmpData[Offset] = sign;
	                    	Offset++;
	                    	System.arraycopy( blockData, startPos, sendTmpData, Offset, fieldLen );
	                    }
	                    else
	                    {
	                    	System.arraycopy( blockData, startPos, sendTmpData, Offset, fieldLen );
	                    }
	                    Offset += fieldLen;

	                }
	                else
	                { // 문자타입인 경우  
	                    int fieldLen = lastPos - startPos + 1;
	                	System.arraycopy( blockData, startPos, sendTmpData, Offset, fieldLen );
	                	Offset += fieldLen;
	                }
	                // A tab follows every field, the last one included, so each record ends with a
	                // tab.
	                sendTmpData[Offset++] = '\t';
	            } // block 내 필드 데이터 합치기 완료
	        }
        }

        // Tabs also count, so Offset stays 0 only when no field was written at all.
        if( Offset > 0 )
        {
            byte[] sendData = new byte[Offset];
            System.arraycopy( sendTmpData, 0, sendData, 0, Offset );
            return sendData;
        }
        
        return null;

    }

    /*******************************************************************************
     * 함  수  명 : getStructInputData()
     * 함수 설 명 : 사용자로 부터 전송번 데이터를 받아 서버 구조체 형태로 변환한다. 
     *
     * @param :
     * @return byte[]
     ******************************************************************************/
    protected byte[] getStructInputData()
    {
        int nTotalDataSize = 0;
        int nRecCount = 0;
        
        MVBlockDataProc oBlockProc;      // 여러개 중 i번째 inBlock

        for(int i=0; i<m_InblockDPList.size(); i++)
        {
        	oBlockProc = m_InblockDPList.get(i);
        	nRecCount = oBlockProc.getValidCount();
        	// A block with no valid rows still reserves one record. Example: fixed block of send
        	// size 30 with 0 rows, plus repeating block of send size 10 with 3 rows and prefix
        	// length 4: 30 + 34 = 64 bytes.
        	if( nRecCount == 0 )
        	{
        		nRecCount = 1;
        	}
            nTotalDataSize += nRecCount * oBlockProc.getBlockInfo().getRecordSendSize();
                                                               // 입력 길이 - REC_FILL의 길이는 무시
            if ( ( oBlockProc.getBlockInfo().m_nBlockType & 4 ) != 0 )   // OCCURS 블록
            {
                nTotalDataSize += m_oTranInfo.m_nOccursLen;
            }
        }

        if( nTotalDataSize == 0 )
        {
            return null;
        }
        
        byte[] sendData = new byte[nTotalDataSize];
        // Space-filled so that unwritten bytes go out as blanks.
        MVUtil.memset(sendData, 0x20, nTotalDataSize);

        long Offset = 0;

        for( int i=0; i<m_InblockDPList.size(); i++ )
        {
        	oBlockProc = m_InblockDPList.get(i);
        	nRecCount = oBlockProc.getValidCount();
            
        	int nBlockDataLen = oBlockProc.getBlockInfo().getRecordSendSize() * nRecCount;
                                                        // SendStreamLen - REC_FILL 길이 제외
            // OCCURS 발송 데이터 복사 
            if (( oBlockProc.getBlockInfo().m_nBlockType & 4) != 0 )
            {
                String occursData = null;
                oBlockProc.getBlockInfo().getRecordFieldSize();

                
                if (m_oTranInfo.m_nOccursLen > 0 )
                {
                	String occursFormat = "%0" + m_oTranInfo.m_nOccursLen + "d";   // %04d, %05 등
                	occursData = String.format(occursFormat, nRecCount);           // 0005, 00254 등
                    System.arraycopy( occursData.getBytes(), 0, sendData, (int)Offset, occursData.length() );
                    Offset += occursData.length();
                }
            }
            // OCCURS 발송 데이터 복사 끝

            // 블락 내용 데이터 복사
            if (!m_oTranInfo.m_isUseKeyEnc)
            {
                System.arraycopy( oBlockProc.getData(), 0, sendData, (int)Offset, nBlockDataLen );
            }
            else
            {
            	oBlockProc.getStructInputData( sendData, (int)Offset );
            	Offset += nBlockDataLen;
            	continue;
            }

            Offset += nBlockDataLen;
        }
        
        return sendData;
    }
    
    /**
     * Copies the staged rows into the input blocks by position: key i goes to input block i, and
     * row j becomes record j. It returns false when more sets are staged than there are input
     * blocks.
     */
    protected boolean SetInblockData()
    {
    	ExpertQryInputData oInputData;

    	MVBlockDataProc blockproc = null;
    	int nSize = m_BlockInputList.size();
        if (m_InblockDPList.size() < nSize)
        {
            return false;
        }		

        for( int i=0; i<nSize; i++ )
        {
        	oInputData = m_BlockInputList.get(i);
        	blockproc = m_InblockDPList.get(i);
        	if( blockproc != null )
        	{
        		int nCount = oInputData.GetInPutDataSize();
                for(int j=0; j<nCount; j++)
                {
	                ArrayList<String> InputDatalist = oInputData.GetInPutData(j);
	                
	                SetInblockData(blockproc, InputDatalist ,j );
                }
                // The valid count equals the number of staged rows, which the encoders use as the
                // record count.
                blockproc.setValidCount(nCount);   // 유효 데이터 수 설정
        	}
        	
        }
        
    	return true;
    }
    
    /****************************************************************************
	 * 함          수 :    SetInblockData
	 *
	 * 기능 : 블록 정보에 편집된 데이타를 설정한다
	 *
	 * 각필드별 Data 타입에 따라서 적용된다.
	 *
	 * @param blockproc - 블록 정보 객체
	 * @param InputDatalist  - 입력 데이터 (사용자가 입력한 데이터 리스트)
     * @param nIndex  - CbyteBuffer 배열 인덱스
	 ******************************************************************************/
	protected void SetInblockData(MVBlockDataProc blockproc, ArrayList<String> InputDatalist, int nIndex)
	{
	    int nCount = InputDatalist.size();
        int nBlockCount = blockproc.getBlockInfo().getFieldCount();
        
	    for(int i=0; i<Math.min(nCount, nBlockCount); i++)
	    {
	    	String szData = InputDatalist.get(i);
	    	if( szData == null )
	    	{
	    		szData = "";
	    	}
	    	
	    	if( blockproc != null )
	    	{
	    		FieldInfo fieldinfo = blockproc.getBlockInfo().getFieldInfo(i);
	    		if( fieldinfo != null )
	    		{
	            	blockproc.setFieldData(fieldinfo, nIndex, szData );	    			
	    		}
	    	}
	    }
	}
    
    
    protected void clearInputData()
    {
        MVBlockDataProc oBlockProc;
        for(int i=0; i<m_InblockDPList.size(); i++)
        {
        	oBlockProc = m_InblockDPList.get(i);
            oBlockProc.clearData();
        }
    }
    
    protected void clearOutputData()
    {
    	MVBlockDataProc oBlockProc;
        for(int i=0; i<m_OutblockDPList.size(); i++)
        {
        	oBlockProc = m_OutblockDPList.get(i);
            oBlockProc.clearData();
        }
    }
    
    /**
     * Resolves the query in two steps. The named mapping file is opened, trying the exact name
     * then lower case. The original query name read from it is opened the same way and parsed into
     * m_oTranInfo. A failure at any step returns false.
     */
    protected boolean readQryFromFile(String strQry)
    {
      // Expert 쿼리 파일에서 원본 쿼리명을 얻은 뒤 원본 쿼리 파일을 읽는다.
      MVFileIO mvUtilIO = MVFileIO.getInstance(m_oContext);
      
      InputStream fisQry = mvUtilIO.GetQryFileStream( strQry );
      if( fisQry == null )
      {
    	  fisQry = mvUtilIO.GetQryFileStream( strQry.toLowerCase() );
    	  if( fisQry == null )
    	  {
    		  return false;
    	  }
      }
      
      // An empty result means the mapping file had no usable line after the map marker.
      String strOrgQry = readExpertQryFromFile( fisQry );
      if( strOrgQry == "" )
      {
    	  return false;
      }
      
      InputStream fisOrgQry = mvUtilIO.GetQryFileStream( strOrgQry );
      if( fisOrgQry == null )
      {
    	  fisOrgQry = mvUtilIO.GetQryFileStream( strOrgQry.toLowerCase() );
    	  if( fisOrgQry == null )
    	  {
    		  return false;
    	  }
      }
      
      if ( m_oTranInfo.readQryFromFile( fisOrgQry ) )  
      {
    	  return true;
      }
      
	  return false;
    }
    
    /**
     * Reads the stream as EUC-KR and skips blank lines. The first non-blank line after
     * BEGIN_FUNCTION_MAP is split on commas and its third field is returned; for example "x, y, z"
     * gives "z". A line with fewer than three fields, or a read error, gives an empty string.
     */
    protected String readExpertQryFromFile(InputStream fisQry)
    {
    	String sRet = "";
    	
	    try
	    {
	    	BufferedReader buffRead = new BufferedReader( new InputStreamReader( fisQry, "euc-kr" ) );
	        
	        String sReadLine = ""; 
	        boolean bFuncBeginInfo = false;
	        
	        while((sReadLine = buffRead.readLine()) != null)
	        {
	        	sReadLine = sReadLine.trim();
	        	if( sReadLine.equals("") ) continue;

	        	if( sReadLine.equals("BEGIN_FUNCTION_MAP") )
	        	{
	        		bFuncBeginInfo = true;
	        		continue;
	        	}
	        	
	        	if( bFuncBeginInfo )
	        	{
	        		String[] sArrTranInfo = sReadLine.split(",");
	        		
	        		if( sArrTranInfo.length > 2 )
	        		{
	        			sRet = sArrTranInfo[2].trim();
	        		}
	        		
	        		break;
	        	}
	        }
	    }
	    catch (FileNotFoundException e)
	    {
	        e.printStackTrace();
	    }
	    catch (IOException e)
	    {
			e.printStackTrace();
	    }
        
        return sRet;
    }
    

    /**
     * Fills the request header from the freshly loaded layout, so it has to run after every layout
     * load that precedes a request.
     */
    protected void setTranInfo(TranInfo traninfo)
    {
    	m_oInfoReq.setTrCode(m_oTranInfo.sTrCode);
        m_oInfoReq.setDataHeaderType((byte)m_oTranInfo.nDataHeaderType);
        m_oInfoReq.setNoAck(m_NoAck);
        m_oInfoReq.setServerDest(m_oTranInfo.m_strSvrDest);
        m_oInfoReq.setScreenNo(m_oTranInfo.getScreenNo());
    }


    /** 
     * 실시간 요청을 요청한다.
     *
     *  @param strRealId  - 실시간 정보 TR코드
     *  @param strKey - 실시간 정보 Key Data
     *         
     */
    public void RequestReal( String strRealId, String strKey )
    {
        if (m_oContext == null)
        {
            return;
        }
    
        // Real-time queries track their own code in m_strBc_Code. This only loads the layout and
        // fills the input blocks, and it does not call setTranInfo. Once the layout is replaced,
        // m_strTrCode no longer names it.
        if (!m_strBc_Code.equals(strRealId))
        {
            m_oTranInfo.close();
            m_oTranInfo = null;
            m_oTranInfo = new TranInfo( m_ioLayout );
            m_strTrCode = "";
            
            if( !readQryFromFile( strRealId ) )
            {
            	m_strBc_Code = "";
            	return;
            }
            m_strBc_Code = strRealId;
            
            SetBlockInfo();
        }

        if( !SetInblockData() ) return;
    }

    /** 
     * 실시간 정보 요청을 해제한다.
     * @param strRealId  - 실시간 정보 TR코드
     * @param strKey  - 실시간 정보 Key Data           
     */
    public void ReleaseReal( String strRealId, String strKey )
    {
    }
    
    /*******************************************************************************
     * 함  수  명 : processRealData(RequestRealData infoData)
     * 함 수 설 명 : Real 데이터를 받았을 때 출력 블록에 설정한다.
     *
     * @param : RequestRealData infoData - 전문 수신 데이터 
     * @return : void
     ******************************************************************************/

    protected void processRealData(RequestRealData infoData)
    {
        if (m_OutblockDPList == null )
        {
            return;
        }

        int nRemainSize = infoData.getDataLength();

        byte[] data = infoData.getData();
        int nOffset = 0;
        int nBlockCount = m_OutblockDPList.size();
        
        MVBlockDataProc blockproc = null;
        
        for (int i = 0; i < nBlockCount; i++)
        {
        	blockproc = m_OutblockDPList.get(i);
            int nPacketSize = blockproc.calcPacketSize();        // 레코드의 최대길이 계산
            blockproc.initRealBufferIndex();
            blockproc.insertRealData( data, nOffset, nRemainSize );
            nOffset += nPacketSize;
            nRemainSize -= nPacketSize;
        }
    }
}
