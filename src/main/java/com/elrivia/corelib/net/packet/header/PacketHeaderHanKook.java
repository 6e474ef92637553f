/*
 * Defines the fixed-width header blocks of a packet format, each as a nested class whose public
 * fields mirror one block byte for byte, next to the character codes, bit flags and block sizes
 * used to fill and size those blocks. Every block class converts in two ways. setHeader and
 * getHeader walk a raw byte array with a running offset, writing numeric fields as zero-padded
 * decimal text and everything else as raw bytes. setPacketBuilder and getPacketBuilder move the
 * same fields, in the same order, through a PacketBuilder. The sizes combine into the core, send
 * and receive totals, and getPacketSize reads a 4-byte big-endian length straight from a buffer.
 */
package com.elrivia.corelib.net.packet.header;

import com.mvigs.engine.net.packet.header.PacketHeader;
import com.mvigs.engine.net.util.PacketBuilder;

import java.util.Arrays;

public class PacketHeaderHanKook {
    /**
     * Unlike every other constant here it is not static, so it can only be read through an
     * instance of the outer class.
     */
    public final int TR_CODE_LENGTH = 5;

    /**
     * Frame-position letters. The same characters recur in other code sets below: 'S' is also
     * CMD_REP and 'E' is also ENCRYPT_USE. A byte can only be decoded against the field it was
     * read from.
     */
    public static final char CH_NONE = 'S';
    public static final char CH_START = 'F';
    public static final char CH_MID = 'C';
    public static final char CH_END = 'E';

    /**
     * ENCRYPT_NO and COMPRESS_NO are both 'N', so the encrypt and compress slots can only be told
     * apart by position, not by value.
     */
    public static final char ENCRYPT_USE = 'E';
    public static final char ENCRYPT_NO = 'N';
    public static final char COMPRESS_USE = 'C';
    public static final char COMPRESS_NO = 'N';
    public static final char COMPRESS_DISABLE = 'X';        //	암호화,압축을 사용하지 않을 경우

    /**
     * Each flag is a distinct single bit, so several combine with OR and are tested with AND. For
     * example (byte) (FLAG_ENCRYPT_USE | FLAG_IP4_USE) is 0x88. Because Java bytes are signed,
     * FLAG_ENCRYPT_USE holds -128, so test (flags & FLAG_ENCRYPT_USE) != 0 rather than comparing
     * with > 0.
     */
    public static final byte FLAG_ENCRYPT_USE = (byte) 0x80;
    public static final byte FLAG_COMPRESS_USE = (byte) 0x40;
    public static final byte FLAG_COMPRESSNO_USE = (byte) 0x20;
    public static final byte FLAG_PBK_USE = (byte) 0x10;
    public static final byte FLAG_IP4_USE = (byte) 0x08;
    public static final byte FLAG_IP6_USE = (byte) 0x04;
    public static final byte FLAG_ENCRYPT_USER_USE = (byte) 0x01; // 기본 암호화 (약식)

    /**
     * Command letters are chars, so a cast is needed to store one in any of the byte fields of the
     * header classes below.
     */
    public static final char CMD_REQ = 'R';            // 클라이언트가 server에 처리요청 및 RequestPacket 전송
    public static final char CMD_REP = 'S';            // server가 클라이언트에 ResponsePacket 전송
    public static final char CMD_REAL = 'P';            // TRS가 서버에 Realdata 전송
    public static final char CMD_BCAST = 'B';            // 서버가 클라이언트에 데이타 전송
    public static final char CMD_XECURE_HANDSHAKE = 'Y'; // Authentication 핸드셰이크 사용시

    // 공지사항 폴링 요청
    // 단축마스터 폴링 요청
    public static final char CMD_POLLING = 'O';            // 클라이언트->서버 Polling

    // PUSH TYPE
    public static final char CMD_PUSH_ADV = '0';            // advise
    public static final char CMD_PUSH_UNADV = '1';            // unadvise

    // SERVER -> CLIENT 전송폴링
    public static final char CMD_SERVER_POLL = '3';            // 서버->클라이언트 Polling
    // Client->Gateway 전송폴링 요청
    public static final char CMD_CLIENT_POLL = '4';
    // client->gateway server IPaddress 전송요청.
    public static final char CMD_PUBLIC_IPADDRESS = 'I';
    // 등록된 클라이언트 일때...동작
    public static final char CMD_REG_CLIENT = 'G';


    // ResultChar - 요청처리 결과상태
    public static final char RT_CMD_SUCCESS = '0';
    /**
     * The result codes are the ASCII digits '0' to '6', so RT_CMD_SUCCESS is the byte 0x30, not
     * zero. The same digit characters are reused by CMD_PUSH_ADV, CMD_PUSH_UNADV, CMD_SERVER_POLL
     * and CMD_CLIENT_POLL.
     */
    public static final char RT_CMD_SYSTEM_ERROR = '1';
    public static final char RT_CMD_APPLICATION_ERROR = '2';
    public static final char RT_CMD_DUMMY_RETURN = '3';
    public static final char RT_CMD_ROLLBACK_RETURN = '4';
    public static final char RT_CMD_COMMIT_RETURN = '5';
    public static final char RT_CMD_SKIP_AND_GO = '6'; // SKIP하고 다음 처리 하기 위해

    // Checking Flag
    public static final byte LOGFLAG_JOURNAL = (byte) 0x1;    // journal 전용
    /**
     * The two log flags occupy separate bits (0x1 and 0x2), so both can be set at once and each is
     * tested with AND.
     */
    public static final byte LOGFLAG_CHECK = (byte) 0x2;    // journal + 연결/해제등 CHECK

    /**
     * Log direction markers are the digit characters '1' and '0', not the numbers 1 and 0.
     */
    public static final char LOGT_SEND = '1'; // SendLog
    public static final char LOGT_RECV = '0'; // RecvLog

    /**
     * 'N' here is the same character as ENCRYPT_NO and COMPRESS_NO, so its meaning depends on the
     * field it sits in.
     */
    public static final char SEND_NEXT_FLAG_PREV = 'B';        // 이전버튼 요청
    public static final char SEND_NEXT_FALG_NEXT = 'N';        // 다음버튼 요청

    /**
     * The four paging markers are distinct letters, so a single byte comparison picks exactly one
     * of them.
     */
    public static final char NEXT_FALG_FIRST = 'E';    // (blank)  Unused Packet(전문없을경우)
    public static final char NEXT_FALG_NEXT = 'F';    // (blank)  다음데이타 Next - 정상
    public static final char NEXT_FALG_PREVIOUS = 'D';    // (blank)  이전데이타 Next - 정상
    public static final char NEXT_FALG_NEXT_PREV = 'M';    // (blank)  다음과 이전존재 Next - 정상

    //PushBase CallType
    public static final byte PUSH_BFLAG_NORMAL = (byte) 0x00;    // 1byte : normal Packet or 1번째 frame or only 1개만 필요
    /**
     * PUSH_BFLAG_ENCRYPT and PUSH_BFLAG_COMPRESS have the same bit values as FLAG_ENCRYPT_USE and
     * FLAG_COMPRESS_USE.
     */
    public static final byte PUSH_BFLAG_ENCRYPT = (byte) 0x80;    // 2byte : Encrypt Packet..   RECV Header, REQ Header
    public static final byte PUSH_BFLAG_COMPRESS = (byte) 0x40;    // 3byte : Compress Packet..  RECV Header, REQ Header
    public static final byte PUSH_BFLAG_SESSION = (byte) 0x20;    // 요청전문 Header 에만 set  --> Async 세션 생성
    /**
     * The split-frame values 1, 2 and 3 form a two-bit code in the low bits rather than three
     * separate flags. PUSH_BFLAG_SEPEND (binary 11) contains the bits of both START (01) and
     * MIDDLE (10), so (flag & PUSH_BFLAG_SEPSTART) != 0 is also true for an end frame. Extract the
     * code with flag & 0x03 and compare it with the constant instead.
     */
    public static final byte PUSH_BFLAG_SEPSTART = (byte) 0x01;    // 분할 Start Frame   - Q,RC 같이 성립
    public static final byte PUSH_BFLAG_SEPMIDDLE = (byte) 0x02;    // 분할 Middle Frame  - Q,RC 같이 성립
    public static final byte PUSH_BFLAG_SEPEND = (byte) 0x03;    // 분할 End Frame  - Q,RC 같이 성립


    /**
     * Each size equals the sum of the field widths its class copies, e.g. 4 + 2 + 1 = 7 for the
     * base header.
     */
    public static final int BASE_HEADER_SIZE = 7;
    /**
     * Field-width sums: SYS is four single bytes + 2 + 4 + 4 + 12 = 26; TRBASE is 12 + 5 + 32 =
     * 49; TRDETAIL is 8 + 1 + 8 + 9 + 1 + 1 + 1 + 8 + 1 + 1 + 6 = 45.
     */
    public static final int SYS_HEADER_SIZE = 26;
    public static final int TRBASE_HEADER_SIZE = 49;
    public static final int TRDETAIL_HEADER_SIZE = 45;
    /**
     * USER adds sixteen fields: 1 + 2 + 5 + 5 + 3 + 2 + 5 + 6 + 1 + 1 + 8 + 5 + 10 + 12 + 12 + 12
     * = 90. CONFIRM is 1 + 1 + 4 = 6 and EAI is 15 + 3 + 12 = 30.
     */
    public static final int USER_HEADER_SIZE = 90;
    public static final int CONFIRM_HEADER_SIZE = 6;
    public static final int EAI_HEADER_SIZE = 30;
    /**
     * 1 + 1 + 8 + 80 + 2 + 1 = 93, matching the MESSAGE block's two flag bytes, 8-byte code,
     * 80-byte text, 2-digit length and final byte.
     */
    public static final int MSG_HEADER_SIZE = 93;

