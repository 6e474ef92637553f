/*
 * Defines fixed-width byte layouts and protocol constants for packet headers: a 48-byte base
 * header (CFSBaseHead) and a 160-byte transaction header (CFSTranHead). Each class holds one
 * public byte or byte array per header slot, prefilled with blanks or zeros in its constructor.
 * setHeader walks an incoming buffer from offset 0, copying each slot in declaration order.
 * getHeader writes the slots back in that same order into a new buffer, so the two mirror each
 * other. Callers fill the arrays in place, and their lengths fix every offset.
 */
package com.elrivia.corelib.net.packet.header;

import java.util.Arrays;

public class PacketHeaderITG {
	public static final byte FS_SOH = (byte) 0x01;
	public static final byte FS_STX = (byte) 0x02;
	public static final byte FS_ETX = (byte) 0x03;
	/**
	 * Each flag is a distinct single bit, 0x80 down to 0x08, so several can be OR-ed into one byte
	 * and tested separately with AND.
	 */
	public static final byte FS_FLAG_ENCRYPT_USE = (byte) 0x80;
	public static final byte FS_FLAG_COMPRESS_USE = (byte) 0x40;
	public static final byte FS_FLAG_COMPRESSNO_USE = (byte) 0x20;
	public static final byte FS_FLAG_PBK_USE = (byte) 0x10;
	public static final byte FS_FLAG_ELECTRO_FORCE = (byte) 0x08;

	/**
	 * 1024 * 2 - 2 = 2046 bytes; MAX_PACKET_SIZE below is 5 * 1024 = 5120.
	 */
	public static final int SEND_MAX_PACKET_SIZE = 1024 * 2 - 2;
	public static final int MAX_PACKET_SIZE = 5 * 1024;

	public static final int FS_DT_STRUCT = 0;
	public static final int FS_DT_SFID = 1;
	public static final int FS_DT_TFID = 2;
	public static final int FS_DT_BLOCK = 3; // BLOCK TYPE
	public static final int FS_DT_TAB = 4;

	public static final byte WM_FIRST_DATA = (byte) 'F';
	public static final byte WM_MID_DATA = (byte) 'M';
	public static final byte WM_LAST_DATA = (byte) 'L';

	public static final byte CMD_FS_TRANSACTION = (byte) 'D';
	public static final byte CMD_FS_SISE_ADV = (byte) 'S';
	public static final byte CMD_FS_SISE_UNADV = (byte) 'B';
	public static final byte CMD_FS_SISE_DATA = (byte) 'C';
	public static final byte CMD_FS_VERINFO = (byte) 'W';
	public static final byte CMD_FS_VERFILE = (byte) 'Z';
	public static final byte CMD_FS_LOGIN_ATA = (byte) 'L';
	public static final byte CMD_FS_TRACE = (byte) '6';

	/**
	 * This group and the CMD_FS_ group are separate code sets in which one letter can mean
	 * different commands. For example, 'C' is CMD_FS_SISE_DATA but PACKET_COMMAND_SISE_REQ, so
	 * compare a value only against constants of its own group.
	 */
	public static final byte PACKET_COMMAND_SISE_ADV = (byte) 'A';
	public static final byte PACKET_COMMAND_SISE_UNADV = (byte) 'B';
	public static final byte PACKET_COMMAND_SISE_REQ = (byte) 'C';
	public static final byte PACKET_COMMAND_SISE_DATA = (byte) 'D';
	public static final byte PACKET_COMMAND_TRANSATION = (byte) 'E';
	public static final byte PACKET_COMMAND_RELEASEDATA = (byte) 'F';
	public static final byte PACKET_COMMAND_PUSH_ADV = (byte) 'G';
	public static final byte PACKET_COMMAND_PUSH_UNADV = (byte) 'H';
	public static final byte PACKET_COMMAND_PUSH_DATA = (byte) 'I';

	public static final int PACKET_PREFIX_SIZE = 3;
	public static final int PACKET_POSTFIX_SIZE = 1;

