/*
 * Serializes request blocks into a separator-delimited FID byte stream, and parses the reply
 * stream back into fixed-layout record buffers. Both directions use the inherited DataBuilder
 * buffer and its current position. convData2SFID walks the input block list of the ExpertBaseProc,
 * writing each input block's field values and then the FID list requested from its target output
 * block, grouped by GID. convSFID2Data reads one GS-terminated section per output block, from the
 * current position on, and converts each field to its declared width and type. The continuation
 * flag and key carry paging state from a multi-block reply parse into the next multi output
 * header.
 */
package com.elrivia.corelib.commexpert;

import android.util.SparseArray;

import com.mvigs.engine.data.BlockInfo;
import com.mvigs.engine.data.FieldInfo;
import com.mvigs.engine.data.MVBlockDataProc;
import com.mvigs.engine.data.TranInfo;
import com.mvigs.engine.net.util.DataBuilder;

import java.util.HashSet;
import java.util.Vector;

public class ExpertDataParserFID extends DataBuilder {

    /**
     * Separator bytes of the stream: GS closes a block section, FS separates fields, RS separates
     * GID groups and records, and IS separates an FID or tag from its value.
     */
    public static final byte GS_SEC					= 0x1F;
    public static final byte FS_SEC					= 0x1E;
    public static final byte RS_SEC					= 0x1D;
    public static final byte IS_SEC					= 0x7F;
    public static final byte CS_SEC				    = 0x0D;
    /**
     * A multi output section must start with this byte, both when written by getMultiOutBlock2FID
     * and when checked by getSFID2MultiOutBlock.
     */
    public static final byte DEFARRAY				= 0x24; // '$'
    public static final String DEFGIDSTR			= "GID";
    public static final int  FIDROWCNT				= 4;
    public static final int	FIDNEXTLEN				= 3;
    /**
     * Initial capacity of the request buffer; checkIncBuffer grows it by at least BUF_INC_SIZE
     * whenever a write would not fit.
     */
    public static final int BUF_INIT_SIZE	        = 4 * 1024;
    public static final int BUF_INC_SIZE	        = 1024;

    /**
     * Supplies the input and output block lists and the transaction info; clearData drops it.
     */
    private ExpertBaseProc m_procData = null;

    /**
     * Names of target output blocks already closed with GS during the current convData2SFID;
     * getTargetBlockInfo returns null for these, so no block is requested twice in one conversion.
     */
    private HashSet<String> m_setProcessed = new HashSet<>();

    /**
     * Before a request, 0 sends an empty key and 1 to 3 pick the action key and status bytes of
     * the multi header; after a multi reply parse it holds bits 0x01 and 0x02 of the reply status,
     * set only when a next key came back.
     */
    private byte m_nContFlag     = 0x00; // flag bit
    private String m_strContKey  = "";   // next key saved

    /// Creator.
    public ExpertDataParserFID(ExpertBaseProc procData) {
        // Starts with an empty 4 KB buffer, for building a request.
        super(BUF_INIT_SIZE);
        m_procData = procData;
    }

    public ExpertDataParserFID(ExpertBaseProc procData, byte[] szBuffer, int nLength) {
        // Wraps received bytes so that convSFID2Data can parse them.
        super(szBuffer, nLength);
        m_procData = procData;
    }

    @Override
    public void clearData() {
        super.clearData();
        m_procData = null;
        if(m_setProcessed != null) {
            m_setProcessed.clear();
            m_setProcessed = null;
        }
        m_strContKey = null;
    }

    /// Sets a continuous flag.
    public void setContFlag(byte nFlag) {
        m_nContFlag = nFlag;
    }

    /// Returns a continuous flag.
    public byte getContFlag() {
        return m_nContFlag;
    }

    /// Sets a next key.
    public void setContKey(final String strKey) {
        m_strContKey = strKey;
    }

    /// Returns a next key.
    public String getContKey() {
        return m_strContKey;
    }