    /**
     * A single raw flag byte, read and written by PACKET_PUSHCOMMON_HEADER.
     */
    public static final int PUSHCOMMON_HEADER_SIZE = 1;
    // Server to Gate 1:N DB TR COMP/ENCRYPT 처리용
    public static final int PUSHCHAIN_HEADER_SIZE = 41;

    /**
     * One PushCnt byte.
     */
    public static final int PUSHAREACOMMON_HEADER_SIZE = 1;        // one gtuid push
    public static final int PUSHAREANORMAL_HEADER_SIZE = 14;    // many gtuid push

    /**
     * The PACKET_WORK_HEADER fields sum to 60: 1 + 1 + 1 + 2 + 5 + 5 + 3 + 5 + 6 + 1 + 8 + 3 + 10
     * + 1 + 1 + 4 + 1 + 2.
     */
    public static final int BT_WORKHEADER_SIZE = 60;        // TR Forword 헤더용


    /**
     * 2 + 5 + 8 = 15, the three arrays of PACKET_REGCLIENT_HEADER.
     */
    public static final int REGCLIENT_SIZE = 15;

    /**
     * BASE + SYS + TRBASE = 7 + 26 + 49 = 82.
     */
    public static final int CORE_HEADER_SIZE = 82;
    /**
     * CORE plus TRDETAIL, USER, CONFIRM and EAI: 82 + 45 + 90 + 6 + 30 = 253.
     */
    public static final int SEND_HEADER_SIZE = 253;
    /**
     * SEND plus the MESSAGE block: 253 + 93 = 346.
     */
    public static final int RECV_HEADER_SIZE = 346;

    // XecureLink Key/DATA Max Size : 253
    public static final int REAL_DATA_SIZE = 253;
    /**
     * 32768 bytes, twice RECV_MAX_REAL_SIZE (16384).
     */
    public static final int SEND_MAX_PACKET_SIZE = (1024 * 32);
    public static final int RECV_MAX_REAL_SIZE = (1024 * 16);
    /**
     * A decimal 8000, not a power of two like the neighbouring limits.
     */
    public static final int HK_SEND_CHAIN_MAX_PACKET_SIZE = 8000;

    // 실시간 PUSH
    public static final int REAL_MAX_PACKET_SIZE = (1024 * 400);        // 실시간 업무 전용
    // 최대 SEND Buffer Size
    public final static int HK_SEND_MAX_PACKET_SIZE = (1024 * 4000);        // 일반적인 application 업무 전용

    /**
     * getBytes() encodes with the platform default charset; for this ASCII text that gives 10
     * bytes, two fewer than the 12-byte TRName field, so placing it there leaves two bytes to pad.
     */
    public static final byte[] TRNAME_REG_CLIENT = "client_reg".getBytes();    // registry
    /**
     * These 12 ASCII characters exactly fill the 12-byte TRName field.
     */
    public static final byte[] TRNAME_HANDSHAKE = "XecureConnec".getBytes();    // xecure


    /**
     * First 7 bytes of every packet: total length, header length and request type, in that order.
     */
    public static class PACKET_BASE_HEADER extends PacketHeader {
        public int TotalLen;                // 전문 총길이
        public short HeaderLen;                // Version Header Length
        public byte TRType;                    // Q,S,P,O : RequestType

        /**
         * Leaves all three fields at zero, so getHeader would produce "0000", "00" and a zero
         * TRType byte.
         */
        public PACKET_BASE_HEADER() {
        }

        /**
         * Fills the fields from the builder through setPacketBuilder, so the builder must hold
         * this block at the position that method reads from.
         */
        public PACKET_BASE_HEADER(PacketBuilder in_builder) {
            setPacketBuilder(in_builder);
        }

        /**
         * Parses the array through setHeader. An array shorter than 7 bytes leaves every field at
         * zero without raising an error.
         */
        public PACKET_BASE_HEADER(byte[] newHeadData) {

            setHeader(newHeadData);
        }


        /**
         * The array must start with this block. The first four bytes are decimal digits, then two
         * more digits, then a raw type byte. For "0253" + "12" + 'Q', TotalLen becomes 253,
         * HeaderLen 12 and TRType 'Q'. Input shorter than BASE_HEADER_SIZE is ignored, keeping the
         * old field values. Non-digit text such as spaces makes the parse calls throw
         * NumberFormatException.
         */
        public void setHeader(byte[] newHeadData) {

            if (newHeadData.length >= BASE_HEADER_SIZE) {
                int nCopyPos = 0;

                byte[] totalLen = new byte[4];
                byte[] headerLen = new byte[2];

                // totalLen(int 4)
                System.arraycopy(newHeadData, nCopyPos, totalLen, 0, totalLen.length);
                // The offset moves by the fixed width rather than by anything read, so every field
                // sits at a constant position.
                nCopyPos += 4;

                // headerLen(int 2)
                System.arraycopy(newHeadData, nCopyPos, headerLen, 0, headerLen.length);
                nCopyPos += 2;

                // Both numbers are parsed only after copying, and new String(byte[]) decodes with
                // the platform default charset, which keeps ASCII digits as digits.
                TotalLen = Integer.parseInt(new String(totalLen));
                HeaderLen = Short.parseShort(new String(headerLen));

                // TRType is kept as the raw byte at offset 6, with no conversion.
                TRType = newHeadData[nCopyPos];
            }
        }


        /**
         * Builds a fresh 7-byte array each call. For TotalLen 253 and HeaderLen 12, "%04d" yields
         * "0253" and "%02d" yields "12", so the result is "025312" followed by the TRType byte.
         */
        public byte[] getHeader() {
            byte[] dataAll = new byte[BASE_HEADER_SIZE];
            int nCopyPos = 0;
            byte[] data;

            data = (String.format("%04d", TotalLen)).getBytes();
            // Copies exactly four bytes, keeping TRType at offset 6 whatever the number.
            System.arraycopy(data, 0, dataAll, nCopyPos, 4);
            nCopyPos += 4;
            data = (String.format("%02d", HeaderLen)).getBytes();
            System.arraycopy(data, 0, dataAll, nCopyPos, 2);
            nCopyPos += 2;
            dataAll[nCopyPos] = TRType;

            return dataAll;
        }

        /**
         * Reads the same three fields through the builder's typed getters after positioning it
         * with seek, in the same order that getHeader lays them out.
         */
        public void setPacketBuilder(PacketBuilder builder) {
            builder.seek(0, 0);

            TotalLen = builder.getInt();
            HeaderLen = builder.getShort();
            TRType = builder.getByte();
        }

        /**
         * Allocates a builder sized to BASE_HEADER_SIZE and fills it through the overload below,
         * so both output paths share one field order.
         */
        public PacketBuilder getPacketBuilder() {
            PacketBuilder builder = new PacketBuilder(BASE_HEADER_SIZE);
            getPacketBuilder(builder);
            return builder;
        }

        /**
         * Writes the fields in the order setPacketBuilder reads them, into a builder supplied by
         * the caller.
         */
        public void getPacketBuilder(PacketBuilder out_builder) {

            out_builder.setInt(TotalLen);
            out_builder.setShort(HeaderLen);
            out_builder.setByte(TRType);
        }
    }

    /**
     * Assembles a 32-bit big-endian integer from the four bytes starting at nOffset. Each byte is
     * shifted into place and masked, which strips the sign extension Java applies when a negative
     * byte is shifted. For bytes 00 00 01 2C the result is 0x12C = 300. A first byte of 0x80 or
     * above gives a negative int. Fewer than four bytes after nOffset throws
     * ArrayIndexOutOfBoundsException. This binary reading differs from the decimal-text TotalLen
     * that PACKET_BASE_HEADER.setHeader parses.
     */
    public static int getPacketSize(final byte[] szData, int nOffset) {
        return ((szData[3 + nOffset] & 0xff) + ((szData[2 + nOffset] << 8) & 0xff00) + ((szData[1 + nOffset] << 16) & 0xff0000) + ((szData[nOffset] << 24) & 0xff000000));
    }

    /**
     * Same big-endian read taken from the start of the buffer.
     */
    public static int getPacketSize(final byte[] szData) {
        return getPacketSize(szData, 0);
    }


    /**
     * Second block of the core header: four single-byte markers, a 2-digit frame count, two
     * 4-digit lengths and 12 bytes of session data.
     */
    public static class PACKET_SYS_HEADER extends PacketHeader {
        public byte CallType;                // Request/Response/Broadcast/Realtime
        public byte InterfaceID;            // 송수신 Interface Type
        public byte EncryptFlag;            // ENCRYPT USE/NO
        public byte PartFlag;

        public short FrameCnt;                // Frame의 개수
        public int OrgPacketLength;            // 압축전 패킷길이
        public int OrgCompressLength;        // 압축 이전 길이 ...

        /**
         * Its length must stay 12: getHeader copies SessionInfo.length bytes into a fixed 26-byte
         * array, so a longer replacement would throw.
         */
        public byte[] SessionInfo = new byte[12];    // Internal ControlPacket( PLT -> Dummy 정보)..

        /**
         * Space-filled defaults, so a fresh header serialises as four spaces, "00", "0000", "0000"
         * and twelve spaces rather than as zero bytes.
         */
        public PACKET_SYS_HEADER() {
            CallType = ' ';
            InterfaceID = ' ';
            EncryptFlag = ' ';
            PartFlag = ' ';
            FrameCnt = 0;
            OrgPacketLength = 0;
            OrgCompressLength = 0;
            Arrays.fill(SessionInfo, (byte) ' ');
        }

        public PACKET_SYS_HEADER(PacketBuilder in_builder) {
            setPacketBuilder(in_builder);
        }

