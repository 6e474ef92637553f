// Stand-in replacement of the outside engine (com.mvigs.engine): a push with the links it goes to.
package com.mvigs.engine.net.data;

import com.mvigs.engine.baseintrf.IRealDataLink;

import java.util.HashSet;

public class RealDataHandleInfo {
	public RequestRealData m_dataResult = null;
	public HashSet<IRealDataLink> m_setDataLink = null;
}