    /// Converts block data to FID data.
    public boolean convData2SFID() {

        BlockInfo infoBlock;
        BlockInfo infoTargetBlock;
        String strTargetOutBlock;
        String strReqGID;
        String strFlag;
        int nPos;
        // nReqGID is -1 when the target name carries no GID, which means that every GID group of
        // the output block is requested.
        int nReqGID = -1;
        // True when the previous input block ended with RS or had no target block, so the next
        // block carries on in the same section without opening a new GS.
        boolean isRSSet = false;

        // Cleared at the start so that each conversion may request every output block once.
        m_setProcessed.clear();

        for(MVBlockDataProc inProc : m_procData.getInMVBlockDataProcList()) {
            infoBlock = inProc.getBlockInfo();

            strTargetOutBlock = infoBlock.m_strTargetOutBlockName;
            // Check if the request has GID ("block:GID[:flag]").
            nReqGID = -1;strReqGID = "";strFlag = "";
            // For "Out1:2:E" this yields block Out1, GID 2 and flag E; for "Out1" the name is kept
            // whole and nReqGID stays -1. A GID part that is not numeric makes Integer.parseInt
            // throw NumberFormatException out of this method.
            nPos = strTargetOutBlock.indexOf(':', 0);
            if(nPos >= 0) {
                strReqGID = strTargetOutBlock.substring(nPos+1);
                strTargetOutBlock = strTargetOutBlock.substring(0, nPos);
                nPos = strReqGID.indexOf(':', 0);
                if(nPos >= 0) {
                    strFlag = strReqGID.substring(nPos + 1);
                    strReqGID = strReqGID.substring(0, nPos);
                }
                nReqGID = Integer.parseInt(strReqGID);
            }

            // Get the out block info by block name.
            infoTargetBlock = getTargetBlockInfo(strTargetOutBlock, m_procData.getTranInfo());
            // Puts the block separator (GS) unless a record separator was just put.
            if(!isRSSet) setByte(GS_SEC);
            // Convert in block data to FID.
            if((infoBlock.m_nBlockType&0x4) != 0)   // if in block is multi..
                getMultiInBlock2FID(infoBlock,inProc);
            else                        // if in block is single..
                getSingleInBlock2FID(infoBlock,inProc);
            // Puts end of the in block fields.
            if(infoBlock.getFieldCount() > 0)
                setByte(FS_SEC);
            // If the target out block exists and is not yet processed..
            if(infoTargetBlock != null) {
                // Puts the requested out block FIDs.
                if((infoTargetBlock.m_nBlockType&0x4) != 0)
                    getMultiOutBlock2FID(infoTargetBlock,nReqGID,inProc.getValidCount());
                else
                    getSingleOutBlock2FID(infoTargetBlock,nReqGID);
                // if a requesting gid exists and the flag is not "E".
                if(nReqGID != -1 && !strFlag.equalsIgnoreCase("E")) {
                    // Ending with RS leaves the output block unregistered, so a later input block
                    // can request another GID of it; no GID, or flag E, closes the section with GS
                    // and marks the block as processed.
                    setByte(RS_SEC);
                    isRSSet = true;
                } else {
                    setByte(GS_SEC);
                    // register out block to processed set.
                    setOutBlockProcessed(strTargetOutBlock);
                    isRSSet = false;
                }
            } else {
                // Nothing closes this section, and the next input block also skips its leading GS.
                isRSSet = true;
            }
        }

        // Shrinks the buffer to the bytes written, so that it holds exactly the request.
        resizeBuffer(getBufferPos());

        return true;
    }

    /// Convert FID Data To Data(Structure)..
    public boolean convSFID2Data() {
        MVBlockDataProc procBlockData;
        BlockInfo infoBlock;

        // Each output block consumes its own section from the current position, so this list must
        // follow the order of the sections in the reply.
        for(MVBlockDataProc outProc : m_procData.getOutMVBlockDataProcList()) {

            procBlockData = outProc;
            infoBlock     = procBlockData.getBlockInfo();

            // If the data type of out block is multi,
            if((infoBlock.m_nBlockType&0x4) != 0)
                getSFID2MultiOutBlock(procBlockData);
                // If the data type is single,
            else
                getSFID2SingleOutBlock(procBlockData);
        }

        return true;
    }

    /// Convert TFID Data To Data(Structure)..
    public boolean convTFID2Data() {
        return true;
    }