        /**
         * Does not run the space-filling constructor. If the array is too short, the byte fields
         * stay 0 and SessionInfo keeps twelve zero bytes.
         */
        public PACKET_SYS_HEADER(byte[] newHeadData) {
            setHeader(newHeadData);
        }

        /**
         * Layout by offset: CallType 0, InterfaceID 1, EncryptFlag 2, PartFlag 3, FrameCnt digits
         * 4–5, OrgPacketLength digits 6–9, OrgCompressLength digits 10–13, SessionInfo 14–25.
         * Input shorter than 26 bytes is ignored. Non-numeric text in any of the three number
         * slots throws NumberFormatException.
         */
        public void setHeader(byte[] newHeadData) {

            if (newHeadData.length >= SYS_HEADER_SIZE) {

                int nCopyPos = 0;
                byte[] frameCnt = new byte[2];
                byte[] orgPacketLength = new byte[4];
                byte[] orgCompressLength = new byte[4];

                CallType = newHeadData[nCopyPos];
                nCopyPos += 1;
                InterfaceID = newHeadData[nCopyPos];
                nCopyPos += 1;
                EncryptFlag = newHeadData[nCopyPos];
                nCopyPos += 1;
                PartFlag = newHeadData[nCopyPos];
                nCopyPos += 1;

                System.arraycopy(newHeadData, nCopyPos, frameCnt, 0, frameCnt.length);
                nCopyPos += 2;
                System.arraycopy(newHeadData, nCopyPos, orgPacketLength, 0, orgPacketLength.length);
                nCopyPos += 4;
                System.arraycopy(newHeadData, nCopyPos, orgCompressLength, 0, orgCompressLength.length);
                nCopyPos += 4;

                // Parsing happens after all three digit groups are copied. For "03", "1024",
                // "0512" the result is FrameCnt 3, OrgPacketLength 1024 and OrgCompressLength 512.
                FrameCnt = Short.parseShort(new String(frameCnt));
                OrgPacketLength = Integer.parseInt(new String(orgPacketLength));
                OrgCompressLength = Integer.parseInt(new String(orgCompressLength));

                // Copies into the existing SessionInfo array, so other code holding that array
                // reference sees the new bytes.
                System.arraycopy(newHeadData, nCopyPos, SessionInfo, 0, SessionInfo.length);
                nCopyPos += 12;

            }
        }

        /**
         * Mirror of setHeader: single bytes first, then the three numbers as zero-padded decimal
         * text, then SessionInfo at offset 14.
         */
        public byte[] getHeader() {
            byte[] dataAll = new byte[SYS_HEADER_SIZE];
            int nCopyPos = 0;
            byte[] data;

            dataAll[nCopyPos] = CallType;
            nCopyPos += 1;
            dataAll[nCopyPos] = InterfaceID;
            nCopyPos += 1;
            dataAll[nCopyPos] = EncryptFlag;
            nCopyPos += 1;
            dataAll[nCopyPos] = PartFlag;
            nCopyPos += 1;
            // Only the first two characters are copied, keeping OrgPacketLength at offset 6.
            // FrameCnt 3 becomes "03".
            data = String.format("%02d", FrameCnt).getBytes();
            System.arraycopy(data, 0, dataAll, nCopyPos, 2);
            nCopyPos += 2;
            data = String.format("%04d", OrgPacketLength).getBytes();
            System.arraycopy(data, 0, dataAll, nCopyPos, 4);
            nCopyPos += 4;
            data = String.format("%04d", OrgCompressLength).getBytes();
            System.arraycopy(data, 0, dataAll, nCopyPos, 4);
            nCopyPos += 4;
            System.arraycopy(SessionInfo, 0, dataAll, nCopyPos, SessionInfo.length);
            nCopyPos += 12;

            return dataAll;
        }

        /**
         * Reads each field through the builder's typed getters after seek. SessionInfo is replaced
         * by whatever array getBytes returns rather than filled in place as setHeader does.
         */
        public void setPacketBuilder(PacketBuilder builder) {
            builder.seek(0, 0);

            CallType = builder.getByte();
            InterfaceID = builder.getByte();
            EncryptFlag = builder.getByte();
            PartFlag = builder.getByte();
            FrameCnt = builder.getShort();
            OrgPacketLength = builder.getInt();
            OrgCompressLength = builder.getInt();
            SessionInfo = builder.getBytes(12);
        }

        /**
         * Allocates a builder of SYS_HEADER_SIZE and fills it through the overload below.
         */
        public PacketBuilder getPacketBuilder() {
            PacketBuilder builder = new PacketBuilder(SYS_HEADER_SIZE);
            getPacketBuilder(builder);
            return builder;
        }

        /**
         * Writes the fields in the order setPacketBuilder reads them.
         */
        public void getPacketBuilder(PacketBuilder out_builder) {
            out_builder.setByte(CallType);
            out_builder.setByte(InterfaceID);
            out_builder.setByte(EncryptFlag);
            out_builder.setByte(PartFlag);
            out_builder.setShort(FrameCnt);
            out_builder.setInt(OrgPacketLength);
            out_builder.setInt(OrgCompressLength);
            out_builder.setBytes(SessionInfo);
        }
    }

    /**
     * Third core block: three fixed-width raw byte areas with no numeric parsing, so setHeader
     * cannot throw a parse error.
     */
    public static class PACKET_TRBASE_HEADER extends PacketHeader {
        public byte[] TRName = new byte[12];   // TRCD(C3)+1sp+ TRCODE(C5) + TRNO(C3)
        public byte[] ScrNo = new byte[5];
        public byte[] GtUid = new byte[32];        // gateway ID

        /**
         * Fills all three areas with spaces. The other constructors skip this, leaving zero bytes
         * when the input is too short.
         */
        public PACKET_TRBASE_HEADER() {
            Arrays.fill(TRName, (byte) ' ');
            Arrays.fill(ScrNo, (byte) ' ');
            Arrays.fill(GtUid, (byte) ' ');
        }

        public PACKET_TRBASE_HEADER(PacketBuilder in_builder) {
            setPacketBuilder(in_builder);
        }

        public PACKET_TRBASE_HEADER(byte[] newHeadData) {
            setHeader(newHeadData);
        }

        /**
         * Copies TRName from offset 0, ScrNo from 12 and GtUid from 17, ending at 49. Shorter
         * input is ignored and the arrays keep their previous contents.
         */
        public void setHeader(byte[] newHeadData) {

            if (newHeadData.length >= TRBASE_HEADER_SIZE) {
                int nCopyPos = 0;

                System.arraycopy(newHeadData, nCopyPos, TRName, 0, TRName.length);
                nCopyPos += 12;

                System.arraycopy(newHeadData, nCopyPos, ScrNo, 0, ScrNo.length);
                nCopyPos += 5;

                System.arraycopy(newHeadData, nCopyPos, GtUid, 0, GtUid.length);
                nCopyPos += 32;
            }
        }

        /**
         * Each array must keep its declared length. The offsets advance by constants, so a shorter
         * array would leave a zero gap and a longer one would overflow the 49-byte result.
         */
        public byte[] getHeader() {
            byte[] dataAll = new byte[TRBASE_HEADER_SIZE];
            int nCopyPos = 0;

            System.arraycopy(TRName, 0, dataAll, nCopyPos, TRName.length);
            nCopyPos += 12;

            System.arraycopy(ScrNo, 0, dataAll, nCopyPos, ScrNo.length);
            nCopyPos += 5;

            System.arraycopy(GtUid, 0, dataAll, nCopyPos, GtUid.length);
            nCopyPos += 32;


            return dataAll;
        }

        /**
         * Replaces the three arrays with those returned by the builder, in wire order.
         */
        public void setPacketBuilder(PacketBuilder builder) {
            builder.seek(0, 0);

            TRName = builder.getBytes(12);
            ScrNo = builder.getBytes(5);
            GtUid = builder.getBytes(32);
        }

        /**
         * Allocates a builder of TRBASE_HEADER_SIZE and fills it through the overload below.
         */
        public PacketBuilder getPacketBuilder() {
            PacketBuilder builder = new PacketBuilder(TRBASE_HEADER_SIZE);
            getPacketBuilder(builder);
            return builder;
        }

        /**
         * Appends the three arrays in the order setPacketBuilder reads them.
         */
        public void getPacketBuilder(PacketBuilder out_builder) {
            out_builder.setBytes(TRName);
            out_builder.setBytes(ScrNo);
            out_builder.setBytes(GtUid);
        }
    }

    /**
     * Detail block carried after the core header in send packets: handles, language, date and time
     * text and single-byte mode flags, all copied raw with no number parsing.
     */
    public static class PACKET_TRDETAIL_HEADER extends PacketHeader {
        public byte[] WinHandle = new byte[8];
        public byte LangID;
        public byte[] TRdate = new byte[8];
        public byte[] TRtime = new byte[9];
        public byte RTcommand;
        public byte TRContinue;
        public byte ModeFlag;
        public byte[] MCAHandle = new byte[8];
        public byte EAIFlag;
        public byte CheckFlag;
        public byte[] Filler = new byte[6];

        /**
         * Space-fills every field. The byte[] and PacketBuilder constructors skip this.
         */
        public PACKET_TRDETAIL_HEADER() {
            Arrays.fill(WinHandle, (byte) ' ');
            LangID = ' ';
            Arrays.fill(TRdate, (byte) ' ');
            Arrays.fill(TRtime, (byte) ' ');
            RTcommand = ' ';
            TRContinue = ' ';
            ModeFlag = ' ';
            Arrays.fill(MCAHandle, (byte) ' ');
            EAIFlag = ' ';
            CheckFlag = ' ';
            Arrays.fill(Filler, (byte) ' ');
        }