	/**
	 * Slot widths sum to BASE_HEADER_SIZE: 8+2+1+1+8+1+1+5+1+1+6+8+5 = 48. Every array must keep
	 * its declared length, because setHeader and getHeader derive each offset from the lengths of
	 * the arrays before it. A longer array would shift later slots and overrun the 48-byte buffer.
	 */
	public static class CFSBaseHead {
		public static final int BASE_HEADER_SIZE = 48;
		public byte[] len = new byte[8];
		public byte[] verno = new byte[2];
		public byte encrypt;
		public byte datamode;
		public byte[] orglen = new byte[8];
		public byte cmd;
		public byte pos;
		public byte[] trcode = new byte[5];
		public byte flag;
		public byte proxyflag;
		public byte[] mcode = new byte[6];
		public byte[] rqid = new byte[8];
		public byte[] filler = new byte[5];
		/**
		 * Text slots start as spaces (0x20), encrypt and datamode as 0x00, and rqid as eight ASCII
		 * '0' characters. getHeader on a fresh object therefore yields a blank header with a zero
		 * request id.
		 */
		public CFSBaseHead() {
			super();
			Arrays.fill(len, (byte) 0x20);
			Arrays.fill(verno, (byte) 0x20);
			encrypt = 0x00;
			datamode = 0x00;
			Arrays.fill(orglen, (byte) 0x20);
			cmd = (byte) ' ';
			pos = (byte) ' ';
			Arrays.fill(trcode, (byte) 0x20);
			flag = (byte) ' ';
			proxyflag = (byte) ' ';
			Arrays.fill(mcode, (byte) ' ');
			Arrays.fill(rqid, (byte) '0');
			Arrays.fill(filler, (byte) 0x20);
		}

		/**
		 * A buffer shorter than 48 bytes is ignored and every field keeps its value; a longer one
		 * has only its first 48 bytes read. Offsets are: len 0, verno 8, encrypt 10, datamode 11,
		 * orglen 12, cmd 20, pos 21, trcode 22, flag 27, proxyflag 28, mcode 29, rqid 35, filler
		 * 43. Bytes are copied into the field arrays, so later changes to the buffer do not touch
		 * the header.
		 */
		public void setHeader(byte[] newHeadData) {
			if (newHeadData.length < BASE_HEADER_SIZE)
				return;
			int nCopyPos = 0;
			System.arraycopy(newHeadData, nCopyPos, this.len, 0, this.len.length);
			nCopyPos += this.len.length;

			System.arraycopy(newHeadData, nCopyPos, this.verno, 0, this.verno.length);
			nCopyPos += this.verno.length;

			this.encrypt = newHeadData[nCopyPos];
			nCopyPos++;

			this.datamode = newHeadData[nCopyPos];
			nCopyPos++;

			System.arraycopy(newHeadData, nCopyPos, this.orglen, 0, this.orglen.length);
			nCopyPos += this.orglen.length;

			this.cmd = newHeadData[nCopyPos];
			nCopyPos++;
			this.pos = newHeadData[nCopyPos];
			nCopyPos++;

			System.arraycopy(newHeadData, nCopyPos, this.trcode, 0, this.trcode.length);
			nCopyPos += this.trcode.length;

			this.flag = newHeadData[nCopyPos];
			nCopyPos++;

			this.proxyflag = newHeadData[nCopyPos];
			nCopyPos++;

			System.arraycopy(newHeadData, nCopyPos, this.mcode, 0, this.mcode.length);
			nCopyPos += this.mcode.length;

			System.arraycopy(newHeadData, nCopyPos, this.rqid, 0, this.rqid.length);
			nCopyPos += this.rqid.length;

			System.arraycopy(newHeadData, nCopyPos, this.filler, 0, this.filler.length);
			nCopyPos += this.filler.length;
		}