    /// Converts single data to FID Data..
    public void getSingleInBlock2FID(final BlockInfo infoBlock, MVBlockDataProc procBlockData) {

        boolean isFirstField = true;

        int nIndex = 0;
        for(FieldInfo infoField: infoBlock.getFieldInfoList()) {
            try {
                // Index 0 reads the single record, and trailing whitespace is stripped, so FID 10
                // with "ABC  " is written as 10, IS, ABC, and later fields get an FS prefix.
                String strData = procBlockData.getFieldData(infoField, nIndex).replaceAll("\\s+$","");
                if(isFirstField) {
                    setString(String.format("%d%c%s", infoField.m_nFID, IS_SEC, strData));
                } else {
                    setString(String.format("%c%d%c%s", FS_SEC, infoField.m_nFID, IS_SEC, strData));
                }
            } catch(IllegalArgumentException e) {
                // A failing field writes nothing, but isFirstField is still cleared, so the next
                // field keeps its FS prefix.
                e.printStackTrace();
            }
            isFirstField = false;
        }
    }

    /**
     * Groups fields by GID, keeping the first-seen GID order in vecGIDs, then writes per group
     * "GID", IS and the GID number, followed by FS and the FID of each field; attribute fields get
     * a '*' before the FID.
     */
    private void getSingleOutBlock2FID(final BlockInfo infoBlock, int nReqGID) {
        Vector<Integer> vecGIDs = new Vector<>();
        SparseArray<Vector<FieldInfo>> arrGIDField = new SparseArray<>();

        for(FieldInfo infoField: infoBlock.getFieldInfoList()) {
            if(arrGIDField.indexOfKey(infoField.m_nGID) >= 0) {
                arrGIDField.get(infoField.m_nGID).add(infoField);
            } else {
                Vector<FieldInfo> vecField = new Vector<>();
                vecField.add(infoField);
                arrGIDField.put(infoField.m_nGID, vecField);
                vecGIDs.add(infoField.m_nGID);
            }
        }

        String strGID;
        boolean isFirstGID = true;
        for(int nGID : vecGIDs) {
            if(arrGIDField.indexOfKey(nGID) < 0)
                continue;
            if(nReqGID == -1 || nReqGID == nGID) {
                boolean isFirstField = true;
                strGID = String.format("%d", nGID);

                for(FieldInfo infoField: arrGIDField.get(nGID)) {
                    if(isFirstField) {
                        // RS separates groups only when all GIDs are requested; a single requested
                        // GID yields a single group, with no separator.
                        if(!isFirstGID && nReqGID == -1)
                            setString(String.format("%c%s%c%s", RS_SEC, DEFGIDSTR, IS_SEC, strGID));
                        else
                            setString(String.format("%s%c%s", DEFGIDSTR, IS_SEC, strGID));
                        isFirstField = false;
                    }
                    // attribute fields are marked with '*'.
                    if(infoBlock.m_bAttribute || infoField.nAttr == 1) {
                        setString(String.format("%c*%d", FS_SEC, infoField.m_nFID));
                    } else {
                        setString(String.format("%c%d", FS_SEC, infoField.m_nFID));
                    }
                }
                isFirstGID = false;
            }
        }
    }

    /**
     * Writes column by column: each FID is followed by IS and the value from every valid record,
     * so FID 5 over records "A" and "B" becomes 5, IS, A, IS, B.
     */
    private void getMultiInBlock2FID(final BlockInfo infoBlock, MVBlockDataProc procBlockData){
        boolean isFirstField = true;

        for(FieldInfo infoField: infoBlock.getFieldInfoList()) {
            if (isFirstField) {
                setString(String.format("%d", infoField.m_nFID));
            } else {
                setString(String.format("%c%d", FS_SEC, infoField.m_nFID));
            }
            for (int nRecIndex = 0; nRecIndex < procBlockData.getValidCount(); nRecIndex++) {
                setByte(IS_SEC);
                setString(procBlockData.getFieldData(infoField, nRecIndex).replaceAll("\\s+$",""));
            }
            isFirstField = false;
        }
    }