        public PACKET_TRDETAIL_HEADER(PacketBuilder in_builder) {
            setPacketBuilder(in_builder);
        }

        public PACKET_TRDETAIL_HEADER(byte[] newHeadData) {
            setHeader(newHeadData);
        }

        /**
         * Layout by offset: WinHandle 0–7, LangID 8, TRdate 9–16, TRtime 17–25, RTcommand 26,
         * TRContinue 27, ModeFlag 28, MCAHandle 29–36, EAIFlag 37, CheckFlag 38, Filler 39–44.
         * Arrays shorter than 45 bytes are ignored.
         */
        public void setHeader(byte[] newHeadData) {

            if (newHeadData.length >= TRDETAIL_HEADER_SIZE) {
                int nCopyPos = 0;

                System.arraycopy(newHeadData, nCopyPos, WinHandle, 0, WinHandle.length);
                nCopyPos += 8;

                LangID = newHeadData[nCopyPos];
                nCopyPos += 1;

                // TRdate and TRtime are copied as opaque bytes, so no date or time check happens
                // here.
                System.arraycopy(newHeadData, nCopyPos, TRdate, 0, TRdate.length);
                nCopyPos += 8;

                System.arraycopy(newHeadData, nCopyPos, TRtime, 0, TRtime.length);
                nCopyPos += 9;

                RTcommand = newHeadData[nCopyPos];
                nCopyPos += 1;
                TRContinue = newHeadData[nCopyPos];
                nCopyPos += 1;
                ModeFlag = newHeadData[nCopyPos];
                nCopyPos += 1;

                System.arraycopy(newHeadData, nCopyPos, MCAHandle, 0, MCAHandle.length);
                nCopyPos += 8;

                EAIFlag = newHeadData[nCopyPos];
                nCopyPos += 1;
                CheckFlag = newHeadData[nCopyPos];
                nCopyPos += 1;

                System.arraycopy(newHeadData, nCopyPos, Filler, 0, Filler.length);
                nCopyPos += 6;
            }
        }

        /**
         * Writes the fields back at the same offsets setHeader reads. The array fields must keep
         * lengths 8, 8, 9, 8 and 6, because the offset steps are constants.
         */
        public byte[] getHeader() {
            byte[] dataAll = new byte[TRDETAIL_HEADER_SIZE];
            int nCopyPos = 0;

            System.arraycopy(WinHandle, 0, dataAll, nCopyPos, WinHandle.length);
            nCopyPos += 8;

            dataAll[nCopyPos] = LangID;
            nCopyPos += 1;

            System.arraycopy(TRdate, 0, dataAll, nCopyPos, TRdate.length);
            nCopyPos += 8;

            System.arraycopy(TRtime, 0, dataAll, nCopyPos, TRtime.length);
            nCopyPos += 9;

            dataAll[nCopyPos] = RTcommand;
            nCopyPos += 1;
            dataAll[nCopyPos] = TRContinue;
            nCopyPos += 1;
            dataAll[nCopyPos] = ModeFlag;
            nCopyPos += 1;

            System.arraycopy(MCAHandle, 0, dataAll, nCopyPos, MCAHandle.length);
            nCopyPos += 8;

            dataAll[nCopyPos] = EAIFlag;
            nCopyPos += 1;
            dataAll[nCopyPos] = CheckFlag;
            nCopyPos += 1;

            System.arraycopy(Filler, 0, dataAll, nCopyPos, Filler.length);
            nCopyPos += 6;

            return dataAll;
        }

        /**
         * Reads the eleven fields through the builder in wire order. The array fields are
         * replaced, not filled in place.
         */
        public void setPacketBuilder(PacketBuilder builder) {
            builder.seek(0, 0);

            WinHandle = builder.getBytes(8);
            LangID = builder.getByte();
            TRdate = builder.getBytes(8);
            TRtime = builder.getBytes(9);
            RTcommand = builder.getByte();
            TRContinue = builder.getByte();
            ModeFlag = builder.getByte();
            MCAHandle = builder.getBytes(8);
            EAIFlag = builder.getByte();
            CheckFlag = builder.getByte();
            Filler = builder.getBytes(6);
        }

        /**
         * Allocates a builder of TRDETAIL_HEADER_SIZE and fills it through the overload below.
         */
        public PacketBuilder getPacketBuilder() {
            PacketBuilder builder = new PacketBuilder(TRDETAIL_HEADER_SIZE);
            getPacketBuilder(builder);
            return builder;
        }

        /**
         * Writes in the order setPacketBuilder reads.
         */
        public void getPacketBuilder(PacketBuilder out_builder) {
            out_builder.setBytes(WinHandle);
            out_builder.setByte(LangID);
            out_builder.setBytes(TRdate);
            out_builder.setBytes(TRtime);
            out_builder.setByte(RTcommand);
            out_builder.setByte(TRContinue);
            out_builder.setByte(ModeFlag);
            out_builder.setBytes(MCAHandle);
            out_builder.setByte(EAIFlag);
            out_builder.setByte(CheckFlag);
            out_builder.setBytes(Filler);
        }

    }

    /**
     * 90-byte user block of sixteen raw fields: codes, employee and user IDs, account number and
     * address areas, copied with no parsing.
     */
    public static class PACKET_USER_HEADER extends PacketHeader {
        public byte ComCD;
        public byte[] MediaCD1 = new byte[2];
        public byte[] MediaCD2 = new byte[5];
        public byte[] OrgCD = new byte[5];
        public byte[] SeqNo = new byte[3];
        public byte[] MediaFlag = new byte[2];            // 채널상세 구분코드
        public byte[] EmpDept = new byte[5];
        public byte[] EmpID = new byte[6];
        public byte EmpSeq;
        public byte BamFlag;
        public byte[] UserID = new byte[8];
        public byte[] BrOpenCD = new byte[5];
        public byte[] AccntNo = new byte[10];
        public byte[] MacAddress = new byte[12];
        public byte[] PubIPAddress = new byte[12];    // HOST Name 값 입력
        public byte[] PrivIPAddress = new byte[12];

        /**
         * Space-fills all sixteen fields. The other constructors do not, so their arrays start as
         * zero bytes.
         */
        public PACKET_USER_HEADER() {
            ComCD = ' ';
            Arrays.fill(MediaCD1, (byte) ' ');
            Arrays.fill(MediaCD2, (byte) ' ');
            Arrays.fill(OrgCD, (byte) ' ');
            Arrays.fill(SeqNo, (byte) ' ');
            Arrays.fill(MediaFlag, (byte) ' ');
            Arrays.fill(EmpDept, (byte) ' ');
            Arrays.fill(EmpID, (byte) ' ');
            EmpSeq = ' ';
            BamFlag = ' ';
            Arrays.fill(UserID, (byte) ' ');
            Arrays.fill(BrOpenCD, (byte) ' ');
            Arrays.fill(AccntNo, (byte) ' ');
            Arrays.fill(MacAddress, (byte) ' ');
            Arrays.fill(PubIPAddress, (byte) ' ');
            Arrays.fill(PrivIPAddress, (byte) ' ');
        }

        public PACKET_USER_HEADER(PacketBuilder in_builder) {
            setPacketBuilder(in_builder);
        }

        public PACKET_USER_HEADER(byte[] newHeadData) {
            setHeader(newHeadData);
        }

        /**
         * Layout by offset: ComCD 0, MediaCD1 1–2, MediaCD2 3–7, OrgCD 8–12, SeqNo 13–15,
         * MediaFlag 16–17, EmpDept 18–22, EmpID 23–28, EmpSeq 29, BamFlag 30, UserID 31–38,
         * BrOpenCD 39–43, AccntNo 44–53, MacAddress 54–65, PubIPAddress 66–77, PrivIPAddress
         * 78–89. Shorter input is ignored.
         */
        public void setHeader(byte[] newHeadData) {

            if (newHeadData.length >= USER_HEADER_SIZE) {

                int nCopyPos = 0;

                ComCD = newHeadData[nCopyPos];
                nCopyPos += 1;

                System.arraycopy(newHeadData, nCopyPos, MediaCD1, 0, MediaCD1.length);
                nCopyPos += 2;

                System.arraycopy(newHeadData, nCopyPos, MediaCD2, 0, MediaCD2.length);
                nCopyPos += 5;

                System.arraycopy(newHeadData, nCopyPos, OrgCD, 0, OrgCD.length);
                nCopyPos += 5;

                System.arraycopy(newHeadData, nCopyPos, SeqNo, 0, SeqNo.length);
                nCopyPos += 3;

                System.arraycopy(newHeadData, nCopyPos, MediaFlag, 0, MediaFlag.length);
                nCopyPos += 2;

                System.arraycopy(newHeadData, nCopyPos, EmpDept, 0, EmpDept.length);
                nCopyPos += 5;

                System.arraycopy(newHeadData, nCopyPos, EmpID, 0, EmpID.length);
                nCopyPos += 6;

                EmpSeq = newHeadData[nCopyPos];
                nCopyPos += 1;
                BamFlag = newHeadData[nCopyPos];
                nCopyPos += 1;

                System.arraycopy(newHeadData, nCopyPos, UserID, 0, UserID.length);
                nCopyPos += 8;

                System.arraycopy(newHeadData, nCopyPos, BrOpenCD, 0, BrOpenCD.length);
                nCopyPos += 5;

                System.arraycopy(newHeadData, nCopyPos, AccntNo, 0, AccntNo.length);
                nCopyPos += 10;

                // The three 12-byte address areas are copied as raw bytes, so whatever text the
                // sender placed there passes through unchanged.
                System.arraycopy(newHeadData, nCopyPos, MacAddress, 0, MacAddress.length);
                nCopyPos += 12;

                System.arraycopy(newHeadData, nCopyPos, PubIPAddress, 0, PubIPAddress.length);
                nCopyPos += 12;

                System.arraycopy(newHeadData, nCopyPos, PrivIPAddress, 0, PrivIPAddress.length);
                nCopyPos += 12;

            }
        }

