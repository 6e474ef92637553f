// Stand-in replacement of the outside engine (com.mvigs.engine): a TR layout read from a layout ("qry") file.
package com.mvigs.engine.data;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A TR layout: the TR settings and its blocks in declaration order.
 *
 * <p>Layout ("qry") file format, as readQryFromFile reads it. The files are EUC-KR text and
 * MVFileIO opens them by name from screen/qry/ (the update folder first, then the assets). Each
 * line is one entry of words separated by blanks. Blank lines and lines starting with '#' are
 * skipped. The whole line is case-sensitive.
 *
 * <pre>
 * BEGIN_FUNCTION_MAP                 the Expert part (optional here): ExpertBaseProc takes the
 * .Func, title, T0001                third comma field of its first line as the layout file to
 * END_FUNCTION_MAP                   read; readQryFromFile skips the whole section
 *
 * TRAN  code [screen=no] [server=H|C|V|F] [mode=.Tab|.SFID|.TFID|.Struct] [occurs=width]
 *            [header=n] [keyenc]
 * BLOCK name in|out [occurs[=repeat]] [attr] [target=outBlock[:GID[:flag]]]
 * FIELD name char|num|bin length [fid=n] [gid=n] [attr]
 * </pre>
 *
 * <ul>
 * <li>TRAN, exactly once: the TR code (sTrCode); the 5-byte screen number (default ""); the server
 * destination (default "H"); the data mode (default struct); the width of the record-count prefix
 * before OCCURS data in struct mode (default 0 = none); the data header type (default 0); keyenc
 * makes struct input come from MVBlockDataProc.getStructInputData.</li>
 * <li>BLOCK: an input or output block; occurs makes it multi-record, with an optional fixed record
 * count; attr gives every field an attribute byte; target names the output block an input block
 * asks for in FID mode.</li>
 * <li>FIELD: a field of the last BLOCK, in record order: its type, width in bytes, FID number and
 * group id (default 0) and its own attribute byte.</li>
 * </ul>
 * Anything else, or a FIELD before any BLOCK, makes the file invalid. The format has no extra
 * header items, so m_DicTranInfoItems stays empty.
 */
public class TranInfo {
	public String sTrCode = "";
	public int nDataHeaderType = 0;
	public String m_strSvrDest = "H";
	public String m_strDataMode = "";
	public int m_nOccursLen = 0;
	public boolean m_isUseKeyEnc = false;
	public HashMap<String, Object> m_DicTranInfoItems = new HashMap<String, Object>();

	private String m_strScreenNo = "";
	private final List<BlockInfo> m_listBlock = new ArrayList<BlockInfo>();
	private final List<BlockInfo> m_listInBlock = new ArrayList<BlockInfo>();
	private final List<BlockInfo> m_listOutBlock = new ArrayList<BlockInfo>();

	/** The layout argument is not used. */
	public TranInfo(IOLayout layout) {
	}

	/** Reads a layout file (format above) and closes the stream; false if it is not valid. */
	public boolean readQryFromFile(InputStream in) {
		if (in == null) {
			return false;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "EUC-KR"));
			boolean isTran = false;
			boolean isFuncMap = false;
			BlockInfo block = null;
			String strLine;
			while ((strLine = reader.readLine()) != null) {
				strLine = strLine.trim();
				if (strLine.isEmpty() || strLine.startsWith("#")) {
					continue;
				}
				if (isFuncMap || strLine.equals("BEGIN_FUNCTION_MAP")) {
					isFuncMap = !strLine.equals("END_FUNCTION_MAP");
					continue;
				}
				String[] words = strLine.split("\\s+");
				if (words[0].equals("TRAN") && !isTran && words.length >= 2) {
					readTran(words);
					isTran = true;
				} else if (words[0].equals("BLOCK") && words.length >= 3) {
					block = readBlock(words);
				} else if (words[0].equals("FIELD") && block != null && words.length >= 4) {
					block.addFieldInfo(readField(words, block.m_bAttribute));
				} else {
					return false;
				}
			}
			return isTran;
		} catch (IOException | IllegalArgumentException e) {
			return false;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	private void readTran(String[] words) {
		sTrCode = words[1];
		for (int i = 2; i < words.length; i++) {
			String strValue = valueOf(words[i]);
			if (words[i].startsWith("screen=")) {
				m_strScreenNo = strValue;
			} else if (words[i].startsWith("server=") && !strValue.isEmpty()) {
				m_strSvrDest = strValue;
			} else if (words[i].startsWith("mode=")) {
				m_strDataMode = strValue;
			} else if (words[i].startsWith("occurs=")) {
				m_nOccursLen = Integer.parseInt(strValue);
			} else if (words[i].startsWith("header=")) {
				nDataHeaderType = Integer.parseInt(strValue);
			} else if (words[i].equals("keyenc")) {
				m_isUseKeyEnc = true;
			} else {
				throw new IllegalArgumentException(words[i]);
			}
		}
	}

	private BlockInfo readBlock(String[] words) {
		BlockInfo block = new BlockInfo();
		block.m_szBlockName = words[1];
		if (words[2].equals("in")) {
			block.m_nBlockType = 0x1;
			m_listInBlock.add(block);
		} else if (words[2].equals("out")) {
			block.m_nBlockType = 0x2;
			m_listOutBlock.add(block);
		} else {
			throw new IllegalArgumentException(words[2]);
		}
		for (int i = 3; i < words.length; i++) {
			if (words[i].equals("occurs") || words[i].startsWith("occurs=")) {
				block.m_nBlockType |= 0x4;
				block.m_nRepeatCount = words[i].equals("occurs") ? 0 : Integer.parseInt(valueOf(words[i]));
			} else if (words[i].equals("attr")) {
				block.m_bAttribute = true;
			} else if (words[i].startsWith("target=")) {
				block.m_strTargetOutBlockName = valueOf(words[i]);
			} else {
				throw new IllegalArgumentException(words[i]);
			}
		}
		m_listBlock.add(block);
		return block;
	}

	private FieldInfo readField(String[] words, boolean isBlockAttr) {
		FieldInfo field = new FieldInfo();
		if (words[2].equals("char")) {
			field.nDataType = 0;
		} else if (words[2].equals("num")) {
			field.nDataType = 1;
		} else if (words[2].equals("bin")) {
			field.nDataType = 2;
		} else {
			throw new IllegalArgumentException(words[2]);
		}
		field.nLength = Integer.parseInt(words[3]);
		field.nAttr = isBlockAttr ? 1 : 0;
		for (int i = 4; i < words.length; i++) {
			if (words[i].startsWith("fid=")) {
				field.m_nFID = Integer.parseInt(valueOf(words[i]));
			} else if (words[i].startsWith("gid=")) {
				field.m_nGID = Integer.parseInt(valueOf(words[i]));
			} else if (words[i].equals("attr")) {
				field.nAttr = 1;
			} else {
				throw new IllegalArgumentException(words[i]);
			}
		}
		if (field.nLength <= 0) {
			throw new IllegalArgumentException(words[3]);
		}
		return field;
	}

	private static String valueOf(String strWord) {
		return strWord.substring(strWord.indexOf('=') + 1);
	}

	public List<BlockInfo> getBlockInfoList() {
		return m_listBlock;
	}

	public List<BlockInfo> getInBlockList() {
		return m_listInBlock;
	}

	public List<BlockInfo> getOutBlockList() {
		return m_listOutBlock;
	}

	public String getScreenNo() {
		return m_strScreenNo;
	}

	public void close() {
		m_listBlock.clear();
		m_listInBlock.clear();
		m_listOutBlock.clear();
	}
}