    /**
     * Like getSingleOutBlock2FID, but after each group's GID tag it writes the array header: FS,
     * '$', an 8-digit FID size, a 4-digit record count, the action key, the status, a 3-digit key
     * length and the key.
     */
    private void getMultiOutBlock2FID(final BlockInfo infoBlock, int nReqGID,int nInRecCount) {
        Vector<Integer> vecGIDs = new Vector<>();
        SparseArray<Vector<FieldInfo>> arrGIDField = new SparseArray<>();

        for(FieldInfo infoField: infoBlock.getFieldInfoList()) {
            if(arrGIDField.indexOfKey(infoField.m_nGID) >= 0) {
                arrGIDField.get(infoField.m_nGID).add(infoField);
            } else {
                Vector<FieldInfo> vecField = new Vector<>();
                vecField.add(infoField);
                arrGIDField.put(infoField.m_nGID, vecField);
                vecGIDs.add(infoField.m_nGID);
            }
        }

        String strGID;
        String strRecordCount;
        String strContKeyLen;
        // Local copy of the key: flag 0 clears it for the rest of this call, so later groups also
        // send an empty key.
        String strContKey = m_strContKey;
        byte   nContActionKey;
        byte   nContStatus;
        boolean isFirstGID = true;
        for(int nGID : vecGIDs) {
            if(arrGIDField.indexOfKey(nGID) < 0)
                continue;
            if(nReqGID == -1 || nReqGID == nGID) {
                boolean isFirstField = true;
                strGID = String.format("%d", nGID);
                int nSaveBufPos = -1;
                int nFIDSize = 0;

                for(FieldInfo infoField: arrGIDField.get(nGID)) {

                    if(isFirstField) {
                        // Takes the larger of the input record count and the block's repeat count,
                        // so 3 input records against a repeat count of 20 give "0020".
                        strRecordCount = String.format("%04d",(nInRecCount > infoBlock.m_nRepeatCount) ? nInRecCount : infoBlock.m_nRepeatCount);
                        strContKeyLen  = String.format("%03d", strContKey.length());
                        nContStatus    = 0x40;
                        nContActionKey = 0x30;
                        // Flag 0 sends action '0', status 0x40 and an empty key; 1 sends 0x31 and
                        // 0x01; 2 sends 0x32 and 0x02; 3 sends 0x32 and 0x03. Any other value
                        // keeps '0' and 0x40 but sends the saved key.
                        switch (m_nContFlag){
                            case 0:
                                strContKeyLen = "000";
                                strContKey = "";
                                break;
                            case 1:
                                nContStatus = 0x01;
                                nContActionKey = 0x31;
                                break;
                            case 2:
                                nContStatus = 0x02;
                                nContActionKey = 0x32;
                                break;
                            case 3:
                                nContStatus = 0x03;
                                nContActionKey = 0x32;
                                break;
                            default:
                                break;
                        }

                        if(!isFirstGID && nReqGID == -1)
                            setByte(RS_SEC);
                        // Set its gid.
                        setString(String.format("%s%c%s%c%c", DEFGIDSTR, IS_SEC, strGID, FS_SEC, DEFARRAY));
                        // Save the position of the FID size to fill in later.
                        nSaveBufPos = getBufferPos();
                        // Set array parsing information (fid data size, record count, action key, status, next key length, next key).
                        setString(String.format("%08d%s%c%c%s%s", 0, strRecordCount, nContActionKey, nContStatus, strContKeyLen, strContKey));
                        isFirstField = false;
                    }

                    if(infoBlock.m_bAttribute || infoField.nAttr == 1) {
                        // setString returns the bytes it wrote, so the sum counts only the FS/FID
                        // list that follows the header.
                        nFIDSize += setString(String.format("%c*%d", FS_SEC, infoField.m_nFID));
                    } else {
                        nFIDSize += setString(String.format("%c%d", FS_SEC, infoField.m_nFID));
                    }
                }
                if(nSaveBufPos >= 0 && nFIDSize > 0) {
                    // Rewrites the zero placeholder at nSaveBufPos: plain FIDs 10 and 200 take 3
                    // and 4 bytes, giving "00000007".
                    setStringPos(nSaveBufPos, String.format("%08d", nFIDSize), 8);
                }
                isFirstGID = false;
            }
        }
    }