        /**
         * Writes the fields at the offsets setHeader reads. Each array must keep its declared
         * length for the fixed 90-byte layout to hold.
         */
        public byte[] getHeader() {
            byte[] dataAll = new byte[USER_HEADER_SIZE];
            int nCopyPos = 0;

            dataAll[nCopyPos] = ComCD;
            nCopyPos += 1;

            System.arraycopy(MediaCD1, 0, dataAll, nCopyPos, MediaCD1.length);
            nCopyPos += 2;

            System.arraycopy(MediaCD2, 0, dataAll, nCopyPos, MediaCD2.length);
            nCopyPos += 5;

            System.arraycopy(OrgCD, 0, dataAll, nCopyPos, OrgCD.length);
            nCopyPos += 5;

            System.arraycopy(SeqNo, 0, dataAll, nCopyPos, SeqNo.length);
            nCopyPos += 3;

            System.arraycopy(MediaFlag, 0, dataAll, nCopyPos, MediaFlag.length);
            nCopyPos += 2;

            System.arraycopy(EmpDept, 0, dataAll, nCopyPos, EmpDept.length);
            nCopyPos += 5;

            System.arraycopy(EmpID, 0, dataAll, nCopyPos, EmpID.length);
            nCopyPos += 6;

            dataAll[nCopyPos] = EmpSeq;
            nCopyPos += 1;
            dataAll[nCopyPos] = BamFlag;
            nCopyPos += 1;

            System.arraycopy(UserID, 0, dataAll, nCopyPos, UserID.length);
            nCopyPos += 8;

            System.arraycopy(BrOpenCD, 0, dataAll, nCopyPos, BrOpenCD.length);
            nCopyPos += 5;

            System.arraycopy(AccntNo, 0, dataAll, nCopyPos, AccntNo.length);
            nCopyPos += 10;

            System.arraycopy(MacAddress, 0, dataAll, nCopyPos, MacAddress.length);
            nCopyPos += 12;

            System.arraycopy(PubIPAddress, 0, dataAll, nCopyPos, PubIPAddress.length);
            nCopyPos += 12;

            System.arraycopy(PrivIPAddress, 0, dataAll, nCopyPos, PrivIPAddress.length);
            nCopyPos += 12;


            return dataAll;
        }


        /**
         * Reads the sixteen fields through the builder in wire order, replacing every array field.
         */
        public void setPacketBuilder(PacketBuilder builder) {
            builder.seek(0, 0);

            ComCD = builder.getByte();
            MediaCD1 = builder.getBytes(2);
            MediaCD2 = builder.getBytes(5);
            OrgCD = builder.getBytes(5);
            SeqNo = builder.getBytes(3);
            MediaFlag = builder.getBytes(2);
            EmpDept = builder.getBytes(5);
            EmpID = builder.getBytes(6);
            EmpSeq = builder.getByte();
            BamFlag = builder.getByte();
            UserID = builder.getBytes(8);
            BrOpenCD = builder.getBytes(5);
            AccntNo = builder.getBytes(10);
            MacAddress = builder.getBytes(12);
            PubIPAddress = builder.getBytes(12);
            PrivIPAddress = builder.getBytes(12);
        }

        /**
         * Allocates a builder of USER_HEADER_SIZE and fills it through the overload below.
         */
        public PacketBuilder getPacketBuilder() {
            PacketBuilder builder = new PacketBuilder(USER_HEADER_SIZE);
            getPacketBuilder(builder);
            return builder;
        }

        /**
         * Writes in the order setPacketBuilder reads.
         */
        public void getPacketBuilder(PacketBuilder out_builder) {
            out_builder.setByte(ComCD);
            out_builder.setBytes(MediaCD1);
            out_builder.setBytes(MediaCD2);
            out_builder.setBytes(OrgCD);
            out_builder.setBytes(SeqNo);
            out_builder.setBytes(MediaFlag);
            out_builder.setBytes(EmpDept);
            out_builder.setBytes(EmpID);
            out_builder.setByte(EmpSeq);
            out_builder.setByte(BamFlag);
            out_builder.setBytes(UserID);
            out_builder.setBytes(BrOpenCD);
            out_builder.setBytes(AccntNo);
            out_builder.setBytes(MacAddress);
            out_builder.setBytes(PubIPAddress);
            out_builder.setBytes(PrivIPAddress);
        }
    }

    /**
     * Six-byte block: two raw flag bytes followed by a 4-digit decimal number.
     */
    public static class PACKET_CONFIRM_HEADER extends PacketHeader {
        public byte ConfirmReqFlag;
        public byte ConfirmResFlag;
        public int ConfirmNum;

        /**
         * ConfirmNum is left at 0, so getHeader writes "0000" for it.
         */
        public PACKET_CONFIRM_HEADER() {
            ConfirmReqFlag = ' ';
            ConfirmResFlag = ' ';
        }

        public PACKET_CONFIRM_HEADER(PacketBuilder in_builder) {
            setPacketBuilder(in_builder);
        }

        public PACKET_CONFIRM_HEADER(byte[] newHeadData) {
            setHeader(newHeadData);
        }

        /**
         * Reads the two flags at offsets 0 and 1 and parses offsets 2–5 as decimal text, so "0042"
         * gives ConfirmNum 42. Spaces or other non-digits there throw NumberFormatException. Input
         * shorter than 6 bytes is ignored.
         */
        public void setHeader(byte[] newHeadData) {

            if (newHeadData.length >= CONFIRM_HEADER_SIZE) {
                int nCopyPos = 0;

                ConfirmReqFlag = newHeadData[nCopyPos];
                nCopyPos += 1;
                ConfirmResFlag = newHeadData[nCopyPos];
                nCopyPos += 1;
                byte[] confirmNum = new byte[4];

                System.arraycopy(newHeadData, nCopyPos, confirmNum, 0, confirmNum.length);
                nCopyPos += 4;

                ConfirmNum = Integer.parseInt(new String(confirmNum));
            }
        }

        /**
         * Formats ConfirmNum with "%04d", so 42 becomes "0042", and copies four characters after
         * the flags.
         */
        public byte[] getHeader() {
            byte[] dataAll = new byte[CONFIRM_HEADER_SIZE];
            int nCopyPos = 0;
            byte[] data;

            dataAll[nCopyPos] = ConfirmReqFlag;
            nCopyPos += 1;
            dataAll[nCopyPos] = ConfirmResFlag;
            nCopyPos += 1;

            data = (String.format("%04d", ConfirmNum)).getBytes();
            System.arraycopy(data, 0, dataAll, nCopyPos, 4);
            nCopyPos += 4;

            return dataAll;
        }

        /**
         * Reads the two flags and ConfirmNum through the builder's typed getters.
         */
        public void setPacketBuilder(PacketBuilder builder) {
            builder.seek(0, 0);

            ConfirmReqFlag = builder.getByte();
            ConfirmResFlag = builder.getByte();
            ConfirmNum = builder.getInt();
        }


        /**
         * Allocates a builder of CONFIRM_HEADER_SIZE and fills it through the overload below.
         */
        public PacketBuilder getPacketBuilder() {
            PacketBuilder builder = new PacketBuilder(CONFIRM_HEADER_SIZE);
            getPacketBuilder(builder);
            return builder;
        }

        /**
         * Writes the fields in the order setPacketBuilder reads them.
         */
        public void getPacketBuilder(PacketBuilder out_builder) {

            out_builder.setByte(ConfirmReqFlag);
            out_builder.setByte(ConfirmResFlag);
            out_builder.setInt(ConfirmNum);
        }

    }

    /**
     * 30-byte block of three raw byte areas with no numeric fields.
     */
    public static class PACKET_EAI_HEADER extends PacketHeader {
        public byte[] EaiID = new byte[15]; // 구분은 Left Justify 입력
        public byte[] MediaFlagDetail = new byte[3];
        public byte[] Filler = new byte[12];

        public PACKET_EAI_HEADER() {
            Arrays.fill(EaiID, (byte) ' ');
            Arrays.fill(MediaFlagDetail, (byte) ' ');
            Arrays.fill(Filler, (byte) ' ');
        }

        public PACKET_EAI_HEADER(PacketBuilder in_builder) {
            setPacketBuilder(in_builder);
        }

        public PACKET_EAI_HEADER(byte[] newHeadData) {
            setHeader(newHeadData);
        }

        /**
         * Copies EaiID from offset 0, MediaFlagDetail from 15 and Filler from 18. Input shorter
         * than 30 bytes is ignored.
         */
        public void setHeader(byte[] newHeadData) {

            if (newHeadData.length >= EAI_HEADER_SIZE) {

                int nCopyPos = 0;

                System.arraycopy(newHeadData, nCopyPos, EaiID, 0, EaiID.length);
                nCopyPos += 15;

                System.arraycopy(newHeadData, nCopyPos, MediaFlagDetail, 0, MediaFlagDetail.length);
                nCopyPos += 3;

                System.arraycopy(newHeadData, nCopyPos, Filler, 0, Filler.length);
                nCopyPos += 12;
            }
        }

        /**
         * Writes the three arrays back at offsets 0, 15 and 18. Each must keep its declared
         * length.
         */
        public byte[] getHeader() {
            byte[] dataAll = new byte[EAI_HEADER_SIZE];
            int nCopyPos = 0;

            System.arraycopy(EaiID, 0, dataAll, nCopyPos, EaiID.length);
            nCopyPos += 15;
            System.arraycopy(MediaFlagDetail, 0, dataAll, nCopyPos, MediaFlagDetail.length);
            nCopyPos += 3;
            System.arraycopy(Filler, 0, dataAll, nCopyPos, Filler.length);
            nCopyPos += 12;

            return dataAll;
        }

