// Stand-in replacement of the outside engine (com.mvigs.engine): a command request (the library ignores it).
package com.mvigs.engine.net.data;

import com.mvigs.engine.baseintrf.ITranDataLink;

public class RequestCmdInfo {
	public void setTranDataLink(ITranDataLink link) {
	}

	public void setUserParam(Object param) {
	}

	public void setCommand(byte cCommand) {
	}

	public void setReqData(byte[] data) {
	}
}