    /**
     * Reads the section from the current position up to the next GS, cuts it into fields at FS,
     * and builds one record of getRecordMemSize bytes for the block.
     */
    private void getSFID2SingleOutBlock(MVBlockDataProc procBlockData){

        int nRecvBlockStart;
        int nRecvBlockSize;
        int nField;
        boolean isAttr;
        BlockInfo infoBlock = procBlockData.getBlockInfo();
        nRecvBlockStart = getBufferPos();
        nField = findByte(nRecvBlockStart, GS_SEC);
        // With no GS ahead, nothing is consumed and the block data is left unset.
        if(nField < 0) return;
        nRecvBlockSize = nField - nRecvBlockStart;
        int nBlockSize = infoBlock.getRecordMemSize();
        if(nBlockSize + 1 <= 0) return;

        DataBuilder builderData = new DataBuilder(nBlockSize+1);

        for(FieldInfo infoField : infoBlock.getFieldInfoList()) {

            isAttr = (infoBlock.m_bAttribute || infoField.nAttr == 1);
            // Find the end of the field within the block.
            nField = findByte(getBufferPos(), FS_SEC, nRecvBlockStart+nRecvBlockSize);
            if(nField >= 0) {

                // The field spans from the position up to its FS, and the FS is then skipped.
                setConvertItem(infoField, builderData, nField - getBufferPos(), isAttr);

                incPos();
            } else {
                // The last field, or a field past the data that is present, runs to the section
                // end; once the position sits there the length is 0 and setConvertItem writes
                // defaults.
                setConvertItem(infoField, builderData, nRecvBlockStart + nRecvBlockSize - getBufferPos(), isAttr);
            }
        }
        // Steps over the closing GS, so the next output block starts on its own section.
        incPos();

        procBlockData.setData(builderData.getBuffer(), 0, nBlockSize);

        builderData.clearData();
        builderData = null;
    }

    /**
     * Parses a '$' section: the header's record count drives a loop over RS-separated records,
     * each field found by FS, and the result fills count times the record size bytes.
     */
    private void getSFID2MultiOutBlock(MVBlockDataProc procBlockData){

        int nBlockEndIndex;
        int nBlockStartIndex;
        int nRecvBlockSize;
        int nRecIndex;
        int nField;
        BlockInfo infoBlock = procBlockData.getBlockInfo();
        nBlockStartIndex = getBufferPos();
        nBlockEndIndex = findByte(nBlockStartIndex, GS_SEC);
        if(nBlockEndIndex < 0) return;
        nRecvBlockSize = nBlockEndIndex - nBlockStartIndex;

        byte nArrayBlockStart = getByte();
        if(nArrayBlockStart != DEFARRAY) {
            // By now one byte past the section start has been read, and the block data is left
            // unset.
            return;
        }

        // array block...
        // read array data information;
        getInt(8);                      // fid data size
        int nRecvRecCount 	= getInt(4);
        getByte();                      // action key
        byte nStatus        = getByte();
        int nNextKeyLen		= getInt(3);
        // A key length running past the section stops the parse, leaving the flag and key
        // unchanged.
        if(nNextKeyLen > nBlockEndIndex - getBufferPos()) return;
        if(nNextKeyLen > 0) {
            m_strContKey = getString(nNextKeyLen);
        } else {
            m_strContKey = "";
        }

        // Status bits are copied only with a non-empty key; status 0x03 with a key gives flag 3,
        // which the next request writes as action 0x32 with status 0x03.
        m_nContFlag = 0x00;
        if(!m_strContKey.equals("")) {
            if((nStatus & 0x01) != 0x00) {
                m_nContFlag |= 0x01;
            }
            if((nStatus & 0x02) != 0x00) {
                m_nContFlag |= 0x02;
            }
        }

        // A record count of 0 gives size 0, so no records are read and setData receives a length
        // of 0.
        int nBlockSize = infoBlock.getRecordMemSize() * nRecvRecCount;
        if(nBlockSize + 1 <= 0) return;

        DataBuilder builderData = new DataBuilder(nBlockSize+1);
        int nRecordStartIndex, nRecordEndIndex; // Part data start, end field seperator
        for(nRecIndex = 0; nRecIndex < nRecvRecCount; nRecIndex++) { // for records..
            nRecordStartIndex = getBufferPos();
            // A record ends at the next RS inside the section; the last record, which has no RS,
            // ends at the section end.
            nRecordEndIndex = findByte(nRecordStartIndex, RS_SEC, nBlockEndIndex);
            if(nRecordEndIndex < 0) nRecordEndIndex = nBlockEndIndex;

            for(FieldInfo infoField : infoBlock.getFieldInfoList()) { // for payload(part)...
                nField = findByte(getBufferPos(), FS_SEC, nRecordEndIndex);
                if(nField < 0) nField = nRecordEndIndex;

                setConvertItem(infoField, builderData, nField - getBufferPos(),
                        (infoBlock.m_bAttribute || infoField.nAttr == 1));

                // No separator stands at the record end, so the position moves only when an FS was
                // found.
                if(nField != nRecordEndIndex) incPos();
            }
            if(nRecordEndIndex != nBlockEndIndex) incPos();
        }
        // Steps over the closing GS of the section.
        incPos();

        procBlockData.setData(builderData.getBuffer(), 0, nBlockSize);
        builderData.clearData();
        builderData = null;
    }