        /**
         * Reads the three arrays through the builder, replacing the existing ones.
         */
        public void setPacketBuilder(PacketBuilder builder) {
            builder.seek(0, 0);

            EaiID = builder.getBytes(15);
            MediaFlagDetail = builder.getBytes(3);
            Filler = builder.getBytes(12);
        }

        /**
         * Allocates a builder of EAI_HEADER_SIZE and fills it through the overload below.
         */
        public PacketBuilder getPacketBuilder() {
            PacketBuilder builder = new PacketBuilder(EAI_HEADER_SIZE);
            getPacketBuilder(builder);
            return builder;
        }

        /**
         * Writes in the order setPacketBuilder reads.
         */
        public void getPacketBuilder(PacketBuilder out_builder) {

            out_builder.setBytes(EaiID);
            out_builder.setBytes(MediaFlagDetail);
            out_builder.setBytes(Filler);
        }

    }

    /**
     * 93-byte message block that turns the 253-byte send header size into the 346-byte receive
     * size. It holds two type bytes, an 8-byte code, 80 bytes of text, a 2-digit length and one
     * more byte.
     */
    public static class PACKET_MESSAGE_HEADER extends PacketHeader {
        public byte MessageDisType;
        public byte MessageClass;
        public byte[] MessageCD = new byte[8];
        public byte[] Message1 = new byte[80];
        public short Message2Length;
        public byte Message2;

        /**
         * Space-fills the text fields and sets Message2Length to 0, so getHeader writes "00" for
         * it.
         */
        public PACKET_MESSAGE_HEADER() {
            MessageDisType = ' ';
            MessageClass = ' ';
            Arrays.fill(MessageCD, (byte) ' ');
            Arrays.fill(Message1, (byte) ' ');
            Message2Length = 0;
            Message2 = ' ';
        }

        public PACKET_MESSAGE_HEADER(PacketBuilder in_builder) {
            setPacketBuilder(in_builder);
        }

        public PACKET_MESSAGE_HEADER(byte[] newHeadData) {
            setHeader(newHeadData);
        }

        /**
         * Layout by offset: MessageDisType 0, MessageClass 1, MessageCD 2–9, Message1 10–89,
         * length digits 90–91, Message2 92. Input shorter than 93 bytes is ignored.
         */
        public void setHeader(byte[] newHeadData) {

            if (newHeadData.length >= MSG_HEADER_SIZE) {

                int nCopyPos = 0;

                MessageDisType = newHeadData[nCopyPos];
                nCopyPos += 1;
                MessageClass = newHeadData[nCopyPos];
                nCopyPos += 1;

                System.arraycopy(newHeadData, nCopyPos, MessageCD, 0, MessageCD.length);
                nCopyPos += 8;

                System.arraycopy(newHeadData, nCopyPos, Message1, 0, Message1.length);
                nCopyPos += 80;

                byte[] msgLength = new byte[2];
                System.arraycopy(newHeadData, nCopyPos, msgLength, 0, msgLength.length);
                nCopyPos += msgLength.length;

                // The two length characters are parsed as decimal, so "05" gives 5. Non-digits
                // throw NumberFormatException.
                Message2Length = Short.parseShort(new String(msgLength));

                // Message2 holds only the single byte at offset 92.
                Message2 = newHeadData[nCopyPos];
                nCopyPos += 1;
            }
        }

        /**
         * Mirror of setHeader, with Message2Length written as two zero-padded digits at offset 90.
         */
        public byte[] getHeader() {
            byte[] dataAll = new byte[MSG_HEADER_SIZE];
            int nCopyPos = 0;
            byte[] data;

            dataAll[nCopyPos] = MessageDisType;
            nCopyPos += 1;
            dataAll[nCopyPos] = MessageClass;
            nCopyPos += 1;

            System.arraycopy(MessageCD, 0, dataAll, nCopyPos, MessageCD.length);
            nCopyPos += 8;

            System.arraycopy(Message1, 0, dataAll, nCopyPos, Message1.length);
            nCopyPos += 80;

            data = String.format("%02d", Message2Length).getBytes();
            System.arraycopy(data, 0, dataAll, nCopyPos, 2);
            nCopyPos += 2;

            dataAll[nCopyPos] = Message2;
            nCopyPos += 1;

            return dataAll;
        }

        /**
         * Reads the six fields through the builder in wire order.
         */
        public void setPacketBuilder(PacketBuilder builder) {
            builder.seek(0, 0);

            MessageDisType = builder.getByte();
            MessageClass = builder.getByte();
            MessageCD = builder.getBytes(8);
            Message1 = builder.getBytes(80);
            Message2Length = builder.getShort();
            Message2 = builder.getByte();
        }

        /**
         * Allocates a builder of MSG_HEADER_SIZE and fills it through the overload below.
         */
        public PacketBuilder getPacketBuilder() {
            PacketBuilder builder = new PacketBuilder(MSG_HEADER_SIZE);
            getPacketBuilder(builder);
            return builder;
        }

        /**
         * Writes in the order setPacketBuilder reads.
         */
        public void getPacketBuilder(PacketBuilder out_builder) {
            out_builder.setByte(MessageDisType);
            out_builder.setByte(MessageClass);
            out_builder.setBytes(MessageCD);
            out_builder.setBytes(Message1);
            out_builder.setShort(Message2Length);
            out_builder.setByte(Message2);
        }

    }

    /**
     * One-byte block. There is no no-argument constructor, so an instance always starts from a
     * builder or a byte array.
     */
    public static class PACKET_PUSHCOMMON_HEADER extends PacketHeader {
        public byte Flag;    // Internal Common Flag

        public PACKET_PUSHCOMMON_HEADER(PacketBuilder in_builder) {
            setPacketBuilder(in_builder);
        }

        public PACKET_PUSHCOMMON_HEADER(byte[] newHeadData) {
            setHeader(newHeadData);
        }

        /**
         * Takes byte 0 as Flag. An empty array leaves Flag at 0.
         */
        public void setHeader(byte[] newHeadData) {

            if (newHeadData.length >= PUSHCOMMON_HEADER_SIZE) {
                int nCopyPos = 0;

                Flag = newHeadData[nCopyPos];
                nCopyPos += 1;
            }
        }

        /**
         * Returns a new one-byte array holding Flag.
         */
        public byte[] getHeader() {
            byte[] dataAll = new byte[PUSHCOMMON_HEADER_SIZE];
            int nCopyPos = 0;

            dataAll[nCopyPos] = Flag;
            nCopyPos += 1;

            return dataAll;
        }

        /**
         * Reads the single Flag byte through the builder.
         */
        public void setPacketBuilder(PacketBuilder builder) {
            builder.seek(0, 0);

            Flag = builder.getByte();
        }

        /**
         * Allocates a one-byte builder and fills it through the overload below.
         */
        public PacketBuilder getPacketBuilder() {
            PacketBuilder builder = new PacketBuilder(PUSHCOMMON_HEADER_SIZE);
            getPacketBuilder(builder);
            return builder;
        }

        public void getPacketBuilder(PacketBuilder out_builder) {
            out_builder.setByte(Flag);
        }

    }


    /**
     * 41-byte chain block. FrameCnt here is one raw byte, unlike PACKET_SYS_HEADER where the frame
     * count is two decimal digits. The two lengths are still 4-digit decimal text.
     */
    public static class PACKET_PUSHCHAIN_HEADER extends PacketHeader {
        public byte FrameCnt;                        // Frame의 갯수( 0 부터 )
        public int OrgPacketLength;                // 압축전 패킷길이
        public int OrgCompressLength;                // 압축 이전 길이 ...
        public byte[] GtUID = new byte[32];

        public PACKET_PUSHCHAIN_HEADER(PacketBuilder in_builder) {
            setPacketBuilder(in_builder);
        }

        public PACKET_PUSHCHAIN_HEADER(byte[] newHeadData) {
            setHeader(newHeadData);
        }

        /**
         * Layout by offset: FrameCnt 0 as a raw byte, OrgPacketLength digits 1–4,
         * OrgCompressLength digits 5–8, GtUID 9–40. For length text "2048" and "1000" the ints
         * become 2048 and 1000. Non-digits throw NumberFormatException. Input shorter than 41
         * bytes is ignored.
         */
        public void setHeader(byte[] newHeadData) {

            if (newHeadData.length >= PUSHCHAIN_HEADER_SIZE) {
                int nCopyPos = 0;

                FrameCnt = newHeadData[nCopyPos];
                nCopyPos += 1;

                byte[] orgPacketLength = new byte[4];
                System.arraycopy(newHeadData, nCopyPos, orgPacketLength, 0, orgPacketLength.length);
                nCopyPos += 4;

                OrgPacketLength = Integer.parseInt(new String(orgPacketLength));

                byte[] orgCompressLength = new byte[4];
                System.arraycopy(newHeadData, nCopyPos, orgCompressLength, 0, orgCompressLength.length);
                nCopyPos += 4;

                OrgCompressLength = Integer.parseInt(new String(orgCompressLength));

                // GtUID is copied into the existing 32-byte array.
                System.arraycopy(newHeadData, nCopyPos, GtUID, 0, GtUID.length);
                nCopyPos += 32;

            }
        }