		/**
		 * Each call returns a new 48-byte array laid out at the offsets setHeader reads, so
		 * passing it to another instance's setHeader reproduces this header.
		 */
		public byte[] getHeader() {
			byte[] dataAll = new byte[BASE_HEADER_SIZE];
			int nCopyPos = 0;
			System.arraycopy(this.len, 0, dataAll, nCopyPos, this.len.length);
			nCopyPos += this.len.length;

			System.arraycopy(this.verno, 0, dataAll, nCopyPos, this.verno.length);
			nCopyPos += this.verno.length;

			dataAll[nCopyPos] = this.encrypt;
			nCopyPos++;

			dataAll[nCopyPos] = this.datamode;
			nCopyPos++;

			System.arraycopy(this.orglen, 0, dataAll, nCopyPos, this.orglen.length);
			nCopyPos += this.orglen.length;

			dataAll[nCopyPos] = this.cmd;
			nCopyPos++;
			dataAll[nCopyPos] = this.pos;
			nCopyPos++;

			System.arraycopy(this.trcode, 0, dataAll, nCopyPos, this.trcode.length);
			nCopyPos += this.trcode.length;

			dataAll[nCopyPos] = this.flag;
			nCopyPos++;

			dataAll[nCopyPos] = this.proxyflag;
			nCopyPos++;

			System.arraycopy(this.mcode, 0, dataAll, nCopyPos, this.mcode.length);
			nCopyPos += this.mcode.length;

			System.arraycopy(this.rqid, 0, dataAll, nCopyPos, this.rqid.length);
			nCopyPos += this.rqid.length;

			System.arraycopy(this.filler, 0, dataAll, nCopyPos, this.filler.length);
			nCopyPos += this.filler.length;

			return dataAll;
		}
	}

	/**
	 * Slot widths sum to TRAN_HEADER_SIZE: 1+1+64+12+2+8+8+3+5+5+5+7+15+15+9 = 160. As in the base
	 * header, array lengths must stay as declared because the offsets follow from them.
	 */
	public static class CFSTranHead {
		public static final int TRAN_HEADER_SIZE = 160;
		public byte media;
		public byte cont;
		public byte[] contkey = new byte[64];
		public byte[] feedback = new byte[12];
		public byte[] filler = new byte[2];
		public byte[] msglen = new byte[8];
		public byte[] seqnum = new byte[8];
		public byte[] srvnum = new byte[3];
		public byte[] tranid = new byte[5];
		public byte[] screencode = new byte[5];
		public byte[] branchcode = new byte[5];
		public byte[] custcode = new byte[7];
		public byte[] sourceip1 = new byte[15];
		public byte[] sourceip2 = new byte[15];
		public byte[] reserved = new byte[9];

		/**
		 * Every slot starts as spaces except cont, which starts as ASCII '4'.
		 */
		public CFSTranHead() {
			media    = (byte) 0x20;
			cont     = (byte) '4';
			Arrays.fill(contkey, (byte) 0x20);
			Arrays.fill(feedback, (byte) 0x20);
			Arrays.fill(filler, (byte) 0x20);
			Arrays.fill(msglen, (byte) 0x20);
			Arrays.fill(seqnum, (byte) 0x20);
			Arrays.fill(srvnum, (byte) 0x20);
			Arrays.fill(tranid, (byte) 0x20);
			Arrays.fill(screencode, (byte) 0x20);
			Arrays.fill(branchcode, (byte) 0x20);
			Arrays.fill(custcode, (byte) 0x20);
			Arrays.fill(sourceip1, (byte) 0x20);
			Arrays.fill(sourceip2, (byte) 0x20);
			Arrays.fill(reserved, (byte) 0x20);
		}