    /**
     * Returns the first block with a matching name, or null when the name is not found or is
     * already in m_setProcessed.
     */
    private BlockInfo getTargetBlockInfo(final String strBlockName, final TranInfo infoTran) {
        for(BlockInfo infoBlock : infoTran.getBlockInfoList()) {
            if(strBlockName.equals(infoBlock.m_szBlockName)) {
                if(m_setProcessed.contains(strBlockName)) return null;
                return infoBlock;
            }
        }
        return null;
    }

    private void setOutBlockProcessed(final  String strBlockName) {
        m_setProcessed.add(strBlockName);
    }

    /**
     * Type 1 is copied as a number with '0' as default, type 0 as text with ' ' as default, and
     * any other type as binary with 0x00 as default. For an attribute field the first source byte
     * is the attribute character, which is mapped by getAttr and appended after the value, so the
     * field takes nLength+1 bytes; an empty source field gets the attribute of ' '.
     */
    private void setConvertItem(FieldInfo infoField, DataBuilder builderData, int nSrcFieldLength, boolean isAttr) {

        switch(infoField.nDataType) {
            case 1:
                if(isAttr) {
                    if(nSrcFieldLength > 0) {
                        byte nAttr = getAttr(getByte());
                        // One byte less is copied, since the attribute character was already read.
                        copyNumBytes(builderData, nSrcFieldLength - 1, infoField.nLength);
                        builderData.setByte(nAttr);
                    } else {
                        builderData.setBytes((byte)'0', infoField.nLength);
                        builderData.setByte(getAttr((byte)' '));
                    }
                } else {
                    if(nSrcFieldLength > 0) {
                        copyNumBytes(builderData, nSrcFieldLength, infoField.nLength);
                    } else {
                        builderData.setBytes((byte)'0', infoField.nLength);
                    }
                }
                break;
            case 0:
                if(isAttr) {
                    if(nSrcFieldLength > 0) {
                        byte nAttr = getAttr(getByte());
                        copyBytes(builderData, nSrcFieldLength - 1, infoField.nLength);
                        builderData.setByte(nAttr);
                    } else {
                        builderData.setBytes((byte)' ', infoField.nLength);
                        builderData.setByte(getAttr((byte)' '));
                    }
                } else {
                    if(nSrcFieldLength > 0) {
                        copyBytes(builderData, nSrcFieldLength, infoField.nLength);
                    } else {
                        builderData.setBytes((byte)' ', infoField.nLength);
                    }
                }
                break;
            default:
                if(isAttr) {
                    if(nSrcFieldLength > 0) {
                        byte nAttr = getAttr(getByte());
                        copyBinBytes(builderData, nSrcFieldLength - 1, infoField.nLength);
                        builderData.setByte(nAttr);
                    } else {
                        builderData.setBytes((byte)0x00, infoField.nLength);
                        builderData.setByte(getAttr((byte)' '));
                    }
                } else {
                    if(nSrcFieldLength > 0) {
                        copyBinBytes(builderData, nSrcFieldLength, infoField.nLength);
                    } else {
                        builderData.setBytes((byte)0x00, infoField.nLength);
                    }
                }
                break;
        }
    }