        /**
         * Writes FrameCnt as its raw byte and the two lengths as "%04d" text, then GtUID from
         * offset 9.
         */
        public byte[] getHeader() {
            byte[] dataAll = new byte[PUSHCHAIN_HEADER_SIZE];
            int nCopyPos = 0;
            byte[] data;

            dataAll[nCopyPos] = FrameCnt;
            nCopyPos += 1;

            data = String.format("%04d", OrgPacketLength).getBytes();
            System.arraycopy(data, 0, dataAll, nCopyPos, 4);
            nCopyPos += 4;

            data = String.format("%04d", OrgCompressLength).getBytes();
            System.arraycopy(data, 0, dataAll, nCopyPos, 4);
            nCopyPos += 4;

            System.arraycopy(GtUID, 0, dataAll, nCopyPos, GtUID.length);
            nCopyPos += 32;

            return dataAll;
        }

        /**
         * Reads the four fields through the builder's typed getters, replacing GtUID with the
         * returned array.
         */
        public void setPacketBuilder(PacketBuilder builder) {
            builder.seek(0, 0);

            FrameCnt = builder.getByte();
            OrgPacketLength = builder.getInt();
            OrgCompressLength = builder.getInt();
            GtUID = builder.getBytes(32);
        }

        /**
         * Allocates a builder of PUSHCHAIN_HEADER_SIZE and fills it through the overload below.
         */
        public PacketBuilder getPacketBuilder() {
            PacketBuilder builder = new PacketBuilder(PUSHCHAIN_HEADER_SIZE);
            getPacketBuilder(builder);
            return builder;
        }

        /**
         * Writes in the order setPacketBuilder reads.
         */
        public void getPacketBuilder(PacketBuilder out_builder) {
            out_builder.setByte(FrameCnt);
            out_builder.setInt(OrgPacketLength);
            out_builder.setInt(OrgCompressLength);
            out_builder.setBytes(GtUID);
        }

    }

    /**
     * One-byte count block. Because PushCnt is a signed Java byte, a raw count of 200 reads as -56
     * unless it is masked with 0xff.
     */
    public static class PACKET_PUSHAREACOMMON_HEADER extends PacketHeader {
        public byte PushCnt;            // Normal Push 적용된 Record Count

        public PACKET_PUSHAREACOMMON_HEADER(PacketBuilder in_builder) {
            setPacketBuilder(in_builder);
        }

        public PACKET_PUSHAREACOMMON_HEADER(byte[] newHeadData) {
            setHeader(newHeadData);
        }

        /**
         * Takes byte 0 as PushCnt. An empty array leaves it at 0.
         */
        public void setHeader(byte[] newHeadData) {

            if (newHeadData.length >= PUSHAREACOMMON_HEADER_SIZE) {
                int nCopyPos = 0;

                PushCnt = newHeadData[nCopyPos];
                nCopyPos += 1;
            }
        }

        /**
         * Returns a new one-byte array holding PushCnt.
         */
        public byte[] getHeader() {
            byte[] dataAll = new byte[PUSHAREACOMMON_HEADER_SIZE];
            int nCopyPos = 0;

            dataAll[nCopyPos] = PushCnt;
            nCopyPos += 1;

            return dataAll;
        }

        /**
         * Reads PushCnt through the builder.
         */
        public void setPacketBuilder(PacketBuilder builder) {
            builder.seek(0, 0);

            PushCnt = builder.getByte();
        }

        /**
         * Allocates a one-byte builder and fills it through the overload below.
         */
        public PacketBuilder getPacketBuilder() {
            PacketBuilder builder = new PacketBuilder(PUSHAREACOMMON_HEADER_SIZE);
            getPacketBuilder(builder);
            return builder;
        }

        public void getPacketBuilder(PacketBuilder out_builder) {
            out_builder.setByte(PushCnt);
        }

    }

    public static class PACKET_PUSHAREANORMAL_HEADER extends PacketHeader    // RTS 시세 전용 헤더
    {
        public byte[] PushKey = new byte[8];        // PushKey normal
        public short RtsStSize;        // RTS ST List 길이 ( Header ) ...
        public byte RtsStCnt;            // RTS ST List 개수
        /**
         * A signed byte, so lengths above 127 need & 0xff to be read correctly, e.g. a raw 0xC8 is
         * -56 here but 200 after masking.
         */
        public byte PushValLen;        // PushVal Len ...
        public byte[] PushVal;                    // Push Data
        public byte[] RtsStBody;

        /**
         * Leaves PushKey as eight zero bytes and the numeric fields at 0.
         */
        public PACKET_PUSHAREANORMAL_HEADER() {
        }

        public PACKET_PUSHAREANORMAL_HEADER(PacketBuilder in_builder) {
            setPacketBuilder(in_builder);
        }

        public PACKET_PUSHAREANORMAL_HEADER(byte[] newHeadData) {
            setHeader(newHeadData);
        }

        /**
         * Reads PushKey from offsets 0–7, two decimal digits for RtsStSize at 8–9, then RtsStCnt
         * at 10 and PushValLen at 11 as raw bytes. The guard requires at least
         * PUSHAREANORMAL_HEADER_SIZE bytes before anything is read.
         */
        public void setHeader(byte[] newHeadData) {

            if (newHeadData.length >= PUSHAREANORMAL_HEADER_SIZE) {
                int nCopyPos = 0;

                System.arraycopy(newHeadData, nCopyPos, PushKey, 0, PushKey.length);
                nCopyPos += 8;

                byte[] rtStSize = new byte[2];
                System.arraycopy(newHeadData, nCopyPos, rtStSize, 0, rtStSize.length);
                nCopyPos += 2;

                // "12" gives RtsStSize 12. Non-digit text throws NumberFormatException.
                RtsStSize = Short.parseShort(new String(rtStSize));

                RtsStCnt = newHeadData[nCopyPos];
                nCopyPos += 1;

                PushValLen = newHeadData[nCopyPos];
                nCopyPos += 1;
            }
        }

        /**
         * Writes PushKey, RtsStSize as "%02d" text, then the two raw count bytes, into an array of
         * PUSHAREANORMAL_HEADER_SIZE bytes.
         */
        public byte[] getHeader() {
            byte[] dataAll = new byte[PUSHAREANORMAL_HEADER_SIZE];
            int nCopyPos = 0;
            byte[] data;

            System.arraycopy(PushKey, 0, dataAll, nCopyPos, PushKey.length);
            nCopyPos += 8;

            data = String.format("%02d", RtsStSize).getBytes();
            System.arraycopy(data, 0, dataAll, nCopyPos, 2);
            nCopyPos += 2;

            dataAll[nCopyPos] = RtsStCnt;
            nCopyPos += 1;

            dataAll[nCopyPos] = PushValLen;
            nCopyPos += 1;

            return dataAll;
        }

        /**
         * Reads the four fields through the builder's typed getters in wire order.
         */
        public void setPacketBuilder(PacketBuilder builder) {
            builder.seek(0, 0);

            PushKey = builder.getBytes(8);
            RtsStSize = builder.getShort();
            RtsStCnt = builder.getByte();
            PushValLen = builder.getByte();
        }

        /**
         * Allocates a builder of PUSHAREANORMAL_HEADER_SIZE and fills it through the overload
         * below.
         */
        public PacketBuilder getPacketBuilder() {
            PacketBuilder builder = new PacketBuilder(PUSHAREANORMAL_HEADER_SIZE);
            getPacketBuilder(builder);
            return builder;
        }

        /**
         * Writes in the order setPacketBuilder reads.
         */
        public void getPacketBuilder(PacketBuilder out_builder) {
            out_builder.setBytes(PushKey);
            out_builder.setShort(RtsStSize);
            out_builder.setByte(RtsStCnt);
            out_builder.setByte(PushValLen);
        }

    }

    /**
     * A 60-byte work block of raw bytes with no numeric parsing. It is an inner class, not a
     * static one, so it can only be created through an instance of the outer class, as in
     * outer.new PACKET_WORK_HEADER(data).
     */
    public class PACKET_WORK_HEADER extends PacketHeader {

        public byte LangID;            // ENGLISH:'E'     KOEREAN:'K'
        public byte ModeFlag;            // Server, Client, Real
        public byte CoCD;
        public byte[] MediaCD1 = new byte[2];
        public byte[] MediaCD2 = new byte[5];
        public byte[] OrgCD = new byte[5];    // 취급기관
        public byte[] SeqNo = new byte[3];    // 단말기 일련번호
        public byte[] DeptCD = new byte[5];
        public byte[] EmpID = new byte[6];
        public byte EmpSeq;
        public byte[] UserID = new byte[8];
        /**
         * Three bytes here, whereas the BrOpenCD of PACKET_USER_HEADER is five, so values cannot
         * be copied between the two blocks unchanged.
         */
        public byte[] BrOpenCD = new byte[3];
        public byte[] AccntNo = new byte[10];
        public byte ConfirmReqFlag;
        public byte ConfirmResFlag;
        /**
         * Kept as four raw bytes, whereas PACKET_CONFIRM_HEADER parses its ConfirmNum into an int.
         */
        public byte[] ConfirmNum = new byte[4];
        public byte VHTS;
        public byte[] MediaFlag = new byte[2];    // MCA 구분 영역( TOP/MCA Route ) ........

        public PACKET_WORK_HEADER(PacketBuilder in_builder) {
            setPacketBuilder(in_builder);
        }

        public PACKET_WORK_HEADER(byte[] newHeadData) {
            setHeader(newHeadData);
        }

