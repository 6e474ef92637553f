// Stand-in replacement of the outside engine (com.mvigs.engine): a built packet.
package com.mvigs.engine.net.data;

public class PacketDataHandleInfo {
	public byte[] m_szData = null;
	public int m_nDataSize = 0;
	public int m_nRealPacketSize = 0;
	/** 0 = OK. */
	public int m_nResult = 0;
}