    /// Maps an attribute character to its attribute byte.
    private byte getAttr(byte nValue) {
        byte nAttr = 0x00;

        switch(nValue) {
            case ' ':
            case 'B':
                nAttr =	0x40;
                break;
            case '+':
                nAttr =	0x30;
                break;
            case '-':
                nAttr =	0x20;
                break;
            default:
                break;
        }
        return (byte)(nAttr&0xFF);
    }

    @Override
    public void setByte(byte nValue) {
        // Grows the buffer first, so the inherited write always has room.
        checkIncBuffer(1);
        super.setByte(nValue);
    }

    public int setString(String strData) {
        // The length is measured in EUC-KR bytes; an empty string writes nothing and returns 0,
        // and the returned count is what getMultiOutBlock2FID adds up.
        int nLength = strData.getBytes(java.nio.charset.Charset.forName("EUC-KR")).length;
        if(nLength <= 0) return 0;
        checkIncBuffer(nLength);
        return super.setString(strData, nLength);
    }

    /// Copies the data to destination structure padding with spaces.
    public void copyBytes(DataBuilder dataBuilder, int nSrcLength, int nDstLength) {

        // The source always advances by the full nSrcLength, so "ABCDE" into width 3 gives "ABC",
        // and "AB" into width 4 gives "AB  ".
        int nCopyLength = Math.min(nSrcLength, nDstLength);
        dataBuilder.setBytes(super.getBuffer(), super.getBufferPos(), nCopyLength);
        super.seek(nSrcLength, 1);
        if(nDstLength > nSrcLength) {
            dataBuilder.setBytes((byte)' ', nDstLength - nSrcLength);
        }
    }

    /** Copies function for number.
     *Right-aligns the digits padded with leading zeros, keeping a leading minus sign.*/
    public void copyNumBytes(DataBuilder dataBuilder, int nSrcLength, int nDstLength) {
        // "-12" into width 5 gives "-0012", and "12345" into width 3 keeps the rightmost "345";
        // the source always advances by the whole field.
        dataBuilder.setBytesNM((byte)'0', nDstLength);

        // Reads the sign without moving the position, which incPos then does for the '-' byte.
        if(getByteNM() == '-') {
            dataBuilder.setByte((byte)'-');
            super.incPos();
            nSrcLength--;
            nDstLength--;
        }

        int nCopyLength = Math.min(nSrcLength, nDstLength);
        if(nDstLength > nSrcLength) {
            dataBuilder.seek(nDstLength - nSrcLength, 1);
            dataBuilder.setBytes(super.getBuffer(), super.getBufferPos(), nCopyLength);
        } else if(nDstLength < nSrcLength){
            dataBuilder.setBytes(super.getBuffer(), super.getBufferPos() + (nSrcLength - nDstLength), nCopyLength);
        } else {
            dataBuilder.setBytes(super.getBuffer(), super.getBufferPos(), nCopyLength);
        }
        super.seek(nSrcLength, 1);
    }

    /// Copy Binary Data.
    public void copyBinBytes(DataBuilder dataBuilder, int nSrcLength, int nDstLength) {
        // Same truncation and advance as copyBytes, but the padding is 0x00 bytes.
        int nCopyLength = Math.min(nSrcLength, nDstLength);
        dataBuilder.setBytes(super.getBuffer(), super.getBufferPos(), nCopyLength);
        super.seek(nSrcLength, 1);
        if(nDstLength > nSrcLength) {
            dataBuilder.setBytes(((byte)0x00), nDstLength - nSrcLength);
        }
    }

    /// Checks whether the remain size is smaller than input size then call incBuffer function.
    public boolean checkIncBuffer(int nSize) {
        if(getRemainBufferSize() < nSize) {
            // Grows by at least 1 KB: writing 3000 bytes with 100 left grows the buffer by 3000.
            incBuffer(Math.max(BUF_INC_SIZE, nSize));
            return true;
        } else {
            return false;
        }
    }
}