        /**
         * Layout by offset: LangID 0, ModeFlag 1, CoCD 2, MediaCD1 3–4, MediaCD2 5–9, OrgCD 10–14,
         * SeqNo 15–17, DeptCD 18–22, EmpID 23–28, EmpSeq 29, UserID 30–37, BrOpenCD 38–40, AccntNo
         * 41–50, ConfirmReqFlag 51, ConfirmResFlag 52, ConfirmNum 53–56, VHTS 57, MediaFlag 58–59.
         * Input shorter than 60 bytes is ignored.
         */
        public void setHeader(byte[] newHeadData) {

            if (newHeadData.length >= BT_WORKHEADER_SIZE) {

                int nCopyPos = 0;

                LangID = newHeadData[nCopyPos];
                nCopyPos += 1;
                ModeFlag = newHeadData[nCopyPos];
                nCopyPos += 1;
                CoCD = newHeadData[nCopyPos];
                nCopyPos += 1;

                System.arraycopy(newHeadData, nCopyPos, MediaCD1, 0, MediaCD1.length);
                nCopyPos += 2;

                System.arraycopy(newHeadData, nCopyPos, MediaCD2, 0, MediaCD2.length);
                nCopyPos += 5;

                System.arraycopy(newHeadData, nCopyPos, OrgCD, 0, OrgCD.length);
                nCopyPos += 5;

                System.arraycopy(newHeadData, nCopyPos, SeqNo, 0, SeqNo.length);
                nCopyPos += 3;

                System.arraycopy(newHeadData, nCopyPos, DeptCD, 0, DeptCD.length);
                nCopyPos += 5;

                System.arraycopy(newHeadData, nCopyPos, EmpID, 0, EmpID.length);
                nCopyPos += 6;

                EmpSeq = newHeadData[nCopyPos];
                nCopyPos += 1;

                System.arraycopy(newHeadData, nCopyPos, UserID, 0, UserID.length);
                nCopyPos += 8;

                System.arraycopy(newHeadData, nCopyPos, BrOpenCD, 0, BrOpenCD.length);
                nCopyPos += 3;

                System.arraycopy(newHeadData, nCopyPos, AccntNo, 0, AccntNo.length);
                nCopyPos += 10;

                ConfirmReqFlag = newHeadData[nCopyPos];
                nCopyPos += 1;
                ConfirmResFlag = newHeadData[nCopyPos];
                nCopyPos += 1;

                System.arraycopy(newHeadData, nCopyPos, ConfirmNum, 0, ConfirmNum.length);
                nCopyPos += 4;

                VHTS = newHeadData[nCopyPos];
                nCopyPos += 1;

                System.arraycopy(newHeadData, nCopyPos, MediaFlag, 0, MediaFlag.length);
                nCopyPos += 2;
            }
        }

        /**
         * Writes the eighteen fields at the offsets setHeader reads. The arrays must keep their
         * declared lengths because the offsets advance by constants.
         */
        public byte[] getHeader() {
            byte[] dataAll = new byte[BT_WORKHEADER_SIZE];
            int nCopyPos = 0;

            dataAll[nCopyPos] = LangID;
            nCopyPos += 1;
            dataAll[nCopyPos] = ModeFlag;
            nCopyPos += 1;
            dataAll[nCopyPos] = CoCD;
            nCopyPos += 1;

            System.arraycopy(MediaCD1, 0, dataAll, nCopyPos, MediaCD1.length);
            nCopyPos += 2;

            System.arraycopy(MediaCD2, 0, dataAll, nCopyPos, MediaCD2.length);
            nCopyPos += 5;

            System.arraycopy(OrgCD, 0, dataAll, nCopyPos, OrgCD.length);
            nCopyPos += 5;

            System.arraycopy(SeqNo, 0, dataAll, nCopyPos, SeqNo.length);
            nCopyPos += 3;

            System.arraycopy(DeptCD, 0, dataAll, nCopyPos, DeptCD.length);
            nCopyPos += 5;

            System.arraycopy(EmpID, 0, dataAll, nCopyPos, EmpID.length);
            nCopyPos += 6;

            dataAll[nCopyPos] = EmpSeq;
            nCopyPos += 1;

            System.arraycopy(UserID, 0, dataAll, nCopyPos, UserID.length);
            nCopyPos += 8;

            System.arraycopy(BrOpenCD, 0, dataAll, nCopyPos, BrOpenCD.length);
            nCopyPos += 3;

            System.arraycopy(AccntNo, 0, dataAll, nCopyPos, AccntNo.length);
            nCopyPos += 10;

            dataAll[nCopyPos] = ConfirmReqFlag;
            nCopyPos += 1;
            dataAll[nCopyPos] = ConfirmResFlag;
            nCopyPos += 1;

            System.arraycopy(ConfirmNum, 0, dataAll, nCopyPos, ConfirmNum.length);
            nCopyPos += 4;

            dataAll[nCopyPos] = VHTS;
            nCopyPos += 1;

            System.arraycopy(MediaFlag, 0, dataAll, nCopyPos, MediaFlag.length);
            nCopyPos += 2;

            return dataAll;
        }


        /**
         * Reads the eighteen fields through the builder in wire order, replacing every array
         * field.
         */
        public void setPacketBuilder(PacketBuilder builder) {
            builder.seek(0, 0);

            LangID = builder.getByte();
            ModeFlag = builder.getByte();
            CoCD = builder.getByte();
            MediaCD1 = builder.getBytes(2);
            MediaCD2 = builder.getBytes(5);
            OrgCD = builder.getBytes(5);
            SeqNo = builder.getBytes(3);
            DeptCD = builder.getBytes(5);
            EmpID = builder.getBytes(6);
            EmpSeq = builder.getByte();
            UserID = builder.getBytes(8);
            BrOpenCD = builder.getBytes(3);
            AccntNo = builder.getBytes(10);
            ConfirmReqFlag = builder.getByte();
            ConfirmResFlag = builder.getByte();
            ConfirmNum = builder.getBytes(4);
            VHTS = builder.getByte();
            MediaFlag = builder.getBytes(2);
        }

        /**
         * Allocates a builder of BT_WORKHEADER_SIZE and fills it through the overload below.
         */
        public PacketBuilder getPacketBuilder() {
            PacketBuilder builder = new PacketBuilder(BT_WORKHEADER_SIZE);
            getPacketBuilder(builder);
            return builder;
        }

        /**
         * Writes in the order setPacketBuilder reads.
         */
        public void getPacketBuilder(PacketBuilder out_builder) {
            out_builder.setByte(LangID);
            out_builder.setByte(ModeFlag);
            out_builder.setByte(CoCD);
            out_builder.setBytes(MediaCD1);
            out_builder.setBytes(MediaCD2);
            out_builder.setBytes(OrgCD);
            out_builder.setBytes(SeqNo);
            out_builder.setBytes(DeptCD);
            out_builder.setBytes(EmpID);
            out_builder.setByte(EmpSeq);
            out_builder.setBytes(UserID);
            out_builder.setBytes(BrOpenCD);
            out_builder.setBytes(AccntNo);
            out_builder.setByte(ConfirmReqFlag);
            out_builder.setByte(ConfirmResFlag);
            out_builder.setBytes(ConfirmNum);
            out_builder.setByte(VHTS);
            out_builder.setBytes(MediaFlag);
        }
    }

    // 전용 클라이언트 등록
    public class PACKET_REGCLIENT_HEADER extends PacketHeader {
        public byte[] MediaCD1 = new byte[2];            //	MCA 구분(TOP/IBS)
        public byte[] MediaCD2 = new byte[5];            //	MCA 상세(TOPQ/IBS_PB/TOP_TS)
        public byte[] UserID = new byte[8];            // 인터넷뱅킹(ibs_pb/top_ts)에서 UserID

        /**
         * Also an inner class, so constructing one requires an instance of the outer class. There
         * is no no-argument constructor.
         */
        public PACKET_REGCLIENT_HEADER(PacketBuilder in_builder) {
            setPacketBuilder(in_builder);
        }

        public PACKET_REGCLIENT_HEADER(byte[] newHeadData) {
            setHeader(newHeadData);
        }

        /**
         * Copies MediaCD1 from offset 0, MediaCD2 from 2 and UserID from 7, ending at 15. Input
         * shorter than 15 bytes is ignored.
         */
        public void setHeader(byte[] newHeadData) {

            if (newHeadData.length >= REGCLIENT_SIZE) {

                int nCopyPos = 0;

                System.arraycopy(newHeadData, nCopyPos, MediaCD1, 0, MediaCD1.length);
                nCopyPos += 2;

                System.arraycopy(newHeadData, nCopyPos, MediaCD2, 0, MediaCD2.length);
                nCopyPos += 5;

                System.arraycopy(newHeadData, nCopyPos, UserID, 0, UserID.length);
                nCopyPos += 8;
            }
        }

        /**
         * Writes the three arrays back at offsets 0, 2 and 7 of a new 15-byte array. Each must
         * keep its declared length.
         */
        public byte[] getHeader() {
            byte[] dataAll = new byte[REGCLIENT_SIZE];
            int nCopyPos = 0;

            System.arraycopy(MediaCD1, 0, dataAll, nCopyPos, MediaCD1.length);
            nCopyPos += 2;

            System.arraycopy(MediaCD2, 0, dataAll, nCopyPos, MediaCD2.length);
            nCopyPos += 5;

            System.arraycopy(UserID, 0, dataAll, nCopyPos, UserID.length);
            nCopyPos += 8;


            return dataAll;
        }


        /**
         * Reads the three arrays through the builder, replacing the existing ones.
         */
        public void setPacketBuilder(PacketBuilder builder) {
            builder.seek(0, 0);

            MediaCD1 = builder.getBytes(2);
            MediaCD2 = builder.getBytes(5);
            UserID = builder.getBytes(8);
        }

        /**
         * Allocates a builder of REGCLIENT_SIZE and fills it through the overload below.
         */
        public PacketBuilder getPacketBuilder() {
            PacketBuilder builder = new PacketBuilder(REGCLIENT_SIZE);
            getPacketBuilder(builder);
            return builder;
        }

        /**
         * Writes in the order setPacketBuilder reads.
         */
        public void getPacketBuilder(PacketBuilder out_builder) {
            out_builder.setBytes(MediaCD1);
            out_builder.setBytes(MediaCD2);
            out_builder.setBytes(UserID);
        }
    }

}