		/**
		 * Buffers under 160 bytes are ignored, and only the first 160 bytes of longer ones are
		 * read. Offsets are: media 0, cont 1, contkey 2, feedback 66, filler 78, msglen 80, seqnum
		 * 88, srvnum 96, tranid 99, screencode 104, branchcode 109, custcode 114, sourceip1 121,
		 * sourceip2 136, reserved 151.
		 */
		public void setHeader(byte[] newHeadData) {
			if (newHeadData.length < TRAN_HEADER_SIZE)
				return;
			int nCopyPos = 0;
			this.media = newHeadData[nCopyPos];
			nCopyPos++;

			this.cont = newHeadData[nCopyPos];
			nCopyPos++;

			System.arraycopy(newHeadData, nCopyPos, this.contkey, 0, this.contkey.length);
			nCopyPos += this.contkey.length;

			System.arraycopy(newHeadData, nCopyPos, this.feedback, 0, this.feedback.length);
			nCopyPos += this.feedback.length;

			System.arraycopy(newHeadData, nCopyPos, this.filler, 0, this.filler.length);
			nCopyPos += this.filler.length;

			System.arraycopy(newHeadData, nCopyPos, this.msglen, 0, this.msglen.length);
			nCopyPos += this.msglen.length;

			System.arraycopy(newHeadData, nCopyPos, this.seqnum, 0, this.seqnum.length);
			nCopyPos += this.seqnum.length;

			System.arraycopy(newHeadData, nCopyPos, this.srvnum, 0, this.srvnum.length);
			nCopyPos += this.srvnum.length;

			System.arraycopy(newHeadData, nCopyPos, this.tranid, 0, this.tranid.length);
			nCopyPos += this.tranid.length;

			System.arraycopy(newHeadData, nCopyPos, this.screencode, 0, this.screencode.length);
			nCopyPos += this.screencode.length;

			System.arraycopy(newHeadData, nCopyPos, this.branchcode, 0, this.branchcode.length);
			nCopyPos += this.branchcode.length;

			System.arraycopy(newHeadData, nCopyPos, this.custcode, 0, this.custcode.length);
			nCopyPos += this.custcode.length;

			System.arraycopy(newHeadData, nCopyPos, this.sourceip1, 0, this.sourceip1.length);
			nCopyPos += this.sourceip1.length;

			System.arraycopy(newHeadData, nCopyPos, this.sourceip2, 0, this.sourceip2.length);
			nCopyPos += this.sourceip2.length;

			System.arraycopy(newHeadData, nCopyPos, this.reserved, 0, this.reserved.length);
			nCopyPos += this.reserved.length;
		}

		/**
		 * Builds a fresh 160-byte buffer with each slot at the offset setHeader reads; the result
		 * shares no storage with the field arrays.
		 */
		public byte[] getHeader() {
			byte[] dataAll = new byte[TRAN_HEADER_SIZE];
			int nCopyPos = 0;
			dataAll[nCopyPos] = this.media;
			nCopyPos++;
			dataAll[nCopyPos] = this.cont;
			nCopyPos++;

			System.arraycopy(this.contkey, 0, dataAll, nCopyPos, this.contkey.length);
			nCopyPos += this.contkey.length;

			System.arraycopy(this.feedback, 0, dataAll, nCopyPos, this.feedback.length);
			nCopyPos += this.feedback.length;

			System.arraycopy(this.filler, 0, dataAll, nCopyPos, this.filler.length);
			nCopyPos += this.filler.length;

			System.arraycopy(this.msglen, 0, dataAll, nCopyPos, this.msglen.length);
			nCopyPos += this.msglen.length;

			System.arraycopy(this.seqnum, 0, dataAll, nCopyPos, this.seqnum.length);
			nCopyPos += this.seqnum.length;

			System.arraycopy(this.srvnum, 0, dataAll, nCopyPos, this.srvnum.length);
			nCopyPos += this.srvnum.length;

			System.arraycopy(this.tranid, 0, dataAll, nCopyPos, this.tranid.length);
			nCopyPos += this.tranid.length;

			System.arraycopy(this.screencode, 0, dataAll, nCopyPos, this.screencode.length);
			nCopyPos += this.screencode.length;

			System.arraycopy(this.branchcode, 0, dataAll, nCopyPos, this.branchcode.length);
			nCopyPos += this.branchcode.length;

			System.arraycopy(this.custcode, 0, dataAll, nCopyPos, this.custcode.length);
			nCopyPos += this.custcode.length;

			System.arraycopy(this.sourceip1, 0, dataAll, nCopyPos, this.sourceip1.length);
			nCopyPos += this.sourceip1.length;

			System.arraycopy(this.sourceip2, 0, dataAll, nCopyPos, this.sourceip2.length);
			nCopyPos += this.sourceip2.length;

			System.arraycopy(this.reserved, 0, dataAll, nCopyPos, this.reserved.length);
			nCopyPos += this.reserved.length;

			// nCopyPos ends at exactly 160 here. A slot added without raising TRAN_HEADER_SIZE
			// would make the last arraycopy throw.
			return dataAll;
		}
	}
}
